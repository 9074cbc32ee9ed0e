/*
 * Hosts the current BaseMainFragment's content and shifts it vertically during touch drags, giving
 * a pull-to-refresh gesture and a hide bar that can be pulled open or closed. dispatchTouchEvent
 * watches down, move, up and cancel events, moves the drag anchors, sets pullState and calls
 * updatePullState, resetState or startRefreshing. Those methods scroll the view, swap the pull
 * arrow animation and the status text in the fragment's custom view, and notify the listeners.
 * Rest offsets come from titleBarHeight, the fragment's getLayoutId value and sortBarOffset, which
 * setupSortBarMargin recomputes whenever setCurrentFragment installs a fragment. The fragment tag
 * and hideBarShown are kept across instance-state save and restore.
 */
package com.ixdario.philipstvapp.framework;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixdario.philipstvapp.R;
import com.ixdario.philipstvapp.base.BaseMainFragment;
import com.ixdario.philipstvapp.utils.AppUtils;

import com.ixdario.philipstvapp.utils.Checks;

/**
 * <P>This ScrollView is responsible for Pull-to-Refresh and the hide bar of the current fragment.</P>
 *
 *
 */
public class OverScrollView extends RelativeLayout {

   static final String TAG = OverScrollView.class.getSimpleName();
   /**
    * A null listener is replaced by one of these no-op instances, so pullListener and
    * pairTvListener are called without null checks.
    */
   private static final PullListener DEFAULT_PULL_LISTENER = new NoOpPullListener();
   private static final ScrollListener DEFAULT_PAIR_LISTENER = new NoOpScrollListener();

   /**
    * Public and read by MainPanel for back and search decisions; most behaviour here is skipped
    * while it is null.
    */
   public BaseMainFragment fragment = null;

   // Y Coord on MotionDown event.
   private float downY = 0.0f;
   // X Coord on MotionDown event.
   private float downX = 0.0f;

   /**
    * Y of the last ACTION_DOWN. Unlike downY it does not move during a drag, so startY - downY
    * spans the whole drag: 100 - 180 = -80 after dragging down 80 pixels.
    */
   private float startY = 0.0f;

   /**
    * Both animations rotate the pull arrow about its centre and keep their end pose; the reset one
    * snaps to -180 degrees at once, and the flip one turns back to 0 over 300 ms.
    */
   private Animation resetArrowAnimation = null;
   private Animation flipArrowAnimation = null;
   // This variable indicates the offset caused by the sortBar
   public int sortBarOffset = 0;
   /** <P> Scroll distance beyond which a release starts refreshing.*/
   private final float releaseLimit = getResources().getDimensionPixelSize(R.dimen.release_limit);
   /**
    * Field initialisers run after the RelativeLayout constructor, so getResources can already be
    * used here.
    */
   private final int titleBarHeight = getResources().getDimensionPixelSize(R.dimen.title_bar_height);

   /**
    * MainPanel treats any value other than RESET as busy.
    */
   public RefreshState pullState = RefreshState.RESET;
   /**
    * While true, the rest position is -sortBarOffset instead of getLayoutId() - sortBarOffset.
    */
   public boolean hideBarShown = false;
   /**
    * Running total of the steps scrolled while closing the hide bar; once it reaches the
    * fragment's getLayoutId value, closing ends with resetState.
    */
   private int accumulatedScroll = 0;

   private ScrollListener pairTvListener;
   private PullListener pullListener;

   /**
    * Tracks the arrow and text phase apart from pullState: RELEASED until a pull starts, PULL once
    * the title is shown, RELEASE once releaseLimit is crossed.
    */
   private PullPhase pullStatus = PullPhase.RELEASED;

   public final ScrollAnimator helper;

