/*
 * Supplies the rows of the left panel list for whatever BrowseItem is currently in panel.menu,
 * either the main menu or a submenu. The row count is cached and refreshed only in the constructor
 * and in notifyDataSetChanged. getView reads the icon, title, selection and child arrow from
 * panel.menu by position, and styles each row by the menu's item type. Rows whose title equals the
 * Ambilight or Ambilight Hue string get an on/off switch wired to one of two listeners. Each
 * listener holds this adapter to reach the panel.
 */
package com.ixdario.philipstvapp.framework;

import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.ixdario.philipstvapp.utils.Checks;
import com.opensource.widgets.HybridImageView;
import com.opensource.widgets.OnCheckedChangeListener;
import com.opensource.widgets.Switch;
import com.ixdario.philipstvapp.R;
import com.ixdario.philipstvapp.epg.Channel;
import com.ixdario.philipstvapp.utils.AppUtils;
import com.ixdario.philipstvapp.widgets.MediaBrowserTextView;

/**
 * Responsible for providing list items to leftpaned listview which shows the sub menu
 * or top menu based on selection.<br><br>
 *
 * It is using AmbilightSwitchListener and AmbilightHueSwitchListener for the ambilight and Hue ambilight list items.<br>
 *
 */
final class MenuAdapter extends BaseAdapter {

  /**
   * Left and right margin of the channel logo in px.
   */
  private final int logoMarginPx;

  /**
   * Width and height of the channel logo in px.
   */
  private final int logoSizePx;

  /**
   * panel.menu can be replaced elsewhere, for example by MainMenuModel.setSelected, so every
   * method reads it afresh instead of caching it.
   */
  final LeftPanel panel;

  /**
   * Stays 0 if panel.menu is null. After panel.menu changes, notifyDataSetChanged must be called,
   * or the list keeps the old count.
   */
  private int itemCount = 0;

  /**
   * The Constructor is responsible for updating current object panel, initialise class memeber.
   * @param panel
   *          : LeftPanel
   */
  MenuAdapter(LeftPanel panel) {
    this.panel = panel;
    logoMarginPx = this.panel.getResources().getDimensionPixelSize(
        R.dimen.cc_broadcast_logo_margin);
    logoSizePx =
        this.panel.getResources().getDimensionPixelSize(
            R.dimen.cc_broadcast_logo_wh);
    this.panel.getDataManager();
    this.panel.getDeviceManager();
    if (panel.menu != null) {
      itemCount = panel.menu.getChildCount();
    }
  }

  @Override
  public int getCount() {
    // Returns the cached count, not panel.menu's live child count.
    return itemCount;
  }

  @Override
  public Object getItem(int position) {
    // Row data is never taken from the adapter; getView reads it from panel.menu by position.
    return null;
  }

