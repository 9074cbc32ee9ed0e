/*
 * On every measure pass, the child with id app_boarding_video_container receives exact layout
 * params. They describe the largest box with the boarding dimensions' width-to-height ratio that
 * fits the offered size. The normal relative layout measure then runs with those params.
 */
package com.ixdario.philipstvapp.appboarding;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.ixdario.philipstvapp.R;

/**
 * Relative layout that sizes its video container to the app boarding aspect ratio.
 */
public class AppBoardingRelativeLayout extends RelativeLayout {

	/**
	 * Found on the first measure, once the children exist, and kept for later passes.
	 */
	private View videoContainer             = null;
	private final int boardingWidth = this.getResources().getDimensionPixelSize(R.dimen.app_boarding_width);
	private final int boardingHeight = this.getResources().getDimensionPixelSize(R.dimen.app_boarding_height);

	public AppBoardingRelativeLayout(Context context) {

		super(context);
	}

	public AppBoardingRelativeLayout(Context context, AttributeSet attrs) {

		super(context, attrs);
	}

	public AppBoardingRelativeLayout(Context context, AttributeSet attrs, int defStyle) {

		super(context, attrs, defStyle);
	}

	@Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {

        if (this.videoContainer == null) {

            this.videoContainer = this.findViewById(R.id.app_boarding_video_container);
        }

        ViewGroup.LayoutParams lp = this.videoContainer.getLayoutParams();
        int width    = View.MeasureSpec.getSize(widthMeasureSpec);
        int height   = View.MeasureSpec.getSize(heightMeasureSpec);

        // The ratios are compared by cross-multiplying so integer math suffices. With boarding
        // 16x9 and an offer of 1600x1000, 16*1000 > 9*1600, so the box is too tall and height
        // becomes 9*1600/16 = 900. Equal ratios keep both sizes.
        if (this.boardingWidth * height > this.boardingHeight * width) {

            height = this.boardingHeight * width / this.boardingWidth;
        } else if (this.boardingWidth * height < this.boardingHeight * width) {

            // The offer is too wide, so width is derived from height and rounded down by integer
            // division.
            width = this.boardingWidth * height / this.boardingHeight;
        }

        lp.width     = width;
        lp.height    = height;
        this.videoContainer.setLayoutParams(lp);

        // The container's params are set before the superclass measures, so the child is measured
        // at the computed size in this same pass.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
	
}
