/*
 * Deletes the catch-up programmes cached for one filter from cutv_programs_table when run. It
 * removes either the filter's all-broadcasters set or one broadcaster's set.
 */
package com.ixdario.philipstvapp.services;

public final class CutvProgramsRemoveTask implements Runnable {
    final CutvService service;
    final String broadcasterId;
    final String filterId;
    final boolean allFilter;

    /**
     * The category and allCache arguments are stored as filterId and allFilter.
     */
    public CutvProgramsRemoveTask(CutvService service,
                                  String broadcasterId, String category, boolean allCache) {
        this.service = service;
        this.broadcasterId = broadcasterId;
        this.filterId = category;
        this.allFilter = allCache;
    }

    @Override
    public void run() {
        CutvVodDatabase database = service.cutvVodDatabase;

        final String broadcasterId = this.broadcasterId;
        final String filterId = this.filterId;
        final boolean allFilter = this.allFilter;

        String query = "RECOM_FILTER_ID=? AND RECOM_IS_ALL='";
        String[] queryArgs;
        // Example: filterId "news" with allFilter true deletes rows matching RECOM_FILTER_ID
        // 'news' AND RECOM_IS_ALL '1', whatever their broadcaster. With false and broadcasterId
        // "7", only rows with RECOM_IS_ALL '0' and RECOM_BROADCASTER_ID '7' go. delete returns the
        // number of rows removed.
        if (allFilter) {
            query += "1'";
            queryArgs = new String[]{String.valueOf(filterId)};
        } else {
            query += "0' AND RECOM_BROADCASTER_ID=?";
            queryArgs = new String[]{String.valueOf(filterId), String.valueOf(broadcasterId)};
        }

        int rows = database.database.delete("cutv_programs_table", query, queryArgs);

        if (rows > 0) {
            new StringBuilder().append(rows).append(" are removed.");
        }
    }
}
