/*
 * A custom bar built entirely in code: a square back button on the left and, to its right, two
 * views sharing the same space, a title and a navigation host holding a previous arrow, a
 * drop-down button and a next arrow. setTitle shows the title and hides the host; setItemList does
 * the reverse and loads the titles the host steps through. The arrows, the drop-down's popup and
 * setSelectedPosition all move one selected index, and the item-changed listener hears of each
 * change the user makes. reset puts back the default background, the title and an empty list.
 */
package com.ixdario.philipstvapp.framework;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixdario.philipstvapp.Screen;
import com.ixdario.philipstvapp.widgets.IndexListener;

import java.util.ArrayList;
import java.util.List;

/**
 * The bar on top of the main panel: a back button, the title of the shown screen, or, for screens that
 * step through a list (channels), the item list with left/right arrows and a drop-down of all items.
 */
public class TopBar extends RelativeLayout implements View.OnClickListener, PopupMenu.OnMenuItemClickListener {

    private static final String TAG = TopBar.class.getSimpleName();

    /** True while the bar animates; the main panel skips its layout then. */
    public boolean animating = false;

    public View navigationHost;
    public ImageView leftArrow;
    public ImageView rightArrow;
    public Button dropDownButton;

    private ImageView leftButton;
    private TextView titleView;
    /** The background the bar was given in its layout; reset() and setBackgroundTransparency(false) restore it. */
    private Drawable defaultBackground;

    /**
     * Titles shown by the drop-down; each title's index here is also its popup menu id.
     */
    private final List<String> items = new ArrayList<String>();
    /**
     * Index into items of the shown entry, -1 when none is selected.
     */
    private int selectedPosition = -1;
    private IndexListener itemChangedListener;

    public TopBar(Context context) {
        super(context);
        init(context);
    }

    public TopBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public TopBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        // Read after the superclass constructor has applied the layout's attributes, so this is
        // the background set in the layout.
        defaultBackground = getBackground();
        // 48 dp in pixels, used as the width of the back button and of each arrow: at density 2.0
        // this is 96 px.
        final int barHeight = (int) (48 * getResources().getDisplayMetrics().density);

