/*
 * Implements EpgView with empty methods, so every loading, list, error or no-data callback sent to
 * it is dropped without changing any display.
 */
package com.ixdario.philipstvapp.epg;

import java.util.List;

final class NoOpDataCallback implements EpgView {
   @Override
   public final void hideLoading() {
   }

   @Override
   public final void showChannelList(List channels) {
   }

   @Override
   public final void showError() {
   }

   @Override
   public final void showNoData() {
   }

   @Override
   public final void showProgramList(String category, String title, List programs) {
   }

   @Override
   public final void showSeriesPrograms(List programs, Program selectedProgram) {
   }
}
