package com.ixdario.philipstvapp.framework;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

/**
 * <p>This is a custom Layout for the mainPanel. It tells whether back and
 * search are allowed for the fragment in the overscroll-view inside the
 * panel, and skips layout while the TopBar is animating.</p>
 *
 *
 *
 */
public class MainPanel extends RelativeLayout {

   private OverScrollView overScrollView;
   private TopBar topBar;

   // Always needed
   public MainPanel(Context context) {
      super(context);
   }

   // Used in XML
   public MainPanel(Context context, AttributeSet attrs) {
      super(context, attrs);
   }

   // Used in XML
   public MainPanel(Context context, AttributeSet attrs, int defStyleAttr) {
      super(context, attrs, defStyleAttr);
   }

   /**
    * @return The value of isBackAllowed in the overScrollView->fragment,
    *         true when the overScrollView has no fragment.
    */
   public final boolean isBackAllowed() {
      // Back is refused when no OverScrollView child was found. With one but no fragment, back is
      // allowed.
      return (overScrollView != null)
            && ((overScrollView.fragment == null) || overScrollView.fragment.allowsBackNavigation());
   }

   /**
    * @return The value of isSearchable in the overScrollView->fragment.
    */
   public final boolean isSearchAllowed() {
      return (overScrollView != null) && (overScrollView.fragment != null)
            ? overScrollView.fragment.isSearchable()
            : false;
   }

   /**
    * @return true while the overScrollView is being pulled or refreshing.
    */
   public final boolean isBusy() {
      // Every state other than RESET counts as busy, including the hide-bar and refreshing states.
      return (overScrollView != null) && (overScrollView.pullState != RefreshState.RESET);
   }

   /**
    * @return true while the TopBar is animating: the panels do not swipe then.
    */
   public final boolean isSwipeLocked() {
      return (topBar != null) && topBar.animating;
   }

   @Override // From View
   protected void onAttachedToWindow() {
      super.onAttachedToWindow();
      // Children are rescanned on every attach. overScrollView is cleared first, but topBar keeps
      // its old value when no TopBar child is present.
      overScrollView = null;
      for (int nI = 0, nCount = getChildCount(); nI < nCount; nI++) {
         final View view = getChildAt(nI);
         if(view instanceof OverScrollView) {
            overScrollView = (OverScrollView) view;
         } else if (view instanceof TopBar) {
            topBar = (TopBar) view;
         }
      }
   }

   /**
    * While the TopBar animates the children keep their last positions until a later layout pass.
    */
   @Override // From RelativeLayout
   protected void onLayout (boolean changed, int left, int top, int right, int bottom) {
      // Skip the layout while the TopBar is animating.
      if ((topBar == null) || (topBar.animating == false)) {
         super.onLayout (changed, left, top, right, bottom);
      }
   }
}
