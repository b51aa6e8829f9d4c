package fm.radio.kannadasongs;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import fm.radio.utils.AppState;

import java.util.Map;

/**
 * Receives the pushes of the topic MainActivity subscribes to and shows each as a notification
 * with the push's "title" and "body". A push with a "url" opens that page through MainActivity.
 * Any other opens SplashActivity as a push launch, whose start screen is the category, artist or
 * album that the push names ("0" for an absent id).
 */
public class PushService extends FirebaseMessagingService {

    private static String value(Map<String, String> data, String key, String absent) {
        return data.containsKey(key) ? data.get(key) : absent;
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Map<String, String> data = remoteMessage.getData();
        Intent intent;
        if (data.containsKey("url")) {
            intent = new Intent(this, MainActivity.class);
            intent.putExtra("url", data.get("url"));
            intent.putExtra("isLite", data.get("isLite"));
        } else {
            AppState.pushCategoryId = value(data, "cat_id", "0");
            AppState.pushCategoryName = value(data, "cat_name", "");
            AppState.pushArtistId = value(data, "artist_id", "0");
            AppState.pushArtistName = value(data, "artist_name", "");
            AppState.pushAlbumId = value(data, "album_id", "0");
            AppState.pushAlbumName = value(data, "album_name", "");
            intent = new Intent(this, SplashActivity.class);
            intent.putExtra("ispushnoti", true);
        }
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // The player's channel (PlayerService.createNotification); creating it again changes nothing.
        String channelId = "onlinemp3_ch_1";
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager.createNotificationChannel(new NotificationChannel
                    (channelId, getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW));
        }
        // Id 101 is the player's notification.
        notificationManager.notify(102, new NotificationCompat.Builder(this, channelId)
                .setSmallIcon(R.drawable.notificatn)
                .setContentTitle(data.get("title"))
                .setContentText(data.get("body"))
                .setContentIntent(pendingIntent)
                .setAutoCancel(true)
                .build());
    }
}
