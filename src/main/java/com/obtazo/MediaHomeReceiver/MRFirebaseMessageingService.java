/*
 * Turns each incoming push message into a system notification. onMessageReceived parses the JSON
 * carried under the "message" data key. It prefers the entry for the device language inside the
 * "Languages" object and fills any remaining blanks from top-level fields, then passes the result
 * to sendNotification. sendNotification builds the tap action through getIntent, can download a
 * large icon with getImage and readStream, and posts the notification with an id taken from a
 * static counter that is shared by every instance of the service.
 */
package com.obtazo.MediaHomeReceiver;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

public class MRFirebaseMessageingService extends FirebaseMessagingService {
    private static final String TAG = "MRFirebaseMsgService";

    public static final String Key_FCM_Message = "message";

    public static final String Key_Title = "Title";
    public static final String Key_Message = "Message";
    public static final String Key_Url = "Url";
    public static final String Key_Translation = "Languages";
    public static final String Key_IntentType = "IntentType";
    public static final String Key_IntentParameter = "IntentData";
    public static final String Key_LargeIcon = "LargeIcon";

    /**
     * Codes matched against the payload's IntentType value; any other value, including an empty
     * one, opens MessageActivity with the title and text.
     */
    private static final String IntentType_OpenBrowse = "1";
    private static final String IntentType_OpenPlayStore = "2";
    private static final String IntentType_OpenOtherApp = "3";
    private static final String IntentType_OpenWebView = "4";

    // Static, so the count goes on when the service is created again for a later message.
    private static int index = 0;

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        String title = "";
        String content = "";
        String intentType = "";
        String intentData = "";
        String largeIcon = "";

        // A two-letter code such as "en"; it is uppercased below, so the translation is looked up
        // under the key "EN".
        String currentLanguage = getResources().getConfiguration().locale.getLanguage();

        JSONObject contentJson = getFcmContentAsJson(remoteMessage);
        if (contentJson == null){
            return ;
        }

        // Message is required inside the language entry: if it is missing, the outer catch skips
        // the whole entry. Title and Url share one try, so a missing Title also leaves Url unread,
        // and both fall back to the top-level keys below.
        if (contentJson.has(Key_Translation)) {
            try {
                JSONObject contentObj = contentJson.getJSONObject(Key_Translation).getJSONObject(currentLanguage.toUpperCase());
                if (contentObj != null) {
                    content = contentObj.get(Key_Message).toString();
                    try {
                        title = contentObj.get(Key_Title).toString();
                        intentData = contentObj.get(Key_Url).toString();
                    } catch (Exception e) {
                    }
                }
            } catch (Exception e) {
            }
        }

        // All of these reads share one try. If there is no translated message and no top-level
        // Message, getString throws, so Title, IntentData and LargeIcon are not read, and the
        // notification is still sent with whatever values were set so far.
        try {
            if (contentJson.has(Key_IntentType)) {
                intentType = contentJson.getString(Key_IntentType);
            }
            if (content == null || content.equals("")) {
                content = contentJson.getString(Key_Message);
            }
            // Translated values take precedence; top-level keys only fill fields that are still
            // empty.
            if (title.equals("") && contentJson.has(Key_Title)) {
                title = contentJson.getString(Key_Title);
            }
            if (intentData.equals("") && contentJson.has(Key_IntentParameter)) {
                intentData = contentJson.getString(Key_IntentParameter);
            }
            if (contentJson.has(Key_LargeIcon)) {
                largeIcon = contentJson.getString(Key_LargeIcon);
            }
        } catch (Exception e) {
        }

        Log.d(TAG, "onMessageReceived intentType = " + intentType
                + "; intentParameter = " + intentData
                + "; title = " + title
                + "; message = " + content
                + "; current language = " + currentLanguage);

