// Stands in for Firebase Cloud Messaging's FirebaseMessagingService, the base of an app's push receiver.
// No push service runs here: deliver() hands a message to the service that the app's manifest declares
// for the messaging action, as the push service would.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.IBinder;

import java.util.Map;

public class FirebaseMessagingService extends Service {

    public void onMessageReceived(RemoteMessage message) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /** Delivers a message with the data to each service the app declares for com.google.firebase.MESSAGING_EVENT. */
    public static void deliver(Context context, Map<String, String> data) throws ReflectiveOperationException {
        Intent event = new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(context.getPackageName());
        for (ResolveInfo info : context.getPackageManager().queryIntentServices(event, 0)) {
            FirebaseMessagingService service = (FirebaseMessagingService) Class.forName(info.serviceInfo.name).newInstance();
            service.attachBaseContext(context.getApplicationContext());
            service.onCreate();
            service.onMessageReceived(new RemoteMessage(data));
            service.onDestroy();
        }
    }
}
