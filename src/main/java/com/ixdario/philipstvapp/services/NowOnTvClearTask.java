/*
 * Empties now_on_tv_table in one transaction when run. On SQLException the transaction ends
 * unmarked, so the rows stay, and the exception is not rethrown.
 */
package com.ixdario.philipstvapp.services;

import android.database.SQLException;

public final class NowOnTvClearTask implements Runnable {
    final CutvService service;

    public NowOnTvClearTask(CutvService service) {
        this.service = service;
    }

    @Override
    public void run() {
        CutvVodDatabase database = service.cutvVodDatabase;

        database.database.beginTransaction();
        try{
            database.database.delete("now_on_tv_table",null,null);
            database.database.setTransactionSuccessful();
        } catch(SQLException e){
            new StringBuilder().append("Exception while removeNowOnTvDataFromDB: ").append(e.getMessage());
        }finally{
            database.database.endTransaction();
        }
    }
}
