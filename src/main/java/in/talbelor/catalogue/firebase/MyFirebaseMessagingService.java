/*
 * Turns push-service token updates and data messages into stored preferences and system
 * notifications. A new token is saved to the app's private preferences. Each message's title, body
 * and icon URL are read from the data payload and passed to sendNotification. That method
 * downloads the icon, picks the activity to open from the stored user id, and posts the
 * notification on one high-importance channel. The signed-in state is read only from the USERID
 * entry in the same preferences file that holds the token.
 */
package in.talbelor.catalogue.firebase;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TaskStackBuilder;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import in.talbelor.catalogue.R;
import in.talbelor.catalogue.activity.MainActivity;
import in.talbelor.catalogue.activity.SignInActivity;
import in.talbelor.catalogue.constant.Config;

import java.io.IOException;
import java.net.URL;
import java.util.Map;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);

        SharedPreferences sp = getSharedPreferences(Config.MY_PREFS_NAME, MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        // The token is kept under the key "token"; apply() writes to disk asynchronously, so this
        // returns before the write finishes.
        editor.putString("token",token);
        editor.apply();

    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);

        // Only the data payload is read; a missing key gives null, and null values are passed on
        // unchanged.
        Map<String, String> data = remoteMessage.getData();

        String title = data.get("title");
        String message = data.get("body");
        String image_url = data.get("icon");

        sendNotification(title, message, image_url);
    }

    private int getUSERID(){
        SharedPreferences preferences = getSharedPreferences(Config.MY_PREFS_NAME, MODE_PRIVATE);
        // Returns 0 when no user id has been saved; sendNotification treats 0 as signed out.
        return preferences.getInt("USERID",0);
    }

    private void sendNotification(String title, String body, String icon) {

        // The timestamp is the notification tag, so every message gets its own notification and
        // never replaces an earlier one. All messages share one channel.
        String NOTIFICATION_TAG = System.currentTimeMillis()+"";
        String CHANNEL_ID = "messages";

        Bitmap bitmap = null;
        try {
            // A null or malformed icon makes this constructor throw MalformedURLException, which
            // is an IOException, so the catch below leaves bitmap null. The download blocks, which
            // the service allows because onMessageReceived runs off the main thread.
            URL url = new URL(icon);

            bitmap = BitmapFactory.decodeStream(url.openConnection().getInputStream());

        } catch (IOException e) {
            System.out.println(e.getMessage());
        }

        // Users who are not signed in are sent to the sign-in screen
        Class activityClass = MainActivity.class;
        if (getUSERID()==0)
            activityClass = SignInActivity.class;

        Intent intent = new Intent(this, activityClass);
        // The user id is read again here and sent as a string, so a signed-out user gets "0".
        intent.putExtra("userID", getUSERID() + "");
        intent.putExtra("title",title);
        intent.putExtra("body",body);
        intent.putExtra("notifications",true);
        // If the target activity is already in the task, the activities above it are closed and it
        // is brought forward.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
        stackBuilder.addNextIntent(intent);
        // Request code 0 with FLAG_UPDATE_CURRENT makes every notification share one
        // PendingIntent, whose extras are replaced by the latest message's title and body.
        final PendingIntent notificationPendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        Bitmap largeIcon = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher);
        NotificationCompat.BigPictureStyle bigPicture = new NotificationCompat.BigPictureStyle()
                .bigPicture(bitmap)
                .setBigContentTitle(title)
                .setSummaryText(body);

        bigPicture.setSummaryText(body);

        NotificationCompat.BigTextStyle bigText = new NotificationCompat.BigTextStyle();
        bigText.bigText(body);
        bigText.setBigContentTitle(title);

        NotificationCompat.Builder mNotificationBuilder =
                new NotificationCompat.Builder(this, CHANNEL_ID)
                        .setSmallIcon(R.mipmap.ic_launcher)
                        .setDefaults(Notification.DEFAULT_ALL)
                        .setLargeIcon(largeIcon)
                        .setContentTitle(title)
                        .setContentText(body)
                        .setAutoCancel(true)
                        .setPriority(NotificationCompat.PRIORITY_HIGH)
                        .setContentIntent(notificationPendingIntent);

        // The picture style is used only when an icon URL was given; otherwise the whole body is
        // shown as expandable text.
        if (icon != null && !icon.equalsIgnoreCase(""))
            mNotificationBuilder.setStyle(bigPicture);
        else
            mNotificationBuilder.setStyle(bigText);

        NotificationManager mNotificationManager =
                (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        // If, android version is greater than or equal to Android Oreo
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {

            // From Oreo on, the notification is shown only if a channel with the builder's id
            // exists. Creating it again with the same id and name changes nothing.
            NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ID, "Notifications", NotificationManager.IMPORTANCE_HIGH);
            mNotificationManager.createNotificationChannel(notificationChannel);
        }
        // The id stays 0 and the millisecond tag is what keeps notifications apart, so two
        // messages in the same millisecond would share one notification.
        mNotificationManager.notify(NOTIFICATION_TAG, 0, mNotificationBuilder.build());

    }

}
