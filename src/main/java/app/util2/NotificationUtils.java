/*
 * Builds, shows and routes notifications whose payloads are kept as JSON strings in the
 * XmwNotificationsPref preferences file. storeNotification saves a payload under its key and keeps
 * a count in XmwNotificationsCountPref. getNotificationIntent and getChatIntent later read a
 * payload back by the same key and turn it into the Intent to open. showNotification wraps such an
 * Intent in a PendingIntent and posts it, unless the showNotification flag in XmwNotificationsPref
 * is false.
 */
package app.util2;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Icon;
import android.os.Vibrator;
import android.util.Log;

import com.norbetix.polycab.employee.activities.SplashActivity;
import com.norbetix.xmw.app.AppController;
import com.norbetix.xmw.viewDraw.NotificationMessageScreen;
import com.polycab.employee.R;

import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class NotificationUtils {
    static String TAG = "N_HandlingUtils";

    public static void showNotification(Context context, Intent notificationIntent, String notificationTitle, String notificationMessage, int notificationid) {
        // A missing flag defaults to true, so notifications are posted until something stores
        // false under showNotification.
        SharedPreferences prefs = context.getSharedPreferences("XmwNotificationsPref", Context.MODE_PRIVATE);
        boolean showNotification = prefs.getBoolean("showNotification", true);
        if (!showNotification) {
            return;
        }
        Log.e(TAG,"generateNotification1111111111111............");

        Vibrator v = (Vibrator) context.getSystemService(context.VIBRATOR_SERVICE);
        v.vibrate(300);
        NotificationManager nm = (NotificationManager) context.getSystemService(context.NOTIFICATION_SERVICE);

        // The notification id is also the PendingIntent request code, so each id gets its own
        // PendingIntent. Two posts with the same id and an equal Intent reuse the existing one.
        PendingIntent intent = PendingIntent.getActivity(context, notificationid,
                notificationIntent, 0);

        Notification.Builder ntBuild = new Notification.Builder(context);

        ntBuild.setAutoCancel(false);
        ntBuild.setContentTitle(notificationTitle);
        ntBuild.setContentText(notificationMessage);
        ntBuild.setSmallIcon(R.drawable.ic_stat_mini_logo);

        ntBuild.setLargeIcon(Icon.createWithResource(context, R.drawable.app_icon));

        ntBuild.setContentIntent(intent);
        ntBuild.setOngoing(false);
        ntBuild.setNumber(0x1234);
        // Android 8.0 and later drop notifications that have no channel, so the channel is
        // created, or updated when the id already exists, before its id is set on the builder. Its
        // name and description come from this notification's title and message.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            String CHANNEL_ID = context.getString(R.string.default_notification_channel_id);// The id of the channel.
            CharSequence name = notificationTitle;// The user-visible name of the channel.
            String description = notificationMessage;// The user-visible description of the channel.
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ID, name, importance);

            // Configure the notification channel.
            notificationChannel.setDescription(description);
            nm.createNotificationChannel(notificationChannel);
            ntBuild.setChannelId(CHANNEL_ID);
        }
        ntBuild.build();
        Notification notification = ntBuild.getNotification();
        // FLAG_AUTO_CANCEL is added to the built notification, so tapping it dismisses it even
        // though the builder was given setAutoCancel(false).
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        nm.notify(notificationid, notification);
        Log.e("NotificationHandlingUtils","generateNotification2222222............");

    }

    public static Intent getNotificationIntent(Context context,String key) {
        Intent notificationIntent = null;
        Log.e(TAG,"handleNotification111111......");
        SharedPreferences prefs = context.getSharedPreferences("XmwNotificationsPref", Context.MODE_PRIVATE);
        // An absent key yields an empty string, which the JSONObject constructor rejects, so that
        // case lands in the JSONException branch below.
        String notificationExtra = prefs.getString(key, "");
        try {
            JSONObject jsonObject_ntfy = new JSONObject(notificationExtra);
            String operationId = jsonObject_ntfy.getString("OPERATION");

            // Only operation 8 gets the splash screen intent with chat extras; any other operation
            // that parses falls through and returns null.
            if (operationId.equals("8")) {
                notificationIntent = new Intent(AppController.getAppContext(),SplashActivity.class);
                notificationIntent.putExtra("OPEN_FROM","NotificationHandlingUtils");
                notificationIntent.putExtra("OPEN","Chat Screen");
                Log.e(TAG,"handleNotification222222......");

                return notificationIntent;
            }
        } catch (JSONException e) {
            notificationIntent = new Intent(context,NotificationMessageScreen.class);
            notificationIntent.putExtra("json",notificationExtra);
            notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            return notificationIntent;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static Intent getChatIntent(Context context,String key,JSONObject jsonObject_msg){
        Intent notificationIntent = null;
        int chatThreadId = 0;
        SharedPreferences prefs = context.getSharedPreferences("XmwNotificationsPref", Context.MODE_PRIVATE);
        String notificationExtra = prefs.getString(key,"");
        try {
            JSONObject jsonObject_ntfy = new JSONObject(notificationExtra);
            String operationId = jsonObject_ntfy.getString("OPERATION");

            // For operation 8 the thread id depends on NOTIFY_CALLNAME. NEW_MESSAGE reads
            // NOTIFY_MESSAGE_KEY.chatThread, CHAT_THREAD_STATUS_UPDATE uses 0, and any other name
            // reads NOTIFY_MESSAGE_KEY.message.chatThread. Other operations return null.
            if (operationId.equals("8")) {
                notificationIntent = new Intent(AppController.getAppContext(),SplashActivity.class);
                notificationIntent.putExtra("OPEN_FROM","NotificationHandlingUtils");
                notificationIntent.putExtra("OPEN","Chat Screen");
                    if (jsonObject_ntfy.getString("NOTIFY_CALLNAME").equals("NEW_MESSAGE")) {
                        chatThreadId = jsonObject_ntfy.getJSONObject("NOTIFY_MESSAGE_KEY").getInt("chatThread");
                    } else if (jsonObject_ntfy.getString("NOTIFY_CALLNAME").equals("CHAT_THREAD_STATUS_UPDATE")) {
                        chatThreadId = 0;
                        notificationIntent.putExtra("CHAT_THREAD_ID",chatThreadId);
                        return notificationIntent;
                    } else {
                        chatThreadId = jsonObject_ntfy.getJSONObject("NOTIFY_MESSAGE_KEY").getJSONObject("message").getInt("chatThread");
                    }
                notificationIntent.putExtra("CHAT_THREAD_ID",chatThreadId);
                return notificationIntent;
            }
        } catch (JSONException e) {
            notificationIntent = new Intent(AppController.getAppContext(),SplashActivity.class);
            notificationIntent.putExtra("OPEN_FROM","NotificationHandlingUtils");
            notificationIntent.putExtra("OPEN","Chat Screen");
            notificationIntent.putExtra("CHAT_THREAD_ID",chatThreadId);
            return notificationIntent;
        }

        catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static void storeNotification(Context context,String value,String key) {
        SharedPreferences prefs = context.getSharedPreferences("XmwNotificationsPref", Context.MODE_PRIVATE);
        SharedPreferences.Editor e = prefs.edit();
        e.putString(key, value);
        e.commit();

        SharedPreferences prefsC = context.getSharedPreferences("XmwNotificationsCountPref", Context.MODE_PRIVATE);
        SharedPreferences.Editor ec = prefsC.edit();
        ec.putBoolean(key, true);
        ec.commit();

        // Counts the keys present in both files. Example: payload keys a, b and c with count-file
        // keys a, c and count give 2, since only a and c appear in both.
        Map<String, ?> allExisting = prefs.getAll();
        Set<String> allDismissed = allExisting.keySet();
        Map<String, ?> allEntries = prefsC.getAll();
        Set<String> activeKeysTemp = allEntries.keySet();
        int count = 0;
        for (String aActive : allDismissed) {
            if (activeKeysTemp.contains(aActive)) {
                count++;
            }
        }
        // The count goes through the same editor after its first commit, so the second commit is
        // what saves it.
        ec.putInt("count", count);
        ec.commit();
        System.out.println("Notification Count:"+count);
    }
}
