// Stand-in for Firebase Cloud Messaging's FirebaseMessagingService: the app's subclass, declared in its
// manifest with the action com.google.firebase.MESSAGING_EVENT, gets each push that FirebaseMessaging's
// connection to the backend stand-in receives, on the main thread.
package com.google.firebase.messaging;

import android.app.ActivityThread;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.IBinder;

import java.util.List;

public abstract class FirebaseMessagingService extends Service {

    static final String ACTION = "com.google.firebase.MESSAGING_EVENT";

    public void onMessageReceived(RemoteMessage message) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Hands the message to the service that the app's manifest declares for MESSAGING_EVENT, as Google
     * Play services does (a message for an app without one is dropped).
     */
    static void deliver(RemoteMessage message) {
        Context context = ActivityThread.currentApplication();
        Intent intent = new Intent(ACTION).setPackage(context.getPackageName());
        List<ResolveInfo> found = context.getPackageManager().queryIntentServices(intent, 0);
        if (found.isEmpty()) {
            return;
        }
        FirebaseMessagingService service;
        try {
            service = (FirebaseMessagingService) Class.forName(found.get(0).serviceInfo.name).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        service.attachBaseContext(context);
        service.onCreate();
        service.onMessageReceived(message);
        service.onDestroy();
    }
}
