/*
 * Lists the events the playlist dialog listeners report: selections, create and rename requests,
 * the limit, deletion and confirm choices.
 */
package com.ixdario.philipstvapp.simplyshare;

public interface PlaylistDialogCallbacks {
    void onItemSelected(int position);

    void onCreatePlaylistRequested();

    void onPlaylistLimitReached();

    void onPlaylistNamed(String name);

    void onPlaylistRenamed(String name);

    void onDeleteConfirmed();

    void onConfirmChoice(boolean confirm);

    void onSpecialItemSelected();
}