   /**<b><i>Constructor.</i></b><br>
    * @param context Context.*/
   public OverScrollView(Context context) {
      super(context);
      final int animationDuration = 300;
      LinearInterpolator linearInterpolator = new LinearInterpolator();

      helper = new ScrollAnimator(this, (byte) 0);

      resetArrowAnimation = new RotateAnimation(0, -180, Animation.RELATIVE_TO_SELF, 0.5f,
            Animation.RELATIVE_TO_SELF, 0.5f);
      resetArrowAnimation.setInterpolator(linearInterpolator);
      resetArrowAnimation.setDuration(0);
      resetArrowAnimation.setFillAfter(true);

      flipArrowAnimation = new RotateAnimation(-180, 0, Animation.RELATIVE_TO_SELF, 0.5f,
            Animation.RELATIVE_TO_SELF, 0.5f);
      flipArrowAnimation.setInterpolator(linearInterpolator);
      flipArrowAnimation.setDuration(animationDuration);
      flipArrowAnimation.setFillAfter(true);

      pairTvListener = DEFAULT_PAIR_LISTENER;
      pullListener = DEFAULT_PULL_LISTENER;

   }

   /**<b><i>Constructor</i></b><br>
    * @param context Context.
    * @param attrs AttributeSet.*/
   public OverScrollView(Context context, AttributeSet attrs) {
      // Same setup as the one-argument constructor; this one is used when the view is inflated
      // from XML.
      super(context, attrs);

      final int animationDuration = 300;
      LinearInterpolator linearInterpolator = new LinearInterpolator();
      helper = new ScrollAnimator(this, (byte) 0);

      resetArrowAnimation = new RotateAnimation(0, -180, Animation.RELATIVE_TO_SELF, 0.5f,
            Animation.RELATIVE_TO_SELF, 0.5f);
      resetArrowAnimation.setInterpolator(linearInterpolator);
      resetArrowAnimation.setDuration(0);
      resetArrowAnimation.setFillAfter(true);

      flipArrowAnimation = new RotateAnimation(-180, 0, Animation.RELATIVE_TO_SELF, 0.5f,
            Animation.RELATIVE_TO_SELF, 0.5f);
      flipArrowAnimation.setInterpolator(linearInterpolator);
      flipArrowAnimation.setDuration(animationDuration);
      flipArrowAnimation.setFillAfter(true);

      pairTvListener = DEFAULT_PAIR_LISTENER;
      pullListener = DEFAULT_PULL_LISTENER;

   }

   /**
    * Applies one accepted drag step. hideBar is true for a downward pull from the start and false
    * for an upward pull from the end. It shows or hides the player, scrolls by half the drag, and
    * updates the arrow and status text.
    */
   private void updatePullState(boolean hideBar) {

      if(fragment != null) {

         float currentY;
         int toY;

         fragment.onPlayerShown();

         currentY = startY;

         // Half of the whole drag since ACTION_DOWN is used: startY 100 and downY 180 give
         // min(-80, 0) / 2 = -40 here; startY 200 and downY 120 give max(80, 0) / 2 = 40 in the
         // else branch.
         if(hideBar || pullState != RefreshState.PULL_FROM_END) {
            fragment.setPlayerVisible(false);
            toY = Math.round(Math.min(currentY - downY, 0) / 2);
         } else {
            fragment.setPlayerVisible(true);
            toY = Math.round(Math.max(currentY - downY, 0) / 2);
         }
         if (hideBar || pullState != RefreshState.PULL_FROM_END) {
            // Not the current pull direction.
            // Check if we need to perform the update on the hide-bar behaviour.
            boolean isActionBarAvailable = (fragment != null) && (fragment.getLayoutId() != 0);
            // This can overwrite the PULL_FROM_START set by the caller, so the following UP is
            // handled as a hide-bar release.
            if (isActionBarAvailable) {
               pullState = RefreshState.HIDE_BAR_SHOWN;
            }
         }

         // With the hide bar open the rest position is shifted, so toY -40 with a getLayoutId
         // value of 100 becomes -140.
         int finalToY = hideBarShown ? (toY - fragment.getLayoutId()) : toY;

         // Checks the scroll actually applied by earlier steps, after scrollToOffset's clamp, not
         // the current drag distance.
         if (Math.abs(getScrollY()) > releaseLimit && hasContent()) {

            // Text and arrow change only on the first crossing, while the state and the listener
            // are updated on every step beyond the limit.
            if (pullStatus != PullPhase.RELEASE) {
               TextView logo = (TextView) fragment.getCustomView().findViewById(R.id.loading_status);
               if (logo != null) {
                  logo.setVisibility(View.VISIBLE);
                  logo.setTextColor(android.graphics.Color.WHITE);
                  logo.setText(fragment.getPullReleaseText());
               }

               View pullIcon = fragment.getCustomView().findViewById(R.id.pullview);
               if (pullIcon != null) {
                  pullIcon.clearAnimation();
                  pullIcon.startAnimation(flipArrowAnimation);
               }
               pullStatus = PullPhase.RELEASE;

            }
            pullState = RefreshState.RELEASE_TO_REFRESH;
            pullListener.onStateChanged();

         }

         // First step after RELEASED: shows the fragment title, hides the spinner and snaps the
         // arrow to its start pose. It is skipped on a step that already crossed the limit,
         // because pullStatus is then RELEASE.
         if (hasContent() && pullStatus == PullPhase.RELEASED) {

            TextView logo = (TextView) fragment.getCustomView().findViewById(R.id.loading_status);
            if (logo != null) {

               logo.setVisibility(View.VISIBLE);
               logo.setTextColor(android.graphics.Color.WHITE);
               logo.setText(fragment.getTitle());
            }

            fragment.getCustomView().findViewById(R.id.loading_icon).setVisibility(View.GONE);

            View pullIcon = fragment.getCustomView().findViewById(R.id.pullview);
            if (pullIcon != null) {
               pullIcon.clearAnimation();
               pullIcon.startAnimation(resetArrowAnimation);
            }
            pullStatus = PullPhase.PULL;

         }
         // The scroll comes last, so the release check above saw the position left by the previous
         // step.
         scrollToOffset(finalToY);
      }
   }

