package com.ixdario.philipstvapp.search;

import java.util.List;

public interface VodResultsListener {
    public void onResults2(List results, String query);
    public void onVodSearchFailed(String query, int error);
}
