/*
 * Builds one of four playlist dialogs, chosen by the PlaylistAction stored through configure: pick
 * an existing playlist or start a new one, rename, create, or confirm deletion. Separate listener
 * objects handle the list clicks and buttons, and each receives this fragment. The fragment also
 * watches the name field, so the confirm button is enabled only for a non-empty name that differs
 * from currentName. The list, count, action and name must be set before onCreateDialog runs,
 * because it switches on dialogType and a null value there throws.
 */
package com.ixdario.philipstvapp.simplyshare;

import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ixdario.philipstvapp.R;
import com.ixdario.philipstvapp.base.BaseDialogFragment;
import com.ixdario.philipstvapp.infra.ScreenId;
import com.ixdario.upnp.UPnPAVObject;

import java.util.AbstractList;

public class PlaylistInteractionsDialogFragment extends BaseDialogFragment implements TextWatcher {
    final static String TAG = PlaylistInteractionsDialogFragment.class.getSimpleName();

    private PlaylistAction dialogType = null;
    /**
     * exceedsItemLimit reads entries as PlaylistRequest objects, and onCreateDialog compares the
     * list size with 20 to grey out the create-new option.
     */
    AbstractList playlistItems = null;
    PlaylistDialogCallbacks callback = null;
    String currentName = null;
    /**
     * The item count that exceedsItemLimit adds to a playlist's own object count.
     */
    int totalCount = 0;

    // True when the playlist at the given position plus the current count would go past 300 items.
    static boolean exceedsItemLimit(PlaylistInteractionsDialogFragment fragment, int position) {
        // A playlist whose objects are null never exceeds the limit. For example, 250 objects with
        // totalCount 60 gives 310, which exceeds it, while 240 gives exactly 300, which passes.
        UPnPAVObject[] objects = ((PlaylistRequest) fragment.playlistItems.get(position)).getObjects();
        return objects != null && objects.length + fragment.totalCount > 300;
    }

    @Override
    public final ScreenId getScreenName() {
        return ScreenId.CB_PLAYLIST;
    }

