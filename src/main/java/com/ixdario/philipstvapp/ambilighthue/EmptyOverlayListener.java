/*
 * OverlayDataProvider that supplies no content. Labels, hints, details and icons are null, the
 * count and selection are 0, isReady is false, and every setter ignores its arguments. The one
 * exception is getSummary for IMMERSION, which returns the index as text.
 */
package com.ixdario.philipstvapp.ambilighthue;

import android.graphics.Bitmap;

import com.ixdario.philipstvapp.ccoverlay.OverlayDataProvider;
import com.ixdario.philipstvapp.ccoverlay.OverlayType;

final class EmptyOverlayListener implements OverlayDataProvider {
	
	@Override
	public final String getLabel(OverlayType type, int index){
		return null;
	}

	@Override
	public final void setValue(OverlayType type, Object tag, int index){
        
    }

	@Override
	public final void setChecked(OverlayType type, Object tag, boolean isChecked){
        
    }

	@Override
	public final String getSummary(OverlayType type, int index){
    	switch(type){
        case IMMERSION:
            // Decimal index as text; for example, 7 gives "7". Other overlay types fall through to
            // null.
            return Integer.toString(index);
        }
    	return null;
    }

	@Override
	public final void setOption(OverlayType overlaytype, Object obj, int i){
    	
    }

	@Override
	public final String getHint(OverlayType type, int index){
        return null;
    }

	@Override
    public final String getDetail(OverlayType type, int index){
        return null;
    }

	@Override
    public final Bitmap getIcon(OverlayType type, int index){
        return null;
    }

	@Override
    public final int getSelection(){
        return 0;
    }

	@Override
    public final boolean isReady(){
        return false;
    }

	@Override
    public final int getCount(){
        return 0;
    }
    
    
}
