/*
 * Receives Firebase Cloud Messaging messages and turns each data message into a stored inbox row
 * and a system notification. onMessageReceived reads the payload fields and saves the message
 * through DatabaseHelper. It copies the message into static SessionMgr fields, and for inbox items
 * also into SessionManager. It then picks the activity a tap should open from kdtrans and the
 * link. On Android N and later notiforeoUP posts the message inside a group with a summary that
 * counts SessionMgr.messagecount; on older versions notiforeoBellow posts a plain notification
 * with a pending intent built beforehand. A notification payload and a new token are only logged.
 */
package cny.sency.com.senayancity.handler;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TaskStackBuilder;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import cny.sency.com.senayancity.Activity.ChatActivity;
import cny.sency.com.senayancity.Activity.Home;
import cny.sency.com.senayancity.DatabaseHelper;
import cny.sency.com.senayancity.InboxDetail_activity;
import cny.sency.com.senayancity.R;
import cny.sency.com.senayancity.SessionManager;
import cny.sency.com.senayancity.SessionMgr;
import cny.sency.com.senayancity.TNC;

import com.android.volley.VolleyLog;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;
import java.util.Random;

public class NotificationService extends FirebaseMessagingService {
    /**
     * Rebuilt on every data message in onMessageReceived.
     */
    private DatabaseHelper databaseHelper;
    /**
     * Assigned only for kdtrans "3" messages, just before the inbox fields are written to it.
     */
    public SessionManager sesi;

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        // Only data messages are processed; a message that carries only a notification payload
        // falls through to the log below.
        if (remoteMessage.getData().size() > 0) {
            Log.d(VolleyLog.TAG, "Message data payload: " + remoteMessage.getData());
            Map<String, String> dataMap = remoteMessage.getData();

            String title=remoteMessage.getData().get("title");
            String message=remoteMessage.getData().get("body");
            String click=dataMap.get("click_action");
            String idtrans=dataMap.get("idtrans");
            String regid=dataMap.get("userid");
            String img=dataMap.get("image");
            String nama=dataMap.get("nama");
            String kdtransaksi=dataMap.get("kdtrans");
            // A message without a link is stored and shown as one with an empty link.
            String link=dataMap.get("link") != null ? dataMap.get("link") : "";
            String waktu=dataMap.get("waktu");

            databaseHelper = new DatabaseHelper(this);
            // addInbox runs only when Countinbox returns false for this idtrans, so whether a row
            // is written depends on what the database already holds.
            if (!databaseHelper.Countinbox(idtrans)){
                databaseHelper.addInbox(idtrans,title,message,img,nama,link,waktu);
            }

            // SessionMgr.urladdress is the value the kdtrans "3" branch tests, and it is never
            // null because link was defaulted to empty above.
            SessionMgr.idtrans=idtrans;
            SessionMgr.title=title;
            SessionMgr.message=message;
            SessionMgr.imageurl=img;
            SessionMgr.urladdress=link;
            // Serves as the request code of the pre-N pending intent and as the id notiforeoBellow
            // posts under; see generateRandom for its range.
            int mNotificationId = generateRandom();
            Intent notif_intent2 = new Intent(this, Home.class);
            Intent notif_intent = new Intent(this, InboxDetail_activity.class);
            Intent notif_intent_url = new Intent(this, TNC.class);
            Intent notif_intent_c = new Intent(this, ChatActivity.class);
            // pIntent is read only by notiforeoBellow, which runs below N, where SDK_INT is always
            // below S, so there the FLAG_ONE_SHOT branches are the ones that take effect.
            PendingIntent pIntent = null;
            notif_intent2.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            SessionMgr.notifisopen = false;


            // A kdtrans of "3" is an inbox item: it opens InboxDetail_activity when it has no
            // link, or TNC when it has one. Any other value, or none, opens ChatActivity.
            if ("3".equals(kdtransaksi)) {
                 if (SessionMgr.urladdress.equals("")) {

                     sesi = new SessionManager(getApplicationContext());
                     sesi.setinbox(title, message, img, link,idtrans);
                     if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                         pIntent = PendingIntent.getActivity(this, mNotificationId, notif_intent, PendingIntent.FLAG_MUTABLE);
                     } else {
                         pIntent = PendingIntent.getActivity(this, mNotificationId, notif_intent, PendingIntent.FLAG_ONE_SHOT);
                     }
                } else {
                     sesi = new SessionManager(getApplicationContext());
                     // Only the linked case records the page name "Notification" before saving the
                     // inbox fields.
                     sesi.setPage("Notification");
                          sesi.setinbox(title,message,img,link,idtrans);
                     if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                         pIntent = PendingIntent.getActivity(this, mNotificationId, notif_intent_url, PendingIntent.FLAG_MUTABLE);
                     } else {
                         pIntent = PendingIntent.getActivity(this, mNotificationId, notif_intent_url, PendingIntent.FLAG_ONE_SHOT);
                     }
                     // notif_intent is reassigned because the N-and-later path builds its own
                     // pending intent from notif_intent, and it must open the same activity as
                     // pIntent.
                     notif_intent = notif_intent_url;
                }
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    pIntent = PendingIntent.getActivity(this, mNotificationId, notif_intent_c, PendingIntent.FLAG_MUTABLE);
                } else {
                    pIntent = PendingIntent.getActivity(this, mNotificationId, notif_intent_c, PendingIntent.FLAG_ONE_SHOT);
                }
                // Same reassignment for the chat target, so both paths open ChatActivity.
                notif_intent = notif_intent_c;
            }

            // Incremented before either path runs, so the count includes this message; notiforeoUP
            // uses the new value as this notification's id and in the summary text.
            SessionMgr.messagecount = SessionMgr.messagecount+1;
            // The split is at N, not O; the channel that O and later require is created inside
            // notiforeoUP.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                notiforeoUP(this, title, message, notif_intent);
            } else {
                notiforeoBellow(title, message, pIntent, notif_intent, mNotificationId);
            }






        }

        // Check if message contains a notification payload.
        if (remoteMessage.getNotification() != null) {
            Log.d(VolleyLog.TAG, "Message Notification Body: " + remoteMessage.getNotification().getBody());
        }
    }


    /**
     * Returns a value from 1000 to 9998: nextInt(8999) yields 0 to 8998, and adding 1000 shifts
     * the range. Two messages can draw the same value, in which case the later notiforeoBellow
     * notification replaces the earlier one.
     */
    public int generateRandom(){
        Random random = new Random();
        return random.nextInt(9999 - 1000) + 1000;
    }
    /**
     * Posts the message as a child of the group "cny.sency.com.senayancity" plus a group summary.
     * On O and later the "sc-01" channel is created with high importance first; calling
     * createNotificationChannel again for an existing channel id leaves it unchanged, so repeating
     * this for every message has no further effect.
     */
    public void notiforeoUP(Context context, String judul, String pesan, Intent intent) {
        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            int importance = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel notificationChannel = new NotificationChannel("sc-01", "Senayan City", importance);
            notificationManager.createNotificationChannel(notificationChannel);
        }
        Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context, "sc-01")
                .setSmallIcon(getNotificationIcon())
                .setBadgeIconType(NotificationCompat.BADGE_ICON_SMALL)
                .setContentTitle(judul)
                .setContentText(pesan)
                .setAutoCancel(true)
                .setSound(soundUri)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(pesan).setBigContentTitle(judul))
        .setGroup("cny.sency.com.senayancity");
        // The summary always uses id 0, so each message replaces the previous summary; with
        // messagecount at 3 its text reads "3 messages".
        Notification newMessageNotification = new NotificationCompat.Builder(context, "sc-01")
                .setSmallIcon(getNotificationIcon())
                .setStyle(new NotificationCompat.InboxStyle()
                        .setSummaryText(SessionMgr.messagecount+" messages")    )
                .setGroup("cny.sency.com.senayancity")
                .setGroupAlertBehavior(NotificationCompat.GROUP_ALERT_ALL)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setGroupSummary(true)
                .setAutoCancel(true)
                .build();

        // Wraps the target intent in a task stack for the content intent
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
        stackBuilder.addNextIntent(intent);

        // Request code 0 is the same for every message, so pending intents for the same target
        // activity match and are shared; below S, FLAG_UPDATE_CURRENT updates the shared one
        // rather than creating a new one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            mBuilder.setContentIntent(stackBuilder.getPendingIntent( 0,  PendingIntent.FLAG_MUTABLE));

        } else {
            mBuilder.setContentIntent(stackBuilder.getPendingIntent( 0,  PendingIntent.FLAG_UPDATE_CURRENT));
        }


        NotificationManagerCompat notificationManagers = NotificationManagerCompat.from(this);


        // Each child uses messagecount as its id, so successive messages get different ids and
        // stay listed separately inside the group.
        notificationManagers.notify(SessionMgr.messagecount, mBuilder.build());
        notificationManagers.notify(0, newMessageNotification);
    }

    /**
     * Pre-N path: builds a platform notification without a channel or group, with the default
     * notification sound, cancel on tap and the pending intent prepared in onMessageReceived. It
     * is posted under the random id, so separate messages normally show as separate notifications.
     */
    public void notiforeoBellow(String judul, String pesan, PendingIntent intent, Intent intent2, int notificationId) {
        Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        Notification.Builder notificationBuilder = new Notification.Builder(this);

        notificationBuilder.setContentTitle(judul);
        notificationBuilder.setContentText(pesan);

        if (pesan.length() == 10) {
            notificationBuilder.setSmallIcon(R.mipmap.ic_launcher);
        } else {
            notificationBuilder.setSmallIcon(R.mipmap.ic_launcher);
        }
        notificationBuilder.setSound(soundUri);
        notificationBuilder.setAutoCancel(true);
        notificationBuilder.setContentIntent(intent);

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(notificationId, notificationBuilder.build());
    }

    private NotificationManager notifManager;

    private NotificationChannel mChannel;

    public static final String NOTIF_CHANNEL_ID = "my_channel_01";


    /**
     * Lollipop and later get the white drawable, older versions the launcher mipmap; the only
     * caller, notiforeoUP, runs from N up, so there it always receives the white drawable.
     */
    private int getNotificationIcon() {
        boolean useWhiteIcon = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP);
        return useWhiteIcon ? R.drawable.ic_whiterev : R.mipmap.ic_launcher;
    }
    /**
     * Only logs the refreshed registration token; nothing here stores it or sends it anywhere.
     */
    @Override
    public void onNewToken(String s) {
        super.onNewToken(s);
        Log.e("TOKEN",s);
    }

}