    /**
     * Stores the four inputs on this instance; onCreateDialog reads these fields when building the
     * dialog.
     */
    public final PlaylistInteractionsDialogFragment configure(AbstractList items, int totalPlaylistCount, PlaylistAction playlistDialogType, String playlistName) {
        PlaylistInteractionsDialogFragment dialog = new PlaylistInteractionsDialogFragment();
        playlistItems = items;
        totalCount = totalPlaylistCount;
        dialogType = playlistDialogType;
        currentName = playlistName;
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View dialogView;
        EditText nameEditText;
        AlertDialog dialog;
        ListView playlistList;
        TextView createNew;

        new StringBuilder("state: ").append(dialogType);
        // Each case inflates its own layout and attaches its own listeners. An action outside the
        // four listed leaves dialog null, which is what gets returned.
        switch (dialogType) {
            case ADD_TO_PLAYLIST: {
                dialogView = View.inflate(getActivity(), R.layout.add_to_playlist_dialog_layout, null);
                playlistList = (ListView) dialogView.findViewById(R.id.playlist_list);
                createNew = (TextView) dialogView.findViewById(R.id.create_new);

                playlistList.setAdapter(new PlaylistAdapter(this));
                playlistList.setOnItemClickListener(new PlaylistItemClickListener(this));

                // The create-new text starts black and turns grey once the list holds exactly 20
                // playlists. The click listener below is attached in both cases.
                createNew.setTextColor(Color.BLACK);
                if ((playlistItems != null) && (playlistItems.size() == 20)) {
                    createNew.setTextColor(Color.GRAY);
                }
                createNew.setOnClickListener(new PlaylistAddClickListener(this));
                // A custom title view gives this dialog a centred, white-on-black, 20-unit header
                // instead of the plain setTitle used by the other cases.
                TextView dialogTitle = new TextView(getActivity());
                dialogTitle.setText(getResources().getString(R.string.cop_add_to_playlist));
                dialogTitle.setBackgroundColor(Color.BLACK);
                dialogTitle.setPadding(10, 10, 10, 10);
                dialogTitle.setGravity(Gravity.CENTER);
                dialogTitle.setTextColor(Color.WHITE);
                dialogTitle.setTextSize(20);
                builder.setCustomTitle(dialogTitle);
                builder.setView(dialogView).setNeutralButton(R.string.cop_cancel, new PlaylistNoOpClickListener(this));
                dialog = builder.create();
                break;
            }

            case RENAME: {
                dialogView = View.inflate(getActivity(), R.layout.dialog_rename_playlist, null);
                nameEditText = (EditText) dialogView.findViewById(R.id.playlist_new_name);
                // The field is prefilled with the current name and fully selected, so typing
                // replaces it rather than appending.
                nameEditText.setText(currentName);
                nameEditText.selectAll();
                nameEditText.setSelectAllOnFocus(true);
                nameEditText.requestFocus();
                nameEditText.setOnEditorActionListener(new PlaylistNameEditorActionListener(this, nameEditText));
                // This registration drives afterTextChanged, which enables or disables the
                // negative button on each edit.
                nameEditText.addTextChangedListener(this);
                // Confirm sits on the negative button and cancel on the positive one.
                // afterTextChanged relies on this layout, because it toggles BUTTON_NEGATIVE.
                builder.setView(dialogView).setTitle(getResources().getString(R.string.cop_rename)).setNegativeButton(R.string.cop_confirm, new PlaylistRenameClickListener(this, nameEditText)).setPositiveButton(R.string.cop_cancel, new PlaylistDismissClickListener(this));
                dialog = builder.create();
                // The show listener receives the built dialog itself, since AlertDialog buttons
                // only exist once the dialog is shown.
                dialog.setOnShowListener(new PlaylistNameValidationShowListener(this, nameEditText, dialog));
                break;
            }

            case CREATE_NEW: {
                dialogView = View.inflate(getActivity(), R.layout.dialog_create_playlist, null);
                nameEditText = (EditText) dialogView.findViewById(R.id.playlist_name);
                nameEditText.setText(currentName);
                nameEditText.requestFocus();
                nameEditText.setOnEditorActionListener(new RenameEditorActionListener(this, nameEditText));
                nameEditText.addTextChangedListener(this);
                // As in rename, the confirming action is on the negative button, so
                // afterTextChanged gates it the same way.
                builder.setView(dialogView).setTitle(getResources().getString(R.string.cop_create_new_playlist)).setNegativeButton(R.string.cop_create_and_name, new PlaylistNameConfirmClickListener(this, nameEditText)).setPositiveButton(R.string.cop_cancel, new PlaylistDeleteClickListener(this));
                dialog = builder.create();
                dialog.setOnShowListener(new PlaylistInputShowListener(this, nameEditText));
                break;
            }

            case DELETE: {
                dialogView = View.inflate(getActivity(), R.layout.delete_dialog_playlist, null);
                builder.setView(dialogView);
                final TextView deleteDialogPlaylistName = (TextView) dialogView.findViewById(R.id.delete_playlist_name);
                // currentName fills the placeholder in the confirm-delete message.
                deleteDialogPlaylistName.setText(getString(R.string.cop_confirm_delete_playlist, currentName));
                // Here cancel is negative and confirm positive, the reverse of rename and create.
                // No text watcher is attached, so both buttons stay enabled.
                builder.setNegativeButton(R.string.cop_cancel, new PlaylistCancelClickListener(this)).setPositiveButton(R.string.cop_confirm, new PlaylistOverwriteClickListener(this));
                dialog = builder.create();
                break;
            }

            default: {
                dialog = null;
            }
        }
        return dialog;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {}

    @Override
    public void afterTextChanged(Editable s) {
        // Disables confirm when the text is empty or equals currentName. For example, editing
        // "Party" back to "Party" keeps it off, while "Party2" turns it on. getDialog() must be
        // the AlertDialog built above.
        if (TextUtils.isEmpty(s) || s.toString().equals(currentName)) {
            ((AlertDialog) getDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).setEnabled(false);
        } else {
            ((AlertDialog) getDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).setEnabled(true);
        }
    }
}
