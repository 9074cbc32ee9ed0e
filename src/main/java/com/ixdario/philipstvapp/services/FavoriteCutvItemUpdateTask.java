/*
 * Adds or removes one catch-up programme in the favourites list. Inside one transaction it reads
 * the expiry time of the current list and updates the programme's favourite state via
 * updateCutvFavorite. It then either inserts a favourite row stamped with that time, or deletes
 * the matching favourite rows from cutv_programs_table in a nested transaction. Any SQLException
 * is caught, and the outer transaction then ends without being marked successful.
 */
package com.ixdario.philipstvapp.services;

import android.database.SQLException;

import com.ixdario.philipstvapp.epg.Program;
import com.ixdario.philipstvapp.epg.ProgramCategory;

public final class FavoriteCutvItemUpdateTask implements Runnable {
    final CutvService service;
    final boolean replaceFavorite;
    final ProgramCategory channel;
    final Program item;
    final String broadcasterId;
    final boolean allFilter;

    public FavoriteCutvItemUpdateTask(CutvService service, boolean replaceFavorite,
                                      ProgramCategory selectedFeedName, Program epgItem,
                                      String broadcasterId, boolean allFilter) {
        this.service = service;
        this.replaceFavorite = replaceFavorite;
        this.channel = selectedFeedName;
        this.item = epgItem;
        this.broadcasterId = broadcasterId;
        this.allFilter = allFilter;
    }

    @Override
    public void run() {
        CutvVodDatabase database = service.cutvVodDatabase;

        boolean replaceFavorite = this.replaceFavorite;
        ProgramCategory channel = this.channel;
        Program item = this.item;
        String broadcasterId = this.broadcasterId;
        boolean allFilter = this.allFilter;

        database.database.beginTransaction();
        try {
            // Read before any change, so the inserted favourite row carries the same expiry time
            // as the list selected by broadcaster, category and allFilter.
            long refreshTimestamp = database.getExpiryTime(broadcasterId, channel, allFilter);

            database.updateCutvFavorite(item, replaceFavorite);
            // true inserts a favourite row; false deletes the item's favourite rows.
            if (replaceFavorite) {
                database.insertCutvProgramRow(ProgramCategory.FAVORITE.label, allFilter, refreshTimestamp, item);
            } else{
                final String cutvItemId = item.id;
                final String filterId =  ProgramCategory.FAVORITE.label;
                // This nested transaction commits only when the outer one ends successfully. If
                // the delete throws, the nested one ends unmarked, and the outer transaction then
                // does not commit the favourite update either.
                database.database.beginTransaction();
                try {
                    String selectionQuery = "CUTV_ITEM_ID=? AND RECOM_FILTER_ID=? AND RECOM_IS_ALL='";
                    if (allFilter) {
                        selectionQuery += "1'";
                    } else {
                        selectionQuery += "0'";
                    }

                    String[] selectionArgs;
                    // Example: item id "42" with allFilter false deletes rows with CUTV_ITEM_ID
                    // '42', the favourite filter label, RECOM_IS_ALL '0' and this broadcasterId.
                    // With allFilter true, the broadcaster condition and its argument are dropped.
                    if (!allFilter) {
                        selectionQuery += " AND RECOM_BROADCASTER_ID=?";
                        selectionArgs = new String[]{String.valueOf(cutvItemId), String.valueOf(filterId),
                                String.valueOf(broadcasterId)};
                    } else {
                        selectionArgs = new String[]{String.valueOf(cutvItemId), String.valueOf(filterId)};
                    }

                    /*Delete specific cutv data*/
                    int rows = database.database.delete("cutv_programs_table", selectionQuery, selectionArgs);
                    if (rows > 0) {
                        new StringBuilder().append("removeCutvDataFromDB :Success for cutvItemID:")
                                .append(cutvItemId).append(",filterId:").append(filterId);
                    }

                    database.database.setTransactionSuccessful();
                } catch (SQLException e) {
                    new StringBuilder().append("Exception: +").append(e.getMessage())
                            .append("while removeCutvDataFromDB for cutvItemID:")
                            .append(cutvItemId).append(",filterId:").append(filterId);
                } finally {
                    database.database.endTransaction();
                }
            }

            // Reached only when the expiry read, favourite update and insert did not throw.
            // Exceptions in the nested delete are handled inside its own block.
            database.database.setTransactionSuccessful();
        } catch(SQLException e){
            new StringBuilder().append("Exception while updateFavCutvItemInDB: ").append(e.getMessage());
        }finally{
            database.database.endTransaction();
        }
    }
}
