/*
 * Runnable that passes the view's tag, cast to a card holder, with its details object to
 * CutvDetails.updateScrollIndicators.
 */
package com.ixdario.philipstvapp.cutv;

import android.view.View;

final class TagClickRunnable implements Runnable
{
   final CutvDetails details;
   final View view;

   TagClickRunnable(CutvDetails details, View view) {
      this.details = details;
      this.view = view;
   }

   @Override
   public final void run() {
      CutvDetails.updateScrollIndicators(details, (CutvCardHolder)this.view.getTag());
   }
}
