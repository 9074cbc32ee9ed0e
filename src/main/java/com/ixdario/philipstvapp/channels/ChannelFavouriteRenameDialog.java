/*
 * Builds the dialog for renaming a favourite channel list. onCreateDialog inflates a layout with
 * one text field, keeps that field in nameInput, and hands this fragment to the save and cancel
 * listeners attached to the two buttons.
 */
package com.ixdario.philipstvapp.channels;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.ixdario.philipstvapp.R;
import com.ixdario.philipstvapp.base.BaseDialogFragment;
import com.ixdario.philipstvapp.infra.ScreenId;
import com.ixdario.philipstvapp.tvdata.TvDataManager;

public class ChannelFavouriteRenameDialog extends BaseDialogFragment {

   /**
    * Stays null until onCreateDialog has inflated the layout, so it only points at a live field
    * once the dialog has been built.
    */
   EditText nameInput = null;
   TvDataManager favouriteList;

    @Override
    public final ScreenId getScreenName() {
        return ScreenId.CHANNEL_FAV_LIST_RENAME;
    }

    @Override
    public Dialog onCreateDialog(Bundle bundle) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View inflate = View.inflate(getActivity(), R.layout.rename_channel_dialog_layout, null);
        this.nameInput = (EditText) inflate.findViewById(R.id.channel_fav_list_new_name);
        // The confirm label and save listener go in the negative-button slot, and the cancel label
        // in the positive slot.
        builder.setView(inflate).setTitle(getResources().getString(R.string.chfav_rename_dialog_title)).setNegativeButton(R.string.chfav_confirm, new RenameDialogSaveListener(this)).setPositiveButton(R.string.chfav_cancel, new RenameDialogCancelListener(this));
        return builder.create();
    }
}
