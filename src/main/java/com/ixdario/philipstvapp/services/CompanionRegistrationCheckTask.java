/*
 * Decides whether a companion device must pair with a TV, and records the registration. When run,
 * it queries companion_screen_registration_table by the prompt's device ID and TV serial number.
 * It compares the stored code in the last returned row with the prompt's friendlyName, inserts a
 * new registration unless they match, and reports the resulting choice to the listener.
 */
package com.ixdario.philipstvapp.services;

import android.database.Cursor;
import android.database.sqlite.SQLiteQueryBuilder;

import com.ixdario.philipstvapp.gcm.CompanionDatabase;
import com.ixdario.philipstvapp.request.PairingChoice;
import com.ixdario.philipstvapp.request.PairingListener;
import com.ixdario.philipstvapp.request.PairingPrompt;

final class CompanionRegistrationCheckTask implements Runnable {
    final CutvService service;
    final PairingPrompt prompt;
    final PairingListener listener;

    CompanionRegistrationCheckTask(CutvService service, PairingPrompt prompt, PairingListener listener) {
        this.service = service;
        this.prompt = prompt;
        this.listener = listener;
    }

    @Override
    public void run() {
        CompanionDatabase database = service.companionDatabase;
        PairingPrompt prompt = this.prompt;

        String tvCode = "";
        int counter = 0;

        // Default result; it is also what the listener receives when the query yields no cursor,
        // in which case a registration is still inserted.
        PairingChoice returnVal = PairingChoice.YES_NEW;

        Cursor cursor = null;
        SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
        queryBuilder.setTables("companion_screen_registration_table");
        String selectionQuery = "CS_DEVICE_ID=? AND CS_TV_SERIAL_NUMBER=?";
        String[] selectionArgs = {String.valueOf(prompt.deviceId), String.valueOf(prompt.tvSerialNumber)};

        cursor = queryBuilder.query(database.database,
                null,
                selectionQuery,
                selectionArgs,
                null,
                null,
                null);

        if(null != cursor){
            counter = cursor.getCount();
            // Example: no stored rows gives YES_NEW plus an insert. A last row holding "A" with
            // friendlyName "A" gives NO and no insert. The same row with friendlyName "B" gives
            // YES_OLD plus an insert.
            if(counter >  0){
                cursor.moveToLast();
                // The stored TV code is in the fourth column
                tvCode = cursor.getString(3);
                if(tvCode.equals(prompt.friendlyName)){
                    returnVal = PairingChoice.NO;
                }else{
                    returnVal = PairingChoice.YES_OLD;
                    // Same device and TV with another code: register again
                    database.insertRegistration(prompt);
                }
            }else{
                returnVal = PairingChoice.YES_NEW;
                database.insertRegistration(prompt);
            }
            cursor.close();
        }else{
            database.insertRegistration(prompt);
        }

        new StringBuilder().append("checkIsCompanionScreenRegistrationRequired() ").append(returnVal);

        // The listener is called on every path and must be non-null.
        listener.onChoice(returnVal);
    }
}
