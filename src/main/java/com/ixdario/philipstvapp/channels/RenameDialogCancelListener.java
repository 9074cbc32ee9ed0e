/*
 * Dialog click listener that keeps a ChannelFavouriteRenameDialog reference and takes no action on
 * click.
 */
package com.ixdario.philipstvapp.channels;

import android.content.DialogInterface;

final class RenameDialogCancelListener implements DialogInterface.OnClickListener
{
	final ChannelFavouriteRenameDialog dialog;

	RenameDialogCancelListener(ChannelFavouriteRenameDialog dialog)
	{
		this.dialog = dialog;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which)
	{
		// Nop
	}
}
