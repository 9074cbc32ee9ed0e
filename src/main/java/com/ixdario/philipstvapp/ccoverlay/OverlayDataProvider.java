/*
 * Contract an overlay reads its content from: an item count, a ready flag, and per-index label,
 * summary, detail, hint and icon for a given overlay type, plus the current selection, while the
 * three set methods send an option, a checked state or a value back for that type.
 */
package com.ixdario.philipstvapp.ccoverlay;

import android.graphics.Bitmap;

public interface OverlayDataProvider {
    public abstract int getCount();
    
    public abstract boolean isReady();
    
    public abstract String getLabel(OverlayType overlaytype, int i);
    
    public abstract String getSummary(OverlayType overlaytype, int i);
    
    public abstract String getDetail(OverlayType overlaytype, int i);
    
    public abstract String getHint(OverlayType overlaytype, int i);
    
    public abstract Bitmap getIcon(OverlayType overlaytype, int i);

    public abstract int getSelection();

    public abstract void setOption(OverlayType overlayType, Object value, int selection);

    public abstract void setChecked(OverlayType overlayType, Object value, boolean checked);

    public abstract void setValue(OverlayType overlayType,  Object data, int item);
}
