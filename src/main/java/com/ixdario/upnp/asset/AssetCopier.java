package com.ixdario.upnp.asset;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Copies a folder of the app's assets (with its sub folders) into the app's files folder, so the
 * native media server can serve it from the file system.
 */
public final class AssetCopier {

    private AssetCopier() {
    }

    /**
     * Copies assets/<assetPath> to <filesDir>/<folderName>.
     * @return the absolute path of the copy
     */
    public static String copyToInternalStorage(Context context, String assetPath, String folderName) throws IOException {
        File target = new File(context.getFilesDir(), folderName);
        copy(context.getAssets(), assetPath, target);
        return target.getAbsolutePath();
    }

    private static void copy(AssetManager assets, String assetPath, File target) throws IOException {
        String[] children = assets.list(assetPath);
        // list() returns no children for a plain file, so a non-empty result means a folder.
        if (children != null && children.length > 0) {
            // a folder
            target.mkdirs();
            for (String child : children) {
                copy(assets, assetPath + "/" + child, new File(target, child));
            }
            return;
        }
        InputStream in;
        // A path that neither lists children nor opens is taken as an empty folder and created as
        // a directory.
        try {
            in = assets.open(assetPath);
        } catch (IOException e) {
            // an empty or missing folder
            target.mkdirs();
            return;
        }
        try {
            // An existing file at the target is overwritten.
            OutputStream out = new FileOutputStream(target);
            try {
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }
            } finally {
                out.close();
            }
        } finally {
            in.close();
        }
    }
}
