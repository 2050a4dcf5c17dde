package com.zallanix.edenpark;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;

/**
 * Started by NewsInfoFragment each time its view is built: tells the fragment, through the local
 * broadcast it listens for, to refresh itself.
 */
public class NewsInfoRefreshService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Intent refresh = new Intent("com.zallanix.edenpark.newsinfo.refresh");
        refresh.putExtra("name", "refresh");
        LocalBroadcastManager.getInstance(this).sendBroadcast(refresh);
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
