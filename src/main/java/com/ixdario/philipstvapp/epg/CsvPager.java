/*
 * Splits comma-separated text into pages of at most 70 fields, each joined again with commas.
 * nextPage must be called only while hasMore is true, and the page counter only moves forward.
 */
package com.ixdario.philipstvapp.epg;

final class CsvPager {
    final String text;
    int count;
    private int page;
    boolean hasMore;

    public CsvPager(String text) {
        this.count = 0;
        this.page = 0;
        this.hasMore = true;
        this.text = text;
    }

    // Returns the next group of up to 70 comma-separated fields; clears hasMore once the text runs out.
    public final String nextPage() {
        String[] fields = this.text.split(",");
        // E.g. with 150 fields the pages cover 0–69, 70–139 and then 140–149; on the third call
        // index 150 passes the end, which clears hasMore. The text is split again on every call.
        String page = "" + fields[this.page * 70];
        for (int index = (this.page * 70) + 1; index < (this.page + 1) * 70; index++) {
            if (index >= fields.length) {
                this.hasMore = false;
                break;
            }
            page = page + "," + fields[index];
        }
        this.page++;
        if (this.page * 70 >= fields.length) {
            this.hasMore = false;
        }
        return page;
    }
}
