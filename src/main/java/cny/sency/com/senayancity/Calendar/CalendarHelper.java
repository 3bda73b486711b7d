/*
 * Writes events into the device calendar through the CalendarContract provider and follows each
 * with a one-minute alert reminder tied to the new event's ID. Both methods build event values for
 * calendar ID 1, insert them, return if the insert gives null, and otherwise parse the event ID
 * from the last segment of the returned URI for the reminder row. The first method uses a fixed
 * event date and a whole-day window on the day before it; the second spans from now to the start
 * of a given day.
 */
package cny.sency.com.senayancity.Calendar;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.provider.CalendarContract;
import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class CalendarHelper {
    /**
     * Takes a hard-coded start date, steps back one day, and makes an event covering that day from
     * its first to its last second. If a parse fails, the exception is printed and the defaults
     * remain: the current time for cal, 0 for the start and end millis.
     */
    public static void showReminderOneDayBeforeEvent(Context cont) {

        Calendar cal = Calendar.getInstance();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MM/dd/yyyy");
        try {
            cal.setTime(simpleDateFormat.parse("11/13/2013"));//event start date
            // Calendar.add rolls month and year as needed, so the first of a month becomes the
            // last day of the previous month.
            cal.add(Calendar.DATE, -1);
        } catch (Exception e) {
            e.printStackTrace();
        }

        String beforeEventDate = simpleDateFormat.format(cal.getTime());
        Log.e("Day before event start", beforeEventDate);

        // calculate milliseconds
        String startDate= beforeEventDate+" 00:00:00";
        String endDate= beforeEventDate+" 23:59:59";
        long startMillis = 0;
        long endMillis = 0;
        try {
            simpleDateFormat = new SimpleDateFormat("MM/dd/yyyy hh:mm:ss");
            Date date = simpleDateFormat.parse(startDate);
            Date endDateTime = simpleDateFormat.parse(endDate);
            startMillis = date.getTime();
            endMillis = endDateTime.getTime();
            Log.e("StartDate",  startMillis+" "+startDate);
            Log.e("EndDate", endMillis+" "+endDate);

        } catch (Exception e) {
            e.printStackTrace();
        }


        ContentResolver cr = cont.getContentResolver();
        ContentValues values = new ContentValues();
        values.put(CalendarContract.Events.CALENDAR_ID, 1);
        values.put(CalendarContract.Events.DTSTART, startMillis);
        values.put(CalendarContract.Events.DTEND, endMillis);
        values.put(CalendarContract.Events.TITLE, "Ready Android");
        values.put(CalendarContract.Events.DESCRIPTION, "Always happy to help u :)");
        values.put(CalendarContract.Events.EVENT_LOCATION, "Taj Mahal, Agra, Uttar Pradesh 282001");
        values.put(CalendarContract.Events.EVENT_TIMEZONE, TimeZone.getDefault().getID());
        // COUNT=1 limits the rule to a single occurrence.
        values.put(CalendarContract.Events.RRULE, "FREQ=HOURLY;COUNT=1");
        values.put(CalendarContract.Events.HAS_ALARM, 1);
        Uri uri = null;

        // FROYO and later use the com.android.calendar authority; earlier versions use the bare
        // calendar authority.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
            uri = cr.insert(Uri.parse("content://com.android.calendar/events"), values);

        } else {
            uri = cr.insert(Uri.parse("content://calendar/events"), values);
        }
        if (uri == null) {
            return;
        }
        Log.e("EventTest", uri.toString());

        try {
            // Insert returns the new row's URI ending in its ID, so a URI ending in /events/42
            // gives 42.
            long eventID = Long.parseLong(uri.getLastPathSegment());
            ContentValues reminders = new ContentValues();
            reminders.put(CalendarContract.Reminders.EVENT_ID, eventID);
            reminders.put(CalendarContract.Reminders.METHOD, CalendarContract.Reminders.METHOD_ALERT);
            // The alert fires 1 minute before DTSTART.
            reminders.put(CalendarContract.Reminders.MINUTES, 1);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                uri = Uri.parse("content://com.android.calendar/reminders");
            } else {
                uri = Uri.parse("content://calendar/reminders");
            }
            uri = cont.getContentResolver().insert(uri, reminders);
            Log.e("RemindersTest", uri.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Creates an event titled header with body msg that starts now and ends at local midnight at
     * the start of tgl, which must be in dd-MM-yyyy form. If tgl does not parse, endMillis stays 0
     * and the event is still inserted.
     */
    public static void showReminderDailyBeforeEventDay(Context context,String header,String msg,String tgl) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd-MM-yyyy");
        long startMillis = System.currentTimeMillis();
        long endMillis = 0;
        try {
            // Only a date is parsed, so the end is 00:00 of that day in the default time zone, the
            // same zone written as EVENT_TIMEZONE.
            Date endDate = simpleDateFormat.parse(tgl);
            endMillis = endDate.getTime();
        } catch(ParseException e1) {
            e1.printStackTrace();
        }

        ContentResolver cr = context.getContentResolver();
        ContentValues values = new ContentValues();
        values.put(CalendarContract.Events.CALENDAR_ID, 1);
        values.put(CalendarContract.Events.TITLE, header);
        values.put(CalendarContract.Events.DESCRIPTION, msg);
        values.put(CalendarContract.Events.EVENT_LOCATION, "Senayan City");

        values.put(CalendarContract.Events.DTSTART, startMillis);
        values.put(CalendarContract.Events.DTEND, endMillis);
        values.put(CalendarContract.Events.HAS_ALARM , 1);

        values.put(CalendarContract.Events.EVENT_TIMEZONE, TimeZone.getDefault().getID());
        // A daily rule with COUNT=1 yields a single occurrence.
        values.put(CalendarContract.Events.RRULE, "FREQ=DAILY;COUNT=1");

        Uri uri = null;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
            uri = cr.insert(Uri.parse("content://com.android.calendar/events"), values);

        } else {
            uri = cr.insert(Uri.parse("content://calendar/events"), values);
        }
        if (uri == null) {
            return;
        }
        Log.e("EventTest", uri.toString());


        // second write reminders
        try {
            long eventID = Long.parseLong(uri.getLastPathSegment());
            ContentValues reminders = new ContentValues();
            reminders.put(CalendarContract.Reminders.EVENT_ID, eventID);
            reminders.put(CalendarContract.Reminders.METHOD, CalendarContract.Reminders.METHOD_ALERT);
            reminders.put(CalendarContract.Reminders.MINUTES, 1);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                uri = Uri.parse("content://com.android.calendar/reminders");
            } else {
                uri = Uri.parse("content://calendar/reminders");
            }
            uri = context.getContentResolver().insert(uri, reminders);
            Log.e("RemindersTest", uri.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

}
