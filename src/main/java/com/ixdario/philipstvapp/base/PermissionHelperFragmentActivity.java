/*
 * Activity base that runs Android runtime permission requests with a callback for each request.
 * Each request gets a fresh code from a counter and is stored with its callback and parser in a
 * SparseArray. When onRequestPermissionsResult arrives, the entry is removed and its parser turns
 * the grant codes into a PermissionResult for the callback. Static helpers report whether runtime
 * permissions apply and whether the storage or Bluetooth permissions are held.
 */
package com.ixdario.philipstvapp.base;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.util.SparseArray;

public class PermissionHelperFragmentActivity extends FragmentActivity {


    static final String logTag = PermissionHelperFragmentActivity.class.getSimpleName();

    public static final String[] generalPermissions =
    {
          android.Manifest.permission.ACCESS_NETWORK_STATE
        , android.Manifest.permission.CHANGE_WIFI_MULTICAST_STATE
        , android.Manifest.permission.INTERNET
        , android.Manifest.permission.WAKE_LOCK
    };

    private static final String[] storagePermissions =
    {
            android.Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    private static final String[] storageAndAdminPermissions =
    { 
              android.Manifest.permission.WRITE_EXTERNAL_STORAGE
            , android.Manifest.permission.BLUETOOTH_ADMIN
    };

    public static final String[] bluetoothPermissions =  
    {            
            android.Manifest.permission.BLUETOOTH
            ,android.Manifest.permission.RECORD_AUDIO
    };

    //Strategies
    public static final PermissionResultParser allGrantedParser = new AllGrantedResultParser();
    /**
     * The parser objects have no fields, so one shared instance of each serves every request.
     */
    private static final PermissionResultParser storageResultParser = new StorageResultParser();  
    private static final PermissionResultParser partialResultParser = new PartialResultParser();
    public static final PermissionResultParser generalResultParser = new GeneralResultParser();

    /**
     * Maps each request code to its PermissionRequest and is guarded by synchronizing on itself.
     * An entry is deleted when its result arrives, so one code fires its callback at most once.
     */
    private final SparseArray pendingRequests = new SparseArray(10);
    /**
     * Only ever incremented, so the codes run 1, 2, 3 and so on, and the first request uses 1.
     */
    private int requestCounter = 0;

    public static boolean isRuntimePermissionSupported()
    {
        // Runtime permissions begin at API 23, and LOLLIPOP_MR1 is 22, so this is true from 23 up.
        return Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1;
    }

    public static boolean hasStorageAccess(Context context)
    {
        // Below API 23 permissions are granted at install, so the result is true without checking.
        // Otherwise both read and write external storage must be granted.
        return !isRuntimePermissionSupported() 
                    || (context.checkSelfPermission(android.Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                        && context.checkSelfPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED);
    }

    public static boolean hasExternalStorageAccess(Context context)
    {
        return !isRuntimePermissionSupported()
                || (context.checkSelfPermission(android.Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                && context.checkSelfPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED);
    }

    public static boolean hasBluetoothAccess(Context context)
    {
        // From API 23 up, both BLUETOOTH and RECORD_AUDIO must be granted.
        return !isRuntimePermissionSupported() 
                || (context.checkSelfPermission(android.Manifest.permission.BLUETOOTH) == PackageManager.PERMISSION_GRANTED
                    && context.checkSelfPermission(android.Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED);
    }

    /**
     *
     * If a PermissionCallback object is provided, then it is called when a result is available.
     */
    public final void requestDefaultPermissions(PermissionCallback callback)
    {
        // The partial parser grades the result by the order of the array: DENIED when storage is
        // refused, PARTIAL when only Bluetooth admin is refused, and GRANTED otherwise.
        requestPermissionsWithCallback(storageAndAdminPermissions, callback, partialResultParser);
    }

    public final void requestPermissionsWithCallback(@NonNull String[] permissions, PermissionCallback callback, PermissionResultParser resultParser)
    {
        int requestCode;
        synchronized (pendingRequests)
        {
            // The counter is bumped and the entry stored under one lock, so two concurrent callers
            // never share a code. The system request is made after the lock is released.
            requestCounter++;
            requestCode = requestCounter;
            pendingRequests.append(requestCounter, new PermissionRequest(requestCounter, callback, resultParser));
        }
        // The outcome comes back later through onRequestPermissionsResult with this same code.
        requestPermissions(permissions, requestCode);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults)
    {
        PermissionCallback callback = null;
        PermissionRequest pendingRequest = null; 
                
        synchronized (pendingRequests)
        {
            // Codes with no pending entry, because they were already handled or requested
            // elsewhere, are ignored.
            pendingRequest = (PermissionRequest)pendingRequests.get(requestCode);
            if (pendingRequest != null)
            {
                pendingRequests.delete(requestCode);
                callback = pendingRequest.callback;
            }
        }

        // The callback runs outside the lock, so it can start another request at once. An entry
        // stored with a null callback is removed without any notification.
        if (callback != null)
            callback.onPermissionResult(pendingRequest.parser.parse(grantResults));
    }
}