   private boolean hasContent() {
      return fragment != null && fragment.getCustomView() != null;
   }

   /**<b><i>clearStatusText.</i></b><br>*/
   public final void clearStatusText() {
      if (hasContent()) {
         ((TextView) fragment.getCustomView().findViewById(R.id.loading_status)).setText("");
      }
   }

   /**<b><i>scrollToOffset.</i></b><br>
    * This method let's us Scroll the content of the container.
    * @param y The amount to offset.*/
   protected final void scrollToOffset(int y) {
      // Clamps to plus or minus half the view height: with height 1001 the limit is round(500.5) =
      // 501, so 700 becomes 501 and -900 becomes -501.
      int limit = Math.round(getHeight() / 2.0f);
      y = Math.min(limit, Math.max(-limit, y));
      scrollTo(getScrollX(), y);
   }

   /**<b><i>scrollToTop.</i></b><br>
    * This method will be used to scroll the container and bring the rendered content to the top of the screen.*/
   public final void scrollToTop() {
      helper.startScroll(0);
   }

   /**<b><i>resetState.</i></b><br>
    * This method is dealing with scrolling the contents back to their original positions.*/
   public final void resetState() {
      // Animates back to -sortBarOffset if the hide bar was open, otherwise to getLayoutId() -
      // sortBarOffset; hideBarShown is cleared only after that choice.
      pullState = RefreshState.RESET;
      accumulatedScroll = 0;
      downY = 0;
      if (fragment != null) {
         if (hideBarShown) {
            helper.startScroll(-sortBarOffset);
         } else {
            helper.startScroll(fragment.getLayoutId() - sortBarOffset);
         }
         fragment.onPlayerHidden();
      }

      hideBarShown = false;
   }

   /**<b><i>resetImmediately.</i></b><br>
    * This method shall immediately return the contents of the OverScrollView to its original position.*/
   public final void resetImmediately() {
      // Stops any running animation first, so it cannot move the view again after the direct
      // scrollTo below.
      helper.stop();
      pullState = RefreshState.RESET;
      accumulatedScroll = 0;
      downY = 0;
      if (fragment != null) {
         if (hideBarShown) {
            scrollTo(getScrollX(), -sortBarOffset);
            new StringBuilder("onResetImmidiate to ").append(-sortBarOffset);
         } else {
            scrollTo(getScrollX(), fragment.getLayoutId() - sortBarOffset);
         }
         fragment.onPlayerHidden();
      }
      hideBarShown = false;
   }

