/*
 * Reads the installed package's name, version name, version code and an approximate build date,
 * and formats them into versionString. The constructor then compares the version code and name
 * with those stored in Preferences by the previous run. A lower code, or the same code with a
 * different name, wipes local data via clearAppData. A higher code keeps everything. The current
 * code and name are then written back, so the next run compares against this one.
 */
package com.ixdario.philipstvapp.infra;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.ixdario.philipstvapp.DeviceUtils;
import com.ixdario.philipstvapp.utils.AppUtils;
import com.ixdario.philipstvapp.utils.Preferences;
import com.ixdario.philipstvapp.utils.SettingKey;

import java.io.File;
import java.io.IOException;
import java.util.Date;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class AppVersionInfo
{
    private static final String TAG = AppVersionInfo.class.getSimpleName();

    private int versionCode;

    private String appName;

    /**
     * Taken from the timestamp of the classes.dex entry inside the APK. It falls back to the epoch
     * (1970) when that entry or the file cannot be read.
     */
    public Date buildDate;

    public String packageName;

    public String versionName;

    /**
     * Example: versionName "2.1" and code 21 give "Ver:2.1:21 Build:" followed by Date.toString()
     * of buildDate.
     */
    public String versionString;

    public AppVersionInfo()
    {
        // Everything here runs against the application context supplied by DeviceUtils, not a
        // caller-supplied context.
        Context ctx = DeviceUtils.getContext();
        PackageInfo packageInfo;
        ApplicationInfo applicationInfo;

        try
        {
            PackageManager pm = ctx.getPackageManager();
            packageName = ctx.getPackageName();
            packageInfo = pm.getPackageInfo(packageName, 0);
            applicationInfo = pm.getApplicationInfo(packageName, 0);
            appName = packageInfo.applicationInfo.name;
            versionName = packageInfo.versionName;
            versionCode = packageInfo.versionCode;
            // The ApplicationInfo gives sourceDir, the path of the installed APK that
            // readBuildDate opens as a zip file.
            buildDate = readBuildDate(applicationInfo);
            versionString = "Ver:" + versionName + ":" + versionCode + " Build:" + buildDate;
        }
        catch (PackageManager.NameNotFoundException e)
        {
            // Version data stays unset
        }

        // The previous values must be read before the putInt/putString calls at the end of the
        // constructor overwrite them with the current ones.
        int prevVersionCode = Preferences.getInt(SettingKey.INT_APP_VERSION_CODE);
        // A stored code of 0 skips every comparison, so no data is cleared in that case.
        if (prevVersionCode != 0)
        {
            // Upgraded to new build?
            if (versionCode > prevVersionCode) // app is upgrading from older build to newer build (version code)
            {
                // Existing data is kept on upgrade.
            }
            else if (versionCode < prevVersionCode)
            {
                // Example: stored code 12, running code 10 means an older build was installed over
                // a newer one, so local files are removed.
                clearAppData();
            }
            else // Version code is equal ->check if the version name has been changed.
            {
                // With equal codes, only the version name can tell the builds apart. Any
                // difference, including a missing stored name, clears the data.
                String prevVersionName = Preferences.getString(SettingKey.STRING_APP_VERSION_NAME);
                if (!versionName.equals(prevVersionName))
                {
                    clearAppData();
                }
            }
        }

        // Stored unconditionally, including right after a wipe, so the next start compares against
        // this build.
        Preferences.putInt(SettingKey.INT_APP_VERSION_CODE, versionCode);
        Preferences.putString(SettingKey.STRING_APP_VERSION_NAME, versionName);
    }

    /**
     * Opens the APK as a zip and returns the modification time of its classes.dex entry as a Date.
     */
    private static Date readBuildDate(ApplicationInfo appInfo)
    {
        ZipFile zf = null;
        Date created = new Date(0);
        try
        {
            long time;
            zf = new ZipFile(appInfo.sourceDir);
            ZipEntry ze = zf.getEntry("classes.dex");
            // A missing entry yields time 0, the same epoch date as the IOException fallback.
            time = ze != null ? ze.getTime() : 0L;
            created = new Date(time);
        }
        catch (IOException e)
        {
            // Fall back to the epoch date
        }
        finally
        {
            // zf stays null if the ZipFile constructor threw, so close is attempted only on an
            // opened archive.
            if (zf != null)
            {
                try
                {
                    zf.close();
                }
                catch (IOException e)
                {
                    // Ignored, the date is already read
                }
            }
        }

        return created;
    }

    /**
     * Deletes each top-level entry of the app's data directory except the one named "lib", then
     * the internal cache and the external cache directories.
     */
    private static void clearAppData()
    {
        Context context = DeviceUtils.getContext();
        File internalPath = new File(context.getApplicationInfo().dataDir);
        if (internalPath.exists())
        {
            File folder = new File(internalPath.getAbsolutePath());
            File[] listOfFiles = folder.listFiles();
            for (int i = 0; i < listOfFiles.length; i++)
            {
                // Only direct children of dataDir are checked by name, so a nested folder called
                // "lib" is still deleted with its parent.
                if (!listOfFiles[i].getName().equals("lib"))
                {
                    AppUtils.deleteFile(listOfFiles[i]);
                }
            }
        }
        AppUtils.deleteFile(context.getCacheDir());
        // From KitKat on, getExternalCacheDirs returns one cache directory per storage volume.
        // Older releases expose only the single directory from getExternalCacheDir.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
        {
            // Remove all external cache directories
            for (File externalFile : context.getExternalCacheDirs())
            {
                AppUtils.deleteFile(externalFile);
            }
        }
        else
        {
            // Remove external cache dir
            AppUtils.deleteFile(context.getExternalCacheDir());
        }
    }
}
