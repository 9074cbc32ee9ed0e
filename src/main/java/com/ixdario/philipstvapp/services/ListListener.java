/*
 * Receives a programme list; CutvProgramsLoadTask passes Broadcast items, possibly an empty list.
 */
package com.ixdario.philipstvapp.services;

import java.util.List;

public interface ListListener {
    void onListResult(List nowOnTvPrograms);
}
