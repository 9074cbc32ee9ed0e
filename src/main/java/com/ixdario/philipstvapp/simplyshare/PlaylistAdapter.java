/*
 * List adapter over the dialog fragment's playlistItems that shows each PlaylistRequest's name in
 * a recycled row. Rows for which the fragment's exceedsItemLimit check holds are greyed out, and
 * the rest are black. It reads the fragment's list on every call rather than keeping a copy.
 */
package com.ixdario.philipstvapp.simplyshare;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixdario.philipstvapp.R;

/**
 * Adapter displaying list of playlist containers for adding items to playlist.
 */
final class PlaylistAdapter extends BaseAdapter {

	final PlaylistInteractionsDialogFragment fragment;

	PlaylistAdapter(PlaylistInteractionsDialogFragment fragment) {
		super();
		this.fragment = fragment;
	}

	@Override
	public final int getCount() {
		// A null list counts as empty, so no rows are requested while it is null.
		return fragment.playlistItems != null ? fragment.playlistItems.size() : 0;
	}

	@Override
	public final Object getItem(int position) {
		return fragment.playlistItems != null ? fragment.playlistItems.get(position) : null;
	}

	@Override
	public final long getItemId(int position) {
		return 0;
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {

		LinearLayout result = (LinearLayout) convertView;

		if (result == null) {
			// Set layout for new item view.
			result =
					(LinearLayout) fragment.getActivity().getLayoutInflater()
							.inflate(R.layout.playlist_item, parent, false);
		}

		TextView playListNameTextView = (TextView) result.findViewById(R.id.playlist_id);
		// Set the name, greying out the items that can't be chosen.
		playListNameTextView.setText(((PlaylistRequest) fragment.playlistItems.get(position)).name);

		// Both colours are set each time because a recycled row may still be grey from an earlier
		// position.
		if (PlaylistInteractionsDialogFragment.exceedsItemLimit(fragment, position)) {
			playListNameTextView.setTextColor(Color.GRAY);
		} else {
			playListNameTextView.setTextColor(Color.BLACK);
		}
		return result;
	}
}
