/*
 * Callback receiving programs loaded for a service type, brand namespace and section.
 */
package com.ixdario.philipstvapp.epg;

import java.util.List;

public interface RecommendationListener {
    void onProgramsLoaded(String serviceType, String brandNamespace, String section, List programs);
}
