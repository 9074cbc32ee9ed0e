/*
 * Drives a wrapping playlist overlay list that binds each track row and also places two thumb
 * labels, each ringed by a progress wheel, over the bubble rows. The first thumb is centred on the
 * focused bubble during layout. onOverlayVisibility parks the second thumb above the list or below
 * the focus. setData, reached through isFaded, slides both thumbs by a clamped step and swaps the
 * pair once a wrap reaches its target, as snapToFocus does directly. The thumb and wheel fields
 * are looked up in onAttachedToWindow and are dereferenced without checks by measure, layout and
 * visibility code. The optional PanelController hears show, focus, bind and selection events.
 */
package com.ixdario.philipstvapp.ccoverlay;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixdario.philipstvapp.utils.Checks;

import com.opensource.widgets.HybridImageView;
import com.ixdario.philipstvapp.R;
import com.ixdario.philipstvapp.base.BaseFragmentActivity;
import com.ixdario.philipstvapp.services.AppEngine;
import com.ixdario.philipstvapp.simplyshare.LocalPlayerFragment;
import com.ixdario.philipstvapp.utils.AppUtils;
import com.ixdario.philipstvapp.widgets.FadeController;
import com.ixdario.philipstvapp.widgets.PanelController;
import com.ixdario.philipstvapp.widgets.ProgressWheel;
import com.ixdario.upnp.UPnPAVObject;

/**
 * Acts as its own overlay data provider, focus listener and fade controller, so the list callbacks
 * below all arrive on this one object.
 */