   @Override // From RelativeLayout
   public final boolean dispatchTouchEvent(@NonNull MotionEvent event) {
      // Set when the original event must reach the children as a cancel instead.
      MotionEvent cancelEvent = null;
      // Track touches only while a fragment is set, and moves only while it is loading.
      if (fragment != null && (fragment.isLoading() || event.getAction() != MotionEvent.ACTION_MOVE)) {
         switch (event.getAction()) {
         case MotionEvent.ACTION_DOWN:
            downY = event.getY();
            startY = downY;
            downX = event.getX();
            break;
         case MotionEvent.ACTION_CANCEL:
         case MotionEvent.ACTION_UP: {
            // Handle reset any of th pull states if we got a UP or Cancel
            if (pullState == RefreshState.HIDE_BAR_SHOWN) {
               Checks.checkNotNull(null, fragment);
               // Releasing with the hide bar pulled open keeps it open. An UP is turned into a
               // CANCEL so children do not take the end of the drag as a tap; a CANCEL passes
               // through unchanged.
               helper.startScroll(-sortBarOffset);
               hideBarShown = true;
               fragment.onPlayerHidden();
               if(event.getAction() == MotionEvent.ACTION_UP) {
                  cancelEvent = MotionEvent.obtain(event);
                  cancelEvent.setAction(MotionEvent.ACTION_CANCEL);
               }
            } else if (pullState == RefreshState.HIDE_BAR_CLOSING || pullState == RefreshState.HIDE_BAR_CLOSE) {
               // resetState already clears hideBarShown and starts the scroll toward getLayoutId()
               // - sortBarOffset; the scroll below restarts toward that same target.
               resetState();
               hideBarShown = false;
               // Dispatch a cancel event instead of the original one.
               cancelEvent = MotionEvent.obtain(event);
               cancelEvent.setAction(MotionEvent.ACTION_CANCEL);
               helper.startScroll(fragment.getLayoutId() - sortBarOffset);
            } else if (pullState == RefreshState.PULL_FROM_END || pullState == RefreshState.PULL_FROM_START) {
               resetState();
            } else if (pullState == RefreshState.RELEASE_TO_REFRESH) {
               // Released beyond releaseLimit: refresh starts instead of springing back.
               startRefreshing();
            }

            if(cancelEvent != null) {
               // Only the cancel reaches the children, and the early return keeps the original
               // event from being forwarded.
               super.dispatchTouchEvent(cancelEvent);
               cancelEvent.recycle();
               return true;
            }
            break;
         }
         case MotionEvent.ACTION_MOVE: {
            int moveYBy = 0;
            float currentX = 0.0f;
            float newY = 0.0f, newX = 0.0f;
            boolean pullDownToRefresh = false;
            // Upward pulls need the player visible and downward pulls need an action bar. Both
            // also need isLoading, which the outer check already requires for moves.
            boolean refreshFeatureAvailable = (fragment != null)&&(fragment.isLoading())&&(fragment.isPlayerVisible());
            pullDownToRefresh = (fragment != null)&&(fragment.isLoading())&&(fragment.hasActionBar());

            currentX = event.getX();
            newY = event.getY();
            newX = event.getX();

            // downY is moved to the event position on each accepted step, so these deltas are
            // measured from the last accepted step, not the first touch.
            float deltaY = newY - downY;
            float deltaX = newX - downX;
            // Mostly horizontal moves are not handled here.
            if (Math.abs(deltaY) < Math.abs(deltaX)) {
               break;
            }

            // A pull from the start needs at least 5 pixels down, closing the bar more than 5 up,
            // and a pull from the end 1 up. Smaller moves leave downY in place, so they add up.
            if (deltaY >= 5 && pullDownToRefresh) {
               downY = newY;
               downX = currentX;
               pullState = RefreshState.PULL_FROM_START;
               updatePullState(true);
            } else if (deltaY < -5 && pullState == RefreshState.HIDE_BAR_SHOWN && refreshFeatureAvailable == false && hideBarShown) {

               downY = newY;
               downX = currentX;
               pullState = RefreshState.HIDE_BAR_CLOSE;
               if (fragment != null) {
                  fragment.onPlayerShown();

               }

               float currentY = startY;
               // Only moves more than 10 pixels from startY close the bar. Each step scrolls half
               // the upward distance, e.g. startY 300 and newY 260 give moveYBy 20.
               if (Math.abs(currentY - downY) > 10) {
                  hideBarShown = false;
                  moveYBy = Math.round(Math.max(currentY - downY, 0) / 2);
                  accumulatedScroll += moveYBy;
                  if (accumulatedScroll < fragment.getLayoutId()) {
                     pullState = RefreshState.HIDE_BAR_CLOSING;
                     scrollBy(0, moveYBy);
                  } else {
                     resetState();
                  }
               }

            } else if ((deltaY <= -1 && refreshFeatureAvailable && hideBarShown == false)) {
               downY = newY;
               downX = currentX;
               pullState = RefreshState.PULL_FROM_END;
               updatePullState(false);
            }
            break;
         }
         default:
            break;
         }// end of switch
         // Handled events still reach the children here.
         super.dispatchTouchEvent(event);
      } else {
         super.dispatchTouchEvent(event);
      }

      // Always true, so this view keeps getting the rest of the gesture even if no child took the
      // down event.
      return true;
   }

