/*
 * Started, not bound, service that turns each incoming intent into remote-control key work on one
 * background thread. onCreate registers the handler for UPDATE_DB_DEVICE events and queues a
 * DeviceObjectLoader. Each onStartCommand queues an RcKeyHandler on the same executor, so tasks
 * run one at a time in submit order, after the loader. handleMessage replaces the device field
 * whenever an update event carries a TvDevice, and sendKey uses that device to get the remote
 * control.
 */
package com.ixdario.philipstvapp.services;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.annotation.Nullable;

import com.ixdario.philipstvapp.model.TvDevice;
import com.ixdario.philipstvapp.tvdata.DeviceFunctionFactory;
import com.ixdario.philipstvapp.tvdata.IndexListener;
import com.ixdario.philipstvapp.tvdata.RemoteKey;
import com.ixdario.philipstvapp.utils.EventBus;
import com.ixdario.philipstvapp.utils.EventType;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class RemoteControlService extends Service implements android.os.Handler.Callback, IndexListener
{

    static final String TAG;
    private static final EventType UPDATE_EVENTS[];
    private ExecutorService executor;
    private Handler handler;
    TvDevice device;

    static 
    {
        TAG = RemoteControlService.class.getSimpleName();
        UPDATE_EVENTS = (new EventType[] {
            EventType.UPDATE_DB_DEVICE
        });
    }

    public RemoteControlService()
    {
        executor = null;
        handler = new Handler(this);
        device = null;
    }

    static void sendKey(RemoteControlService service, RemoteKey keyCommand)
    {
        DeviceFunctionFactory.getRemoteControl(service.device, service).onKey(keyCommand);
    }

    @Override
    public final void onIndexChanged(int i)
    {
    }

    public boolean handleMessage(Message message)
    {
        if(EventType.fromValue(message.what) == EventType.UPDATE_DB_DEVICE && message.obj instanceof TvDevice)
        {
            device = (TvDevice)message.obj;
        }
        return false;
    }

    @Nullable
    public IBinder onBind(Intent intent)
    {
        // Returns null, so clients cannot bind to this service.
        return null;
    }

    public void onCreate()
    {
        super.onCreate();
        EventBus.register(handler, UPDATE_EVENTS);
        // Core size 0 with at most one thread, and an idle thread ends after 60 s. Up to 1024
        // tasks wait; beyond that, submit throws RejectedExecutionException.
        executor = new ThreadPoolExecutor(0, 1, 60L, TimeUnit.SECONDS, new ArrayBlockingQueue(1024));
        executor.submit(new DeviceObjectLoader(this));
    }

    public void onDestroy()
    {
        EventBus.unregister(handler, UPDATE_EVENTS);
        executor.shutdownNow();
        executor = null;
        super.onDestroy();
    }

    public int onStartCommand(Intent intent, int i, int j)
    {
        try
        {
            executor.submit(new RcKeyHandler(this, intent));
        }
        catch(RejectedExecutionException rejectedexecutionexception) { 
           new StringBuilder("RejectedExecutionException:").append(rejectedexecutionexception.getMessage());
        }
        // 2 is START_NOT_STICKY: if killed, the service is not recreated until a new start intent
        // arrives.
        return 2;
    }

}
