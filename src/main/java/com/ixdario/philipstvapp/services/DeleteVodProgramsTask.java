/*
 * Deletes the stored VOD programs of one supplier and one recommendation filter; a row must match
 * both ids to be removed.
 */
package com.ixdario.philipstvapp.services;

public final class DeleteVodProgramsTask implements Runnable {
    final CutvService service;
    final String supplierId;
    final String filterId;

    public DeleteVodProgramsTask(CutvService service, String supplierId, String filterId) {
        this.service = service;
        this.supplierId = supplierId;
        this.filterId = filterId;
    }

    @Override
    public final void run() {
        CutvVodDatabase vodDatabase = service.cutvVodDatabase;
        // Both ids are bound arguments on the same two columns QueryVodProgramsTask filters on, so
        // for example supplier "12" with filter "7" clears exactly that pair.
        String selection = "VOD_STORE_SUPPLIER_ID=? AND RECOM_FILTER_ID=?";
        int deleted = vodDatabase.database.delete("vod_programs_table", selection,
                new String[]{String.valueOf(supplierId), String.valueOf(filterId)});
        if (deleted > 0) {
            new StringBuilder().append(deleted).append(" are removed.");
        }
    }
}