  @Override
  public long getItemId(int position) {
    return 0;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    LinearLayout ret = (LinearLayout) convertView;
    // Rows are recycled, so every branch below resets visibility, margins and images that a
    // previous row may have changed.
    if (ret == null) {
      ret =
          (LinearLayout) panel.getActivity().getLayoutInflater()
              .inflate(R.layout.menu_item, parent, false);
      ret.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
          panel.getResources().getDimensionPixelSize(R.dimen.menuitem_height)));
    }
    ProgressBar pb = (ProgressBar) ret.findViewById(R.id.loading);
    ImageView arrow = (ImageView) ret.findViewById(R.id.arrow);
    MediaBrowserTextView headerText =
        (MediaBrowserTextView) ret.findViewById(R.id.header_text);
    HybridImageView icon = (HybridImageView) ret.findViewById(R.id.icon);
    Switch switchBtn = (Switch) ret.findViewById(R.id.item_file_sharing_toggle_button);
    // Hidden by default so a recycled Ambilight row does not keep its switch on an ordinary row.
    switchBtn.setVisibility(View.GONE);

    if (panel.menu != null) {
      // offset holds an image resource id. For the main menu, getOffset gives iconRes and getLevel
      // gives highlightIconRes. For example, with selectedIndex 2, row 2 shows the highlighted
      // icon.
      int offset = panel.menu.getOffset(position);
      if (panel.menu.getSelectedIndex() == position) {
        offset = panel.menu.getLevel(position);
      }

      // The arrow marks rows that have a child menu; a null child means the row leads nowhere
      // deeper.
      if (panel.menu.getChildAt(position) != null) {
        arrow.setVisibility(View.VISIBLE);
      } else {
        arrow.setVisibility(View.GONE);
      }

      // Checks that a non-zero image resource was found for this row.
      Checks.check(LeftPanel.TAG, offset != 0);
      // A non-selectable row shows only the progress spinner, with no text and no icon.
      if (!panel.menu.isSelectableAt(position)) {
        pb.setVisibility(View.VISIBLE);
        headerText.setVisibility(View.GONE);
        icon.setVisibility(View.GONE);
      } else {
        if (panel.menu.getType() == ItemType.CUTV_ITEM) {
          pb.setVisibility(View.GONE);
          headerText.setVisibility(View.VISIBLE);
          icon.setVisibility(View.VISIBLE);
          Channel chn = (Channel) panel.menu.getItem(position);
          LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(logoSizePx, logoSizePx);
          lp.leftMargin = logoMarginPx;
          lp.rightMargin = logoMarginPx;
          icon.setLayoutParams(lp);
          // Row 0 of a catch-up menu uses a resource icon, while later rows load the channel logo
          // from its URL. This relies on getItem returning a Channel for those positions.
          if (position == 0) {
            icon.setImageResource(offset);
          } else {
            // The image loader is the engine's default one from remoteManager.
            icon.setImageUrl(chn.logo, panel.getEngine().remoteManager.defaultImageLoader);
          }
        } else if (panel.menu.getType() == ItemType.VOD_ITEM) {
          pb.setVisibility(View.GONE);
          headerText.setVisibility(View.VISIBLE);

          ViewGroup.MarginLayoutParams marginParams =
              (ViewGroup.MarginLayoutParams) headerText.getLayoutParams();
          marginParams.setMargins(
              panel.getResources().getDimensionPixelSize(R.dimen.vod_menu_left_margin),
              0,
              0,
              0);
          headerText.setLayoutParams(marginParams);

          icon.setVisibility(View.GONE);
          // Resource 0 is set as well as hiding the icon, so a recycled row does not keep an old
          // image.
          icon.setImageResource(0);

        } else if (panel.menu.getType() == ItemType.RECORDING_ITEM) {
          pb.setVisibility(View.GONE);
          headerText.setVisibility(View.VISIBLE);
          icon.setVisibility(View.VISIBLE);
          icon.setImageResource(offset);
        } else {
          pb.setVisibility(View.GONE);
          headerText.setVisibility(View.VISIBLE);
          ViewGroup.MarginLayoutParams marginParams = (ViewGroup.MarginLayoutParams) headerText.getLayoutParams();
          marginParams.setMargins(0, 0, 0, 0);
          headerText.setLayoutParams(marginParams);

          icon.setVisibility(View.VISIBLE);
          // The URL source is set to null before the resource is applied, because a recycled row
          // may last have shown a channel logo loaded by URL.
          icon.setImageUrl(null, null);
          icon.setImageResource(offset);
          // Undoes the fixed logo size and margins that the catch-up branch may have left on a
          // recycled icon.
          icon.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
              LinearLayout.LayoutParams.WRAP_CONTENT));

        }
        // Selection is checked against the menu's own selected index, not the list view's state.
        if (panel.menu.getSelectedIndex() == position) {
          headerText.setTextColor(AppUtils.getColor(panel.getResources(), R.color.left_menu_item_highlighted_text));
          ret.setBackgroundResource(R.drawable.mn_divider);
        } else {
          headerText.setTextColor(Color.WHITE);
          ret.setBackgroundResource(android.R.color.transparent);
        }

        // Ambilight and Ambilight Hue items get an on/off switch
        String name = panel.menu.getName(position);
        headerText.setText(name);
        if (name != null) {
          // Rows are matched by their displayed title, so they must use exactly these string
          // resources for the switch to appear.
          if (name.equals(panel.getResources().getString(R.string.menu_ambilight))) {
            switchBtn.setVisibility(View.VISIBLE);
            switchBtn.setOnCheckedChangeListener(ambilightListener);
            Log.d(LeftPanel.TAG, "isSettingsEnabled => " + panel.isDataReady());
            // Before the data is ready, the switch is shown disabled and unselected instead of
            // reflecting the TV state.
            if (panel.isDataReady()) {
              switchBtn.setEnabled(true);
              Log.d(LeftPanel.TAG, "isAmbilightOn => " + panel.getDataManager().isAmbilightFollowingVideo());
              if (panel.getDataManager().isAmbilightFollowingVideo()) {
                switchBtn.setInitialState(true);
              } else {
                switchBtn.setInitialState(false);
              }
            } else {
              switchBtn.setEnabled(false);
              switchBtn.setSelected(false);
            }
          } else if (name.equals(
              panel.getResources().getString(R.string.menu_ambilight_hue))) {
            switchBtn.setVisibility(View.VISIBLE);
            switchBtn.setOnCheckedChangeListener(hueListener);
            // The Hue switch is only enabled while the data is ready and ambilight follows the
            // video. Its initial state then comes from isAmbilightHueAvailable.
            if (panel.isDataReady() && panel.getDataManager().isAmbilightFollowingVideo()) {
              switchBtn.setEnabled(true);
              if (panel.getDataManager().isAmbilightHueAvailable()) {
                switchBtn.setInitialState(true);
              } else {
                switchBtn.setInitialState(false);
              }
            } else {
              switchBtn.setEnabled(false);
              switchBtn.setSelected(false);
            }
          }
        }
      }
    }
    return ret;
  }

  @Override
  public void notifyDataSetChanged() {
    // The count is refreshed before super, so the list view queries the new count once it is
    // notified.
    if (panel.menu != null) {
      itemCount = panel.menu.getChildCount();
    }
    super.notifyDataSetChanged();
    panel.getDataManager();
  }

  /**
   * This field is used to inset OnCheckedChangeListener object for updating ambilight.
   */
  private final OnCheckedChangeListener	ambilightListener				=
      new AmbilightSwitchListener(this);


  /**
   * This field is used to inset OnCheckedChangeListener object for updating Hue ambilight.
   */
  private final OnCheckedChangeListener hueListener = new AmbilightHueSwitchListener(this);

}