   /**<b><i>restorePullView.</i></b><br>
    * Reset the pull state and restore the pull arrow.*/
   public final void restorePullView() {
      resetState();
      // Back to RELEASED so the next pull shows the title and arrow again.
      pullStatus = PullPhase.RELEASED;
      if (hasContent()) {
         View pullIcon = fragment.getCustomView().findViewById(R.id.pullview);
         if (pullIcon != null && pairTvListener != null) {
            pairTvListener.onPull();
            pullIcon.clearAnimation();
            pullIcon.setVisibility(View.VISIBLE);
            fragment.getCustomView().setBackgroundResource(0);
         }
      }
   }

   /**<b><i>startRefreshing.</i></b><br>
    * Call when we release the drag and start refreshing.*/
   public final void startRefreshing() {

      if (hasContent()) {
         if (pairTvListener != null) {
            pairTvListener.onRelease();
         }
         // The content is animated to -titleBarHeight, so it stays offset by one title bar height
         // while refreshing.
         pullState = RefreshState.REFRESHING;
         accumulatedScroll = 0;
         downY = 0;
         helper.startScroll(-titleBarHeight);

         new StringBuilder("SCROLL:onRefreshing: scroll to ").append(-titleBarHeight);

         // Switches the header to its refreshing look: breadcrumb on white, spinner shown, arrow
         // hidden.
         TextView logo = (TextView) fragment.getCustomView().findViewById(R.id.loading_status);
         if (logo != null) {
            fragment.getCustomView().setBackgroundColor(AppUtils.getColor(getResources(), android.R.color.white));
            logo.setTextColor(AppUtils.getColor(getResources(), R.color.app_setting_selection_details_text_color));
            logo.setText(fragment.getBreadcrumb());
         }

         fragment.getCustomView().findViewById(R.id.loading_icon).setVisibility(View.VISIBLE);

         View pullIcon = fragment.getCustomView().findViewById(R.id.pullview);
         if (pullIcon != null) {
            pullIcon.setVisibility(View.GONE);
            pullIcon.clearAnimation();
         }
      }
   }

