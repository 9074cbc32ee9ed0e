/*
 * Writes one object with Java serialization to a private app file, packaged as a Runnable. It
 * writes the object, forces the bytes to storage and closes the stream. IOExceptions are caught,
 * so the caller never sees a failure.
 */
package com.ixdario.philipstvapp.utils;

import android.content.Context;

import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;

final class FileWriteRunnable implements Runnable {
    final Context context;
    final String fileName;
    final Object data;

    FileWriteRunnable(Context context, String fileName, Object data) {
        this.context = context;
        this.fileName = fileName;
        this.data = data;
    }

    @Override
    public final void run() {
        FileOutputStream fos = null;
        ObjectOutputStream oos = null;
        try {
            // Mode 0 is MODE_PRIVATE: the file is created or truncated, and only this app can read
            // it.
            fos = this.context.openFileOutput(this.fileName, 0);
            oos = new ObjectOutputStream(fos);
            oos.writeObject(this.data);

            if (fos != null) {
                // sync makes the OS flush the file to the device before it returns, so the write
                // survives a crash that comes right after.
                FileDescriptor fd = fos.getFD();
                if (fd != null) {
                    fos.getFD().sync();
                }
            }
        } catch (IOException e) {
            String str = AppUtils.TAG;
            new StringBuilder("IOException : ").append(e.getMessage());
        } finally {
            try {
                // Closing the object stream also closes the file stream under it.
                if (oos != null) {
                    oos.close();
                }
            } catch (IOException e) {
                String str2 = AppUtils.TAG;
                new StringBuilder("IOException : ").append(e.getMessage());
            }
        }
    }
}