        sendNotification(intentType, intentData, title, content, largeIcon);
    }

    /**
     * Returns null when the data key is absent, empty or not valid JSON, and onMessageReceived
     * then drops the message.
     */
    private JSONObject getFcmContentAsJson(RemoteMessage remoteMessage) {
        String message = remoteMessage.getData().get(Key_FCM_Message);
        if (message == null || message.length() == 0){
            return null;
        }

        JSONObject obj = null;
        try {
            obj = new JSONObject(message);
        }
        catch(Exception e){
        }

        return obj;
    }


    private Intent getIntent(String intentType, String intentParameter, String title, String message) {

        Intent intent = null;
        if (IntentType_OpenBrowse.equalsIgnoreCase(intentType)){
            if (!intentParameter.startsWith("http://") && !intentParameter.startsWith("https://")){
                intentParameter = "http://" + intentParameter;
            }
            intent = new Intent(Intent.ACTION_VIEW,  Uri.parse(intentParameter));
        } else if (IntentType_OpenPlayStore.equalsIgnoreCase(intentType)){
            intent = new Intent(Intent.ACTION_VIEW,  Uri.parse("market://details?id=" + intentParameter));
        } else if (IntentType_OpenOtherApp.equalsIgnoreCase(intentType)){
            PackageManager packageManager = getPackageManager();
            try {
                intent = packageManager.getLaunchIntentForPackage(intentParameter);
            } catch (Exception e) {
            }
        } else if (IntentType_OpenWebView.equalsIgnoreCase(intentType)){
            if (!intentParameter.startsWith("http://") && !intentParameter.startsWith("https://")){
                intentParameter = "http://" + intentParameter;
            }
            intent = new Intent(this, WebActivity.class);
            intent.putExtra("KEY_NOTIFICATION_URL", intentParameter);
        } else {
            intent = new Intent(this, MessageActivity.class);
            intent.putExtra("KEY_NOTIFICATION_TITLE", title);
            intent.putExtra("KEY_NOTIFICATION_MESSAGE", message);
        }

        return intent;
    }

    /**
     * Create and show a simple notification containing the received FCM message.
     */
    private void sendNotification(String intentType, String intentParameter, String title, String messageBody, String largeIconUrl) {
        Intent intent = getIntent(intentType, intentParameter, title, messageBody);
        // If an app-launch message names a package that cannot be launched, the user is sent to
        // the market details page for the same package id instead.
        if (intent == null && IntentType_OpenOtherApp.equals(intentType)){
            intent = getIntent(IntentType_OpenPlayStore, intentParameter, title, messageBody);
        }

        if (intent != null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // index + 1 is the id that the notify call below will use next, except at the wrap,
            // where that id becomes 0. A distinct request code keeps each notification's
            // PendingIntent, with its own extras, from being reused. FLAG_ONE_SHOT lets it fire
            // only once.
            PendingIntent pendingIntent = PendingIntent.getActivity(this, index + 1 /* Request code: one per notification id below */, intent,
                    PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);

            Bitmap bLargeIcon = null;
            // The download runs on the thread that delivers the message. A failure, a non-200
            // response or bytes that cannot be decoded leave bLargeIcon null, so the app icon
            // below is used instead.
            if (largeIconUrl != null && largeIconUrl.length() > 0){
                try {
                    byte[] imgBytes = getImage(largeIconUrl);
                    if (imgBytes != null){
                        bLargeIcon = BitmapFactory.decodeByteArray(imgBytes, 0, imgBytes.length);
                    }
                } catch (Exception e){
                }
            }

            if (bLargeIcon == null){
                bLargeIcon = BitmapFactory.decodeResource(getApplicationContext().getResources(), R.drawable.icon_receiver);
            }

            // An empty title falls back to the app name so the notification never shows a blank
            // heading.
            if (title == null || title.length() <= 0){
                title = getString(R.string.app_name);
            }

            Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            NotificationCompat.Builder notificationBuilder =
                    new NotificationCompat.Builder(this)
                            .setSmallIcon(R.drawable.notification_stream)
                            .setLargeIcon(bLargeIcon)
                            .setContentTitle(title)
                            .setContentText(messageBody)
                            .setAutoCancel(true)
                            .setSound(defaultSoundUri)
                            .setContentIntent(pendingIntent);

            NotificationManager notificationManager =
                    (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

            // Increments the shared counter and wraps it at 10000, so ids run 1 to 9999 and then
            // 0. A notification that gets an id already on screen replaces that one.
            notificationManager.notify(index = (index + 1) % 10000, notificationBuilder.build());
        }
    }

    /**
     * Sends a GET with a 6-second read timeout and returns null for any status other than 200. The
     * connection is disconnected in finally, even when reading throws.
     */
    public static  byte[] getImage(String path) throws Exception{
        URL url = new URL(path);
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        try {
            conn.setRequestMethod("GET");
            conn.setReadTimeout(6 * 1000);//因为要从服务器获取流数据，所以也要设置超时
            int code = conn.getResponseCode();
            if(code==200){
                //使用封装好的方法，从输入流中得到字节数组
                InputStream inputStream = conn.getInputStream();
                byte[] data = readStream(inputStream);
                inputStream.close();
                return data;
            } else {
                return null;
            }
        } finally {
            conn.disconnect();
        }
    }

    /**
     * Copies the stream in 1 KB chunks until read returns -1, and closes inputStream itself, so
     * the close in getImage is a second close of the same stream.
     */
    public static byte[] readStream(InputStream inputStream) throws Exception{
        ByteArrayOutputStream bout = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int len = 0;//代表每次读取多少个字节
        while ((len = inputStream.read(buffer)) != -1){
            bout.write(buffer, 0, len);//把数组数据写到输出流当中
        }
        bout.close();
        inputStream.close();
        return bout.toByteArray();
    }
}