public class PlayListOverlay extends ControlOverlayList implements
        OverlayFocusListener, FadeController {
	private static final String LOG_TAG = ChannelOverlay.class.toString();
	private BaseFragmentActivity activity = null;

	/**
	 * The thumb currently aligned with the focused bubble; swapped with secondThumb by setData and
	 * snapToFocus, and nulled on detach.
	 */
	private TextView firstThumb;
	private ProgressWheel firstWheel;
	/**
	 * The thumb parked outside the focus position, laid out by onOverlayVisibility and collapsed
	 * to an empty rectangle after each swap.
	 */
	TextView secondThumb;
	private ProgressWheel secondWheel;
	private TextView detailText;
	private ImageView  detailLogo;
	private boolean layoutDone = false;
	/**
	 * Optional listener; every callback checks it for null before use.
	 */
	PanelController selectionListener;
	
	public PlayListOverlay(Context context) {
		super(context);
		initView(context);
	}

	public PlayListOverlay(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public PlayListOverlay(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}

	/**
	 * Registers this view as the list's data provider and turns wrap-around on; the cast requires
	 * the hosting Context to be a BaseFragmentActivity, otherwise construction throws
	 * ClassCastException.
	 */
	private void initView(final Context context) {
		setOverlayDataProvider(this);
		setWrapAroundRequired(true);
		this.activity = (BaseFragmentActivity)context;
	}

	/**
	 * Moves the thumbs and wheels by the given offset while wrapping around,
	 * swapping the first and second ones when the wrap completes.
	 */
	private void setData(final int item) {
		// wrapToStart and wrapToEnd are inherited flags that select which wrap animation, if any,
		// this step drives; with neither set, nothing moves.
		if (wrapToStart) {

			final int h = getBubbleRectHeight();

			if (item < 0) {
				// The target sits two bubbles below the doubled focus row, matching where
				// onOverlayVisibility parks the second thumb when hiding; e.g. h=40, focus 1,
				// thumb height 30 gives (4*40)+20-15 = 165.
				final int pyFromTop = (((getFocusIndex() * 2) + 2) * h) + (h / 2) - (firstThumb.getMeasuredHeight() / 2);

				// the distance the selection has to move
				int deltaY = (firstThumb.getTop() - pyFromTop);

				// do not move past the target position
				if (item < deltaY) {
					// Trace with target 165: top 150 and item -10 give deltaY -15, so the step is
					// -10 and the thumbs drop to 160; next step deltaY -5 is smaller, so they land
					// on 165; the following call sees deltaY 0 and swaps the pair instead of
					// moving.
					if (deltaY == 0) {
						final TextView t = firstThumb;
						firstThumb = secondThumb;
						secondThumb = t;
						// Collapsing the old first thumb to a zero rectangle hides it until
						// onOverlayVisibility lays it out again.
						secondThumb.layout(0, 0, 0, 0);
						final ProgressWheel p = firstWheel;
						firstWheel = secondWheel;
						secondWheel = p;
						secondWheel.layout(0, 0, 0, 0);
					}
				} else {
					deltaY = item;
				}

				// The offset is negated, so a negative deltaY moves the views down the screen.
				if (deltaY != 0) {
					firstThumb.offsetTopAndBottom(-deltaY);
					firstWheel.offsetTopAndBottom(-deltaY);
					secondThumb.offsetTopAndBottom(-deltaY);
					secondWheel.offsetTopAndBottom(-deltaY);
				}

			} else {
				// Target here is the plain focus row; e.g. h=40, focus 1, thumb height 30 gives
				// 40+20-15 = 45.
				final int pyFromTop = (getFocusIndex() * h) + (h / 2) - (firstThumb.getMeasuredHeight() / 2);

				// the distance the selection has to move
				int deltaY = firstThumb.getTop() - pyFromTop;

				// use the smaller
				if (item < deltaY) {
					deltaY = item;
				}

				if (deltaY != 0) {
					// Only moves upward: with target 45, top 60 and item 10, deltaY is 15, clamped
					// to 10, and the thumbs rise to 50; a thumb already at or above the target is
					// left alone.
					if (firstThumb.getTop() > pyFromTop) {
						firstThumb.offsetTopAndBottom(-deltaY);
						firstWheel.offsetTopAndBottom(-deltaY);
						secondThumb.offsetTopAndBottom(-deltaY);
						secondWheel.offsetTopAndBottom(-deltaY);
					}
				}
			}
		} else if (wrapToEnd) {

			final int h = getBubbleRectHeight();

			if (item >= 0) {
				// For the end wrap, progress is measured on the second thumb rather than the
				// first.
				final int pyFromTop = (getFocusIndex() * h) + (h / 2) - (secondThumb.getMeasuredHeight() / 2);

				// the distance the selection has to move
				int deltaY = (secondThumb.getTop() - pyFromTop);

				// use the smaller
				if (item < deltaY) {
					deltaY = item;
				}

				if (deltaY != 0) {
					// No offset is applied in this branch; once the second thumb is still below
					// the target it becomes the first, its text is set to "0", and the wheels swap
					// with it.
					if (secondThumb.getTop() > pyFromTop) {
						final TextView t = firstThumb;
						firstThumb = secondThumb;
						secondThumb = t;
						firstThumb.setText("0");
						final ProgressWheel p = firstWheel;
						firstWheel = secondWheel;
						secondWheel = p;

					}
				}
			}
		}
	}

	@Override
	public final void initDimensions() {
		if (firstWheel != null) {
			firstWheel.stopSpinning();
		}
		if (secondWheel != null) {
			secondWheel.stopSpinning();
		}
		if (selectionListener != null) {
			selectionListener.show();
		}
	}

	@Override
	public final void onItemFocused(int focusedItem) {
		if (selectionListener != null) {
			selectionListener.hideDelayed(focusedItem);
		}
		if (firstWheel != null) {
			firstWheel.startSpinning();
		}
	}

	@Override
	public final void bindItem(ItemViewHolder vh, int position) {
		
		// Logs through Checks if the row's primary text is not a TextView; binding continues
		// either way.
		Checks.check(LOG_TAG, (vh.primaryText instanceof TextView));
		if (getDataProvider() != null) {
			
			// Local and remote player fragments are bound differently; any other provider only
			// gets the hint on the first thumb.
			if(getDataProvider() instanceof com.ixdario.philipstvapp.simplyshare.LocalPlayerFragment) {
				vh.primaryText.setText(getDataProvider().getSummary(OverlayType.TRACK, position));
				vh.secondaryText.setText(getDataProvider().getDetail(OverlayType.TRACK, position));
				
				// Assumes position is a valid index into the fragment's items array; an
				// out-of-range position throws.
				UPnPAVObject currentItem = ((LocalPlayerFragment)getDataProvider()).items[position];
 
				// get a boolean value if currently shared resource
				boolean shouldShare = AppEngine.getInstance().simplyShareManager != null
						&& AppEngine.getInstance().simplyShareManager.isLocalServer(currentItem.getStringValue(66));
				// The UPnP class picks the row layout: images show a thumbnail and hide the extra
				// text lines, music tracks show four text lines, videos show only the two basic
				// lines.
				if (currentItem.getUPNPClass().equalsIgnoreCase("object.item.imageItem")) {
					//force to make invisible
					vh.tertiaryText.setVisibility(View.GONE);
					vh.quaternaryText.setVisibility(View.GONE);

					vh.primaryContainer.setVisibility(View.VISIBLE);
					String itemURL = currentItem.getThumbnailURL();
					// Items from a local server get their thumbnail through the share manager and
					// a bitmap cache, while other items hand their URL straight to the image
					// loader.
					if (shouldShare) {
						// have to route through simplyShareManager
						String url = currentItem.getThumbnailURL();
						int devId = currentItem.getIntegerValue(9);
						if (AppEngine.getInstance().simplyShareManager != null) {
							itemURL = AppEngine.getInstance().simplyShareManager.getThumbnailPath(url, devId);
						}
						// Get it from cache if possible
						if (itemURL != null) {
							// A cached bitmap is reused; otherwise one is decoded at the grid item
							// size and stored under the same URL.
							Bitmap bmp = AppEngine.getInstance().remoteManager.getBitmap(itemURL);

							// Load and into cache if needed
							if (bmp == null) {
								Resources rsrc = getResources();
								int ih = rsrc.getDimensionPixelSize(R.dimen.content_browser_grid_item_size);
								int iw = rsrc.getDimensionPixelSize(R.dimen.content_browser_grid_item_size);

								bmp = AppUtils.decodeScaledBitmap(itemURL, ih, iw);
								AppEngine.getInstance().remoteManager.putBitmap(itemURL, bmp);
							}
							// Set bitmap in the view
							if (bmp != null) {
								((HybridImageView) vh.primaryContainer).setImageUrl(null, null);
								((HybridImageView) vh.primaryContainer).setImageBitmap(bmp);

							} else {
								((HybridImageView) vh.primaryContainer).setImageUrl(null, AppEngine.getInstance().remoteManager.defaultImageLoader);
							}
						} else {
							((HybridImageView) vh.primaryContainer).setImageUrl(null, AppEngine.getInstance().remoteManager.defaultImageLoader);
						}
						
					} else {
						((HybridImageView) vh.primaryContainer).setDefaultImageResId(R.drawable.pl_image_ph);
						((HybridImageView) vh.primaryContainer).setImageUrl(itemURL, AppEngine.getInstance().remoteManager.defaultImageLoader);
					}
					
				} else if (currentItem.getUPNPClass().equalsIgnoreCase("object.item.audioItem.musicTrack")) {
					//force to make invisible
					vh.primaryContainer.setVisibility(View.GONE);
					vh.tertiaryText.setVisibility(View.VISIBLE);
					vh.quaternaryText.setVisibility(View.VISIBLE);
					
					// The artist and album replace the summary and detail written above, which
					// move down to the third and fourth lines.
					vh.primaryText.setText(currentItem.getArtist());
					vh.secondaryText.setText(currentItem.getAlbumName());
					vh.tertiaryText.setText(getDataProvider().getSummary(OverlayType.TRACK, position));
					vh.quaternaryText.setText("Track " + getDataProvider().getDetail(OverlayType.TRACK, position));
					//invalidate the changes
					vh.primaryText.getParent().requestLayout();
				} else if (currentItem.getUPNPClass().equalsIgnoreCase("object.item.videoItem")) {
					//force to make invisible
					vh.primaryContainer.setVisibility(View.GONE);
					vh.tertiaryText.setVisibility(View.GONE);
					vh.quaternaryText.setVisibility(View.GONE);
					//invalidate the changes
					vh.primaryText.getParent().requestLayout();
				}
			} else if (getDataProvider() instanceof com.ixdario.philipstvapp.simplyshare.RemotePlayerFragment) {
				vh.primaryText.setText(getDataProvider().getSummary(OverlayType.TRACK, position));
				vh.secondaryText.setText(getDataProvider().getDetail(OverlayType.TRACK, position));
			}
			// Runs for every bound row, so the first thumb shows the hint of the most recently
			// bound position.
			firstThumb.setText(getDataProvider().getHint(OverlayType.TRACK, position));
		}
		if (selectionListener != null) {
			// Runs even without a data provider.
			selectionListener.showDelayed(position);
		}
	}

	@Override
	public final void onOverlayVisibility(final boolean show) {
		// Positions only the second thumb; the first keeps the place given by onLayout or setData.
		final int width = secondThumb.getMeasuredWidth();
		final int height = secondThumb.getMeasuredHeight();
		final int bubbleHeight = getBubbleRectHeight();
		final int left = getLeftOffset() - (width / 2);
		int top;
		if (show) {
			// place the second thumb two bubbles above the top
			final int pyFromTop = ((-2) * bubbleHeight) + (bubbleHeight / 2) - (height / 2);
			top = pyFromTop;
			post(new PlayListCountUpdater(this));
		} else {
			// Uses the first thumb's height, as setData's start-wrap target does, so the two agree
			// on the spot.
			final int pyFromTop = (((getFocusIndex() * 2) + 2) * bubbleHeight) + (bubbleHeight / 2)
					- (firstThumb.getMeasuredHeight() / 2);
			top = pyFromTop;
		}
		secondThumb.layout(left, top, left + width, top + height);
		final int barWidth = getResources().getDimensionPixelSize(R.dimen.control_overlay_progress_wheel_bar_width);
		// The wheel frame extends the thumb by the bar width on every side so the ring surrounds
		// the label.
		secondWheel.layout(secondThumb.getLeft() - barWidth, secondThumb.getTop() - barWidth, secondThumb.getRight()
				+ barWidth, secondThumb.getBottom() + barWidth);
	}

	@Override
	public final void snapToFocus() {
		// Promotes the second thumb and wheel to first without animation and collapses the old
		// ones.
		final TextView t = firstThumb;
		firstThumb = secondThumb;
		secondThumb = t;
		final ProgressWheel p = firstWheel;
		firstWheel = secondWheel;
		secondWheel = p;
		secondThumb.layout(0, 0, 0, 0);
		secondWheel.layout(0, 0, 0, 0);
	}

	@Override
	public final void onItemSelected(final int selection) {
		if (selectionListener != null) {
			selectionListener.setPosition(selection);
		}
	}

	@Override
	public final void onMuteToggled(final boolean mute) {
	}

	@Override
	public final boolean isFaded(final int adj) {
		if (firstThumb != null) {
			setData(adj);
		}
		return true;
	}

	/**
	 * Fails the check when no activity was stored, then returns the shared engine from the
	 * activity class.
	 */
	protected AppEngine getEngine() {
		Checks.checkNotNull(LOG_TAG, this.activity);
		return BaseFragmentActivity.getAppEngine();
	}

	@Override
	protected void onAttachedToWindow() {
		// Child views are resolved here before the superclass attach runs.
		firstThumb = (TextView) findViewById(R.id.thumb1);
		firstWheel = (ProgressWheel) findViewById(R.id.progresswheel1);
		secondThumb = (TextView) findViewById(R.id.thumb2);
		secondWheel = (ProgressWheel) findViewById(R.id.progresswheel2);
		detailText = (TextView) findViewById(R.id.detail);
		detailLogo = (ImageView) findViewById(R.id.detail_logo);

		ImageView back = (ImageView) findViewById(R.id.back);
		back.setOnClickListener(new PlayListClickListener(
				this));

		setFocusChangedListener(this);
		super.onAttachedToWindow();
	}

	@Override
	protected void onDetachedFromWindow() {
		setFocusChangedListener(null);
		// Clearing firstThumb disables setData via isFaded while detached.
		firstThumb = null;
		super.onDetachedFromWindow();
	}

	@Override
	protected synchronized void onLayout(final boolean changed, final int left, final int top, final int right,
			final int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// layoutDone starts false and nothing shown changes it, so this positioning runs on each
		// layout pass.
		if (!layoutDone) {
			// center the first thumb on the focused bubble
			final int width = firstThumb.getMeasuredWidth();
			final int height = firstThumb.getMeasuredHeight();
			final int pad = firstThumb.getPaddingLeft();
			final int bubbleHeight = getBubbleRectHeight();
			// Centres the thumb vertically on the focused bubble; e.g. focus 2, h=40, height 30
			// gives 80+20-15 = 85.
			final int pdesired = (getFocusIndex() * bubbleHeight) + (bubbleHeight / 2) - (height / 2);
			final int left1 = getLeftOffset() - (width / 2);
			firstThumb.layout(left1, pdesired, left1 + width, pdesired + height);
			final int barWidth = getResources().getDimensionPixelSize(R.dimen.control_overlay_progress_wheel_bar_width);
			firstWheel.layout(firstThumb.getLeft() - barWidth, firstThumb.getTop() - barWidth, firstThumb.getRight()
					+ barWidth, firstThumb.getBottom() + barWidth);
		}
	}

	@Override
	protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if (!layoutDone) {
			final int barWidthDp = getResources()
					.getDimensionPixelSize(R.dimen.control_overlay_progress_wheel_bar_width);
			// Thumbs are measured two bar widths smaller than their layout size so the wheel ring
			// fits around them; e.g. layout width 60 and bar 4 give 52 under an exact spec.
			final int catchCorrection = 2 * barWidthDp;
			final ViewGroup.LayoutParams lp = firstThumb.getLayoutParams();
			final int correctedWParamSpec = getChildMeasureSpec(widthMeasureSpec, 0 /* padding */, lp.width
					- catchCorrection);
			final int correctedHParamSpec = getChildMeasureSpec(heightMeasureSpec, 0 /* padding */, lp.height
					- catchCorrection);
			firstThumb.measure(correctedWParamSpec, correctedHParamSpec);
			secondThumb.measure(correctedWParamSpec, correctedHParamSpec);
			firstWheel.measure(getChildMeasureSpec(widthMeasureSpec, 0 /* padding */, lp.width),
					getChildMeasureSpec(heightMeasureSpec, 0 /* padding */, lp.height));
			secondWheel.measure(getChildMeasureSpec(widthMeasureSpec, 0 /* padding */, lp.width),
					getChildMeasureSpec(heightMeasureSpec, 0 /* padding */, lp.height));
			// extra height so the thumbs and wheels fit around the bubbles
			final int h = firstThumb.getMeasuredHeight() - getBubbleRectHeight();
			// Extra list height is one bar width plus half the thumb's overhang past a bubble;
			// e.g. bar 4, thumb 52, bubble 40 gives 4+6 = 10.
			setExtraHeight((catchCorrection / 2) + (h / 2));
		}
	}

	/**
	 * Stores the panel notified by the show, focus, bind and selection callbacks.
	 */
	public void setIUpdateSelection(PanelController selectionListener) {
		this.selectionListener = (PanelController) selectionListener;
	}

	@Override
	public void setPrimaryOpacity(int opacity) {
		// Opacity is the alpha for Color.argb, so 0 to 255, applied to the wheel and to white
		// thumb text.
		firstWheel.setTransparency(opacity);	
		firstThumb.setTextColor(Color.argb(opacity,255,255,255));
	}

	@Override
	public void setSecondaryOpacity(int opacity) {
		secondWheel.setTransparency(opacity);	
		secondThumb.setTextColor(Color.argb(opacity,255,255,255));
		
	}
	//Set the text and logo
	@Override
	public void setSelectedPosition(final int position) {
		// Negative positions only reach the superclass; the detail text and logo keep their
		// previous content.
		super.setSelectedPosition(position);
		if(position >= 0) {
			if(detailText != null && getDataProvider() != null) {
				detailText.setText(getDataProvider().getSummary(OverlayType.TRACK, position));
			}
			if(detailLogo != null && getDataProvider() != null) {
				Bitmap bitmap = getDataProvider().getIcon(OverlayType.TRACK, position);
				if (bitmap != null) {
					detailLogo.setImageBitmap(bitmap);
					detailLogo.setVisibility(View.VISIBLE);
				} else {
					// The logo is hidden rather than showing a stale icon when the provider has
					// none.
					detailLogo.setVisibility(View.GONE); 
				}
				
			}
			
		}
	}
}
