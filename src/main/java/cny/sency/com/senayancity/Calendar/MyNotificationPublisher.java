/*
 * Turns a broadcast carrying "title" and "body" extras into a system notification that opens the
 * Voucher screen when tapped. onReceive builds the tap intent and a random id, then takes one of
 * two paths by platform level. From Android N, notiforeoUP posts through NotificationCompat on the
 * "sc-01" channel with its own back-stack PendingIntent. Below N, notiforeoBellow posts a plain
 * Notification using the PendingIntent and id made in onReceive.
 */
package cny.sency.com.senayancity.Calendar;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TaskStackBuilder;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import cny.sency.com.senayancity.Activity.Voucher;
import cny.sency.com.senayancity.R;

import java.util.Random;

public class MyNotificationPublisher extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // getExtras returns null when the intent has no extras, so senders must attach them; a
        // missing key gives a null title or body.
        String title = intent.getExtras().getString("title");
        String body = intent.getExtras().getString("body");
        // The id doubles as the PendingIntent request code, so PendingIntents from different
        // broadcasts usually differ instead of replacing one another.
        int notiid = generateRandom();

        Intent voucherIntent = new Intent(context, Voucher.class);
        voucherIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        PendingIntent pendingNotificationIntent;
        // A mutability flag must be given when creating a PendingIntent from this level on; below
        // it, 0 keeps the default behavior.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            // api level 31 and above
            pendingNotificationIntent = PendingIntent.getActivity(context, notiid,
                voucherIntent, PendingIntent.FLAG_MUTABLE);
        } else {
            // below api level 31
            pendingNotificationIntent = PendingIntent.getActivity(context, notiid,
                voucherIntent, 0);
        }


        if(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            notiforeoUP(context,title,body,voucherIntent);
        } else {
            notiforeoBellow(context,title,body,pendingNotificationIntent,voucherIntent,notiid);
        }

    }

    /**
     * nextInt(8999) yields 0 to 8998, so results run from 1000 to 9998; two calls can return the
     * same number.
     */
    public int generateRandom() {
        Random random = new Random();
        return random.nextInt(9999 - 1000) + 1000;
    }

    public void notiforeoUP(Context context, String title, String textbody, Intent intentVoucher) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            // Creating the channel on every notification is allowed: an id that already exists is
            // not recreated, and the importance the user set for it is kept.
            NotificationChannel channel = new NotificationChannel("sc-01",
                "Senayan City",NotificationManager.IMPORTANCE_HIGH);
            notificationManager.createNotificationChannel(channel);
        }
        Uri uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder myNotify = new NotificationCompat.Builder(context,"sc-01")
            .setSmallIcon(this.getNotificationIcon())
            .setBadgeIconType(NotificationCompat.BADGE_ICON_SMALL)
            .setContentTitle(title)
            .setContentText(textbody)
            .setAutoCancel(true)
            .setSound(uri)
            .setStyle(new NotificationCompat.BigTextStyle().bigText(textbody).setBigContentTitle(title))
            .setGroup("cny.sency.com.senayancity");
        TaskStackBuilder stackBuilderDetail = TaskStackBuilder.create(context);
        stackBuilderDetail.addNextIntent(intentVoucher);
        PendingIntent pendingIntentDetail = null;
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.S) {
            // Every notification posted here uses request code 0, so the same PendingIntent is
            // reused; below S, FLAG_UPDATE_CURRENT refreshes its intent in place.
            pendingIntentDetail = stackBuilderDetail.getPendingIntent(0,
                PendingIntent.FLAG_MUTABLE);
        }else{
            pendingIntentDetail = stackBuilderDetail.getPendingIntent(0,
                PendingIntent.FLAG_UPDATE_CURRENT);
        }
        myNotify.setContentIntent(pendingIntentDetail);
        NotificationManagerCompat notificationManagerCompat = NotificationManagerCompat.from(context);
        // Each reminder takes a random id, as below N, so a new reminder stacks with those shown.
        notificationManagerCompat.notify(generateRandom(),myNotify.build());
    }

    public void notiforeoBellow(Context context, String title, String textbody, PendingIntent pendingIntent, Intent intentloc, int notiid) {
        Uri uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        Notification.Builder builder = new Notification.Builder(context);
        builder.setContentTitle(title);
        builder.setContentText(textbody);

        // The small icon is set only for a non-null body, and both switch arms pick the launcher
        // icon.
        if (textbody != null) {
            switch (textbody.length()){
                case 10:
                    builder.setSmallIcon(R.mipmap.ic_launcher);
                    break;
                default:
                    builder.setSmallIcon(R.mipmap.ic_launcher);
            }
        }
        builder.setSound(uri);
        builder.setAutoCancel(true);

        builder.setContentIntent(pendingIntent);

        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.notify(notiid, builder.build());
    }

    private int getNotificationIcon() {
        // From Lollipop on, the white icon is used; earlier levels get the launcher icon.
        boolean useWhiteIcon = (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP);
        return useWhiteIcon ? R.drawable.ic_whiterev : R.mipmap.ic_launcher;
    }

}