   /**<b><i>setupSortBarMargin.</i></b><br>
    * To setup the sortbar margin by calculating the bottom of the container.*/
   public final void setupSortBarMargin() {
      // Margins come from the fragment's getLayoutId value against titleBarHeight. With
      // titleBarHeight 56: 0 gives top 56; 100 gives bottom -44 and sortBarOffset 56; 40 gives top
      // 16. Fullscreen, dockable or missing fragments get no margins.
      int topCorrection = 0;
      int bottomCorrection = 0;
      ViewGroup.LayoutParams layoutParams = getLayoutParams();
      if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
         ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) layoutParams;
         if (fragment != null && !fragment.isFullscreen()&&!fragment.isDockable()) {
            if (fragment.getLayoutId() == 0) {
               topCorrection = titleBarHeight;
               sortBarOffset = 0;
            } else {
               if (fragment.getLayoutId() > titleBarHeight) {
                  bottomCorrection = titleBarHeight - fragment.getLayoutId();
                  sortBarOffset = titleBarHeight;
               } else {
                  topCorrection = titleBarHeight - fragment.getLayoutId();
                  sortBarOffset = 0;
               }
            }
         } else {
            sortBarOffset = 0;
         }
         // setLayoutParams is called only when a margin changed, to avoid a layout request when
         // they already match.
         if (marginLayoutParams.bottomMargin != bottomCorrection || marginLayoutParams.topMargin != topCorrection) {
            marginLayoutParams.setMargins(0, topCorrection, 0, bottomCorrection);
            setLayoutParams(marginLayoutParams);
         }
         new StringBuilder("setupSortBarMargin top:").append(topCorrection).append(" bottom:").append(bottomCorrection).append(" offset:").append(sortBarOffset);
      }
   }

   @Override // From View
   public void onRestoreInstanceState(Parcelable state) {
      // Expects the Bundle built by onSaveInstanceState; any other state goes to super as it is.
      if (state instanceof Bundle) {
         Bundle bundle = (Bundle) state;
         Parcelable parcelable = bundle.getParcelable("instanceState");
         //reassinging value
         FragmentActivity ctx = (FragmentActivity) getContext();
         String tag = bundle.getString("FRAGMENT_TAG");
         fragment = (BaseMainFragment) ctx.getSupportFragmentManager().findFragmentByTag(tag);
         hideBarShown = bundle.getBoolean("HIDE_BAR_SHOWN");
         // An open hide bar is restored at once, without animation.
         if (hideBarShown) {
            scrollTo(getScrollX(), -sortBarOffset);
            new StringBuilder("onRestoreInstanceState:").append(-sortBarOffset);
         }
         // super gets its own state back, unwrapped from the bundle.
         state = parcelable;
      }
      super.onRestoreInstanceState(state);
   }

   @Override // From View
   protected Parcelable onSaveInstanceState() {
      Bundle bundle = new Bundle();
      bundle.putParcelable("instanceState", super.onSaveInstanceState());
      // Without a fragment only the super state is saved, so hideBarShown reads back as false.
      if (fragment != null) {
         bundle.putString("FRAGMENT_TAG", fragment.getTag());
         bundle.putBoolean("HIDE_BAR_SHOWN", hideBarShown);
      }
      return bundle;
   }

   /**<b><i>setCurrentFragment.</i></b><br>
    * Set the current fragment on View.
    * @param fragment Current fragment.*/
   public void setCurrentFragment(BaseMainFragment fragment) {
      this.fragment = fragment;
      // Margins and sortBarOffset are recomputed before resetImmediately, which uses sortBarOffset
      // for its target.
      setupSortBarMargin();
      if (this.fragment != null) {
         resetImmediately();
      }
   }

   /**<b><i>setPairTvEventListener.</i></b><br>
    * Set Event for Pairing Tv.
    * @param listener ScrollListener.*/
   public void setPairTvEventListener(ScrollListener listener) {
      // null selects the shared no-op listener, so pairTvListener is called without null checks.
      if (listener == null) {
         pairTvListener = DEFAULT_PAIR_LISTENER;
      } else {
         pairTvListener = listener;
      }

   }

   /**<b><i>setPullEventListener.</i></b><br>
    * Set Event for Pull operation.
    * @param listener PullListener.*/
   public void setPullEventListener(PullListener listener) {
      // Same null handling as the pair listener, for the calls in updatePullState.
      if (listener == null) {
         pullListener = DEFAULT_PULL_LISTENER;
      } else {
         pullListener = listener;
      }
   }
}
