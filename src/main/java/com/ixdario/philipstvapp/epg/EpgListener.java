/*
 * Callbacks that report a changed section, added or removed channel entries, and new
 * recommendation results.
 */
package com.ixdario.philipstvapp.epg;

import com.ixdario.philipstvapp.model.Channel2;

import java.util.List;

public interface EpgListener {
    void onSectionChanged(ProgramInfo programInfo);

    void onProgramAdded(Channel2 program);

    void onProgramRemoved(Channel2 program);

    void onRecommendationsChanged(String brandNamespace, List<String> sectionResults);
}