        leftButton = new ImageView(context);
        // A generated id lets the title and the navigation host be placed RIGHT_OF the back
        // button.
        leftButton.setId(View.generateViewId());
        leftButton.setScaleType(ImageView.ScaleType.CENTER);
        leftButton.setImageResource(android.R.drawable.ic_menu_revert);
        leftButton.setOnClickListener(this);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(barHeight, LayoutParams.MATCH_PARENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        addView(leftButton, params);

        titleView = new TextView(context);
        titleView.setGravity(Gravity.CENTER_VERTICAL);
        titleView.setSingleLine(true);
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        titleView.setTextColor(Color.WHITE);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        params.addRule(RelativeLayout.RIGHT_OF, leftButton.getId());
        addView(titleView, params);

        LinearLayout host = new LinearLayout(context);
        host.setOrientation(LinearLayout.HORIZONTAL);
        host.setGravity(Gravity.CENTER);
        host.setVisibility(View.GONE);
        leftArrow = new ImageView(context);
        leftArrow.setScaleType(ImageView.ScaleType.CENTER);
        leftArrow.setImageResource(android.R.drawable.ic_media_previous);
        host.addView(leftArrow, new LinearLayout.LayoutParams(barHeight, LayoutParams.MATCH_PARENT));
        dropDownButton = new Button(context);
        dropDownButton.setSingleLine(true);
        dropDownButton.setTextColor(Color.WHITE);
        dropDownButton.setBackgroundColor(Color.TRANSPARENT);
        host.addView(dropDownButton, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        rightArrow = new ImageView(context);
        rightArrow.setScaleType(ImageView.ScaleType.CENTER);
        rightArrow.setImageResource(android.R.drawable.ic_media_next);
        host.addView(rightArrow, new LinearLayout.LayoutParams(barHeight, LayoutParams.MATCH_PARENT));
        params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        params.addRule(RelativeLayout.RIGHT_OF, leftButton.getId());
        addView(host, params);
        navigationHost = host;
    }

    public void setTitle(Screen screen) {
        // A label id of -1 means the screen has none; the bar then keeps its current title and
        // mode.
        if (screen.labelResId != -1) {
            setTitle(getResources().getString(screen.labelResId));
        }
    }

    public void setTitle(String title) {
        titleView.setText(title);
        titleView.setVisibility(View.VISIBLE);
        navigationHost.setVisibility(View.GONE);
    }

    /** Shows or hides the back button. */
    public void setupLeftButton(boolean show) {
        leftButton.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    public void setBackgroundTransparency(boolean transparent) {
        if (transparent) {
            setBackgroundResource(android.R.color.transparent);
        } else {
            setBackground(defaultBackground);
        }
    }

    /** Back to the plain bar: default background, title only, no item list. */
    public void reset() {
        setBackground(defaultBackground);
        items.clear();
        selectedPosition = -1;
        // Dropping the listener stops the screen that set it from hearing of later selections.
        itemChangedListener = null;
        navigationHost.setVisibility(View.GONE);
        titleView.setVisibility(View.VISIBLE);
    }

    /** Shows the given item titles instead of the title; the arrows and the drop-down step through them. */
    public void setItemList(List<String> list) {
        items.clear();
        items.addAll(list);
        titleView.setVisibility(View.GONE);
        navigationHost.setVisibility(View.VISIBLE);
        leftArrow.setVisibility(View.VISIBLE);
        rightArrow.setVisibility(View.VISIBLE);
        dropDownButton.setVisibility(View.VISIBLE);
        // The arrows and the drop-down get their click listener only here, not in init.
        leftArrow.setOnClickListener(this);
        rightArrow.setOnClickListener(this);
        dropDownButton.setOnClickListener(this);
        // The previous selection is kept if it still fits the new list, else cleared: a selection
        // of 5 with a new list of 3 items becomes -1 and the drop-down shows an empty label. The
        // arrows' enabled state stays as it was until the next setSelectedPosition.
        if (selectedPosition >= items.size()) {
            selectedPosition = -1;
        }
        dropDownButton.setText(selectedPosition >= 0 ? items.get(selectedPosition) : "");
    }

    /** Selects an item of the list; the listener hears of it when notify is set. */
    public void setSelectedPosition(int position, boolean notify) {
        // Out-of-range positions are ignored, which is what stops the arrows at both ends: the
        // left arrow at 0 asks for -1 and nothing happens.
        if (position < 0 || position >= items.size()) {
            return;
        }
        selectedPosition = position;
        dropDownButton.setText(items.get(position));
        // With 3 items, position 0 disables the left arrow, position 2 the right one, and position
        // 1 enables both.
        leftArrow.setEnabled(position > 0);
        rightArrow.setEnabled(position < items.size() - 1);
        if (notify && itemChangedListener != null) {
            itemChangedListener.onIndexChanged(position);
        }
    }

    public void setItemChangedListener(IndexListener listener) {
        itemChangedListener = listener;
    }

    @Override
    public void onClick(View view) {
        // The back button acts like the system back key; the bar's context has to be an Activity
        // for this cast to work.
        if (view == leftButton) {
            ((Activity) getContext()).onBackPressed();
        } else if (view == leftArrow) {
            // From no selection (-1) the left arrow asks for -2 and is ignored, while the right
            // arrow selects the first item.
            setSelectedPosition(selectedPosition - 1, true);
        } else if (view == rightArrow) {
            setSelectedPosition(selectedPosition + 1, true);
        } else if (view == dropDownButton) {
            // A new popup is built on each click, listing the current items with each one's index
            // as its menu id and order.
            PopupMenu popup = new PopupMenu(getContext(), dropDownButton);
            Menu menu = popup.getMenu();
            for (int i = 0; i < items.size(); i++) {
                menu.add(Menu.NONE, i, i, items.get(i));
            }
            popup.setOnMenuItemClickListener(this);
            popup.show();
        }
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // The id given in onClick is the item's index, so it is passed straight on as the
        // position, with the listener notified.
        setSelectedPosition(item.getItemId(), true);
        return true;
    }
}
