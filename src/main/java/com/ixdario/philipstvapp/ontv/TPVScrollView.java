package com.ixdario.philipstvapp.ontv;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * ScrollView that reports vertical scroll changes and their direction to a listener
 */
public class TPVScrollView extends ScrollView 
{

	private final static String TAG = TPVScrollView.class.getSimpleName();
	private OnTvItemListener scrollListener;
	
	public TPVScrollView(Context context, AttributeSet attrs) 
	{
		super(context, attrs);
	}
	
	/**
	 * called when scroll in the scroller is changed
	 */
	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) 
	{
		super.onScrollChanged(l, t, oldl, oldt);
		if(null != this.scrollListener) 
		{
			// Equal offsets count as downward but are never reported, because oldt must differ
			// from t. The listener gets the new top offset t.
			boolean willScrollDown = oldt <= t;
			if(oldt != t)
			{
			  new StringBuilder("called back up:").append(willScrollDown).append(",oldt:")
					                                       .append(oldt).append(",t:").append(t);

			  this.scrollListener.onItemStateChanged(t, willScrollDown);
			}
		}
	}
	
	
	/**
	 * set the listener that receives the vertical scroll position and direction
	 * @param listener
	 */
	public void setListener(OnTvItemListener listener) 
	{
		// Passing null stops the callbacks.
		this.scrollListener = listener;		
	}
}
