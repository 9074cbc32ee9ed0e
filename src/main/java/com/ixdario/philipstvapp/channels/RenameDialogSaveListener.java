/*
 * On click, reads the dialog's nameInput text and, when it is not empty, sends it to the TV
 * through the ValueCallback from DeviceFunctionFactory.createInputFunction. That callback is built
 * for the favourite manager's device and current channel type, with the favourite manager as its
 * ResetCallback. The device's TV_DATA_MANAGER capability is stored back on the dialog as
 * favouriteList. Empty input, a missing capability, a null device or a null callback each end the
 * click without sending anything.
 */
package com.ixdario.philipstvapp.channels;

import android.content.DialogInterface;

import com.ixdario.philipstvapp.services.AppEngine;
import com.ixdario.philipstvapp.tvdata.AppDevice;
import com.ixdario.philipstvapp.tvdata.DeviceFunctionFactory;
import com.ixdario.philipstvapp.tvdata.FavouriteChannelSync;
import com.ixdario.philipstvapp.tvdata.ResetCallback;
import com.ixdario.philipstvapp.tvdata.ServiceType;
import com.ixdario.philipstvapp.tvdata.TvDataManager;
import com.ixdario.philipstvapp.tvdata.ValueCallback;

final class RenameDialogSaveListener implements DialogInterface.OnClickListener
{
	final ChannelFavouriteRenameDialog dialog;

	RenameDialogSaveListener(ChannelFavouriteRenameDialog dialog)
	{
		this.dialog = dialog;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which)
	{
		String input = null;
		input = this.dialog.nameInput.getText().toString();

		if ((input != null) && (input.length() != 0))
		{
			// Assumes AppEngine has an instance and a selected device.
			AppDevice device = AppEngine.getInstance().selectedDevice;
			this.dialog.favouriteList = (TvDataManager) device.getCapability(ServiceType.TV_DATA_MANAGER);

			if (this.dialog.favouriteList != null)
			{
				FavouriteChannelSync favouriteManager = this.dialog.favouriteList.favouriteManager;
				if (favouriteManager.device != null)
				{
					// The favourite manager doubles as the ResetCallback the input function
					// reports back to.
					ValueCallback callback = DeviceFunctionFactory.createInputFunction(favouriteManager.device, favouriteManager.dataManager.channelManager.getCurrentChannelType(), (ResetCallback) favouriteManager);
					if (callback != null)
					{
						callback.onValue(input);
					}
				}
			}
		}
	}
}
