package com.ixdario.philipstvapp.gcm;

//Accept or cancel choice
enum ConfirmationChoice {
	ACCEPTED,
	CANCEL
}
