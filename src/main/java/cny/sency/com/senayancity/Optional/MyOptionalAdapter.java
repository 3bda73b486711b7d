/*
 * Binds a list of voucher entries into rows that show a name, an image (grayscale when the voucher
 * is disabled) and an action button styled from per-voucher colours. A tap on the button does one
 * of two things. For a REDEEM voucher it asks for confirmation and posts a redeem request. For any
 * other voucher it adds a calendar reminder: it first copies the voucher's fields into static
 * SessionMgr fields, which AddCal, AddCalendarEvent and showdialog2 read later. Calendar events
 * are inserted through the content resolver, with an insert intent as fallback, and saveReminder
 * then posts the reminder to the web service. Both network calls run in AsyncTasks, read the reply
 * through request, and check the character at index 75; a "Y" there leads to CalendarActivity and
 * finishes the host activity.
 */
package cny.sency.com.senayancity.Optional;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.SystemClock;
import android.provider.CalendarContract;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import cny.sency.com.senayancity.Calendar.CalendarActivity;
import cny.sency.com.senayancity.Calendar.MyNotificationPublisher;
import cny.sency.com.senayancity.Calendar.listCalendarVoucher;
import cny.sency.com.senayancity.R;
import cny.sency.com.senayancity.SessionManager;
import cny.sency.com.senayancity.SessionMgr;
import cny.sency.com.senayancity.voucherProcess.ScannedBarcodeActivity;

import com.bumptech.glide.Glide;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.ParseException;
import java.util.Calendar;
import java.util.LinkedList;
import java.util.List;
import java.util.TimeZone;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;

/**
 * Every cast of mContext to Activity below (permission requests, finish, ProgressDialog owner)
 * requires the adapter to be built with an Activity context, or the cast throws
 * ClassCastException.
 */
public class MyOptionalAdapter extends RecyclerView.Adapter<MyOptionalAdapter.MyViewHolder2> {

    /**
     * Read by position in onBindViewHolder and sized in getItemCount; it is stored as passed, so
     * changes the caller makes to this list show up on the next bind.
     */
    List<listCalendarVoucher> voucherList;
    Context mContext;
    /**
     * Assigned in onCreateViewHolder, so it is null until the first row is created; the click
     * handlers read the card number and security code from it.
     */
    public SessionManager sesi;
    private static final String TAG = "";
    /**
     * request overwrites this with the last line of each reply body.
     */
    String upload_ket = "";
    /**
     * request overwrites this with the full reply body, newline-terminated.
     */
    String upload_status1 = "";

    /**
     * Caches the three views of one optional_list row so binding does not repeat findViewById.
     */
    public class MyViewHolder2 extends RecyclerView.ViewHolder {

        public TextView nmvoucher;
        public ImageView image;
        public Button reminderBtn;

        public MyViewHolder2(View itemView) {
            super(itemView);
            nmvoucher = itemView.findViewById(R.id.nmvoucher_id2);
            image = itemView.findViewById(R.id.image_id2);
            reminderBtn = itemView.findViewById(R.id.reminderBtn);
        }
    }

    public MyOptionalAdapter (Context context, List<listCalendarVoucher> voucher){
        this.voucherList = voucher;
        this.mContext = context;
    }

    @Override
    public MyViewHolder2 onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself; attaching here would
        // add it to the parent twice.
        final View itemView = LayoutInflater.from(mContext).inflate(R.layout.optional_list, parent, false);
        // A new SessionManager replaces the shared field each time a holder is created, so every
        // row's click handler uses the most recent one.
        sesi = new SessionManager(mContext);
        return new MyViewHolder2(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder2 holder, int position) {
        // Declared final so the click listener below captures this row's voucher rather than
        // whatever the recycled holder shows later.
        final listCalendarVoucher voucher = voucherList.get(position);
        holder.nmvoucher.setText(voucher.getNmvoucher());
        Glide.with(mContext).asBitmap().load(voucher.getImage())
                .into(holder.image);

        // Saturation 0 turns the image gray; saturation 1 is the identity matrix. Both branches
        // must set a filter because holders are recycled, and a gray filter left from a disabled
        // row would otherwise stay on an enabled one.
        if (voucher.getStsenable().equals("N")) {
            ColorMatrix ma = new ColorMatrix();
            ma.setSaturation(0);
            ColorMatrixColorFilter cma = new ColorMatrixColorFilter(ma);
            holder.image.setColorFilter(cma);
        } else {
            ColorMatrix ma = new ColorMatrix();
            ma.setSaturation(1);
            ColorMatrixColorFilter cma = new ColorMatrixColorFilter(ma);
            holder.image.setColorFilter(cma);
        }
        // Any Htu value other than "Y" gives a disabled gray button; both branches still apply the
        // server's caption and colours. Color.parseColor accepts forms such as "#FFFFFF" and
        // throws IllegalArgumentException on anything else, so a bad colour string stops the bind.
        // The tint is set after setBackgroundResource so it lands on the new drawable.
        if (!voucher.getHtu().equals("Y")) {
            holder.reminderBtn.setEnabled(false);
            holder.reminderBtn.setBackgroundResource(R.drawable.roundshapebtngray);
            holder.reminderBtn.setText(voucher.getButton_caption());
            holder.reminderBtn.setTextColor(Color.parseColor(voucher.getFont_button()));
            holder.reminderBtn.getBackground().setTint(Color.parseColor(voucher.getButton_color()));
        }else {
            holder.reminderBtn.setEnabled(true);
            holder.reminderBtn.setBackgroundResource(R.drawable.roundshapebtnred);
            holder.reminderBtn.setText(voucher.getButton_caption());
            holder.reminderBtn.setTextColor(Color.parseColor(voucher.getFont_button()));
            holder.reminderBtn.getBackground().setTint(Color.parseColor(voucher.getButton_color()));
        }
        // A new listener replaces the old one on every bind, so a recycled holder never acts on a
        // previous row's voucher.
        holder.reminderBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Any St_function other than "REDEEM" takes the calendar-reminder path.
                if (!voucher.getSt_function().equals("REDEEM")) {

                    // The static SessionMgr fields are the only channel to AddCal,
                    // AddCalendarEvent and showdialog2, so they must be filled before any of them
                    // runs. A later click on another row overwrites them before showdialog2's Yes
                    // is pressed.
                    SessionMgr.cal_title = voucher.getTitle();
                    SessionMgr.cal_message = voucher.getMessage();
                    SessionMgr.cal_tgl = voucher.getTgl();
                    SessionMgr.cal_jam = voucher.getJam();
                    SessionMgr.cal_voucher = voucher.getKlasifikasi();
                    SessionMgr.cal_status = voucher.getStsreminder();
                    SessionMgr.cal_expdate = voucher.getExpdate();
                    SessionMgr.cal_menit = voucher.getNilai();
                    // Stsreminder not "Y" means no reminder exists yet, so the event is added at
                    // once; "Y" asks first whether to recreate it. When permission is missing, the
                    // listener only requests it and does not retry, so the user must tap again
                    // after granting.
                    if (!voucher.getStsreminder().equals("Y")) {
                        int permissionCheck = ContextCompat.checkSelfPermission(mContext,
                                Manifest.permission.WRITE_CALENDAR);

                        if (permissionCheck == PackageManager.PERMISSION_GRANTED) {
                            AddCal(voucher.getExpdate(), voucher.getKlasifikasi(), voucher.getStsreminder());
                        } else {
                            // Request code 123 is the one the host activity would see in its
                            // permission result.
                            ActivityCompat.requestPermissions((Activity) mContext, new String[]{Manifest.permission.WRITE_CALENDAR}, 123);
                        }
                    } else {
                        int permissionCheck = ContextCompat.checkSelfPermission(mContext,
                                Manifest.permission.WRITE_CALENDAR);

                        if (permissionCheck == PackageManager.PERMISSION_GRANTED) {
                            showdialog2("Pengingat sudah pernah dibuat, apakah akan dibuat ulang?", voucher.getKlasifikasi());
                        } else {
                            ActivityCompat.requestPermissions((Activity) mContext, new String[]{Manifest.permission.WRITE_CALENDAR}, 123);
                        }
                    }
                } else {
                        // Redeem path: a yes/no confirmation in which the third (cancel) button is
                        // hidden.
                        final Dialog dialogMobile = new Dialog(mContext);
                    dialogMobile.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialogMobile.setContentView(R.layout.dialog_yesno);
                    dialogMobile.setCanceledOnTouchOutside(false);
                    dialogMobile.setCancelable(false);
                    TextView ok = dialogMobile.findViewById(R.id.btn_ok);
                    TextView no = dialogMobile.findViewById(R.id.btn_no);
                    TextView canc = dialogMobile.findViewById(R.id.btn_cancel);
                    TextView header = dialogMobile.findViewById(R.id.header_id);

                    canc.setVisibility(View.GONE);

                        // An empty voucher name selects the built-in question; otherwise the
                        // server's message is shown.
                        if (voucher.getNmvoucher().equals("")) {
                            header.setText("Apakah anda ingin melakukan penukaran voucher ini?");
                        } else {
                            header.setText(voucher.getMessage());
                        }

                        ok.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                dialogMobile.cancel();
                            // The voucher code is sent empty; the server receives the voucher's
                            // identity through klasifikasi.
                            GetRedeem(sesi.getCardno(), sesi.getSecurityCode(), voucher.getKlasifikasi(), "");
                        }
                    });

                    no.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialogMobile.cancel();
                        }
                    });
                    dialogMobile.show();
                    dialogMobile.getWindow().setBackgroundDrawableResource(R.drawable.roundshapebtn);
                }
            }
        });
    }

    /**
     * For each ';'-separated entry in SessionMgr.cal_jam, this arms a wake-up alarm that
     * broadcasts to MyNotificationPublisher with the stored title and message. A cal_jam made only
     * of semicolons splits to zero elements, because split drops trailing empty strings, so no
     * alarm is set; a null cal_jam throws NullPointerException.
     */
    private void scheduleNotification(int delay) throws ParseException {
        String[] Jamarray = SessionMgr.cal_jam.split(";");
        if (Jamarray.length>0){
            for (int x = 0; x < Jamarray.length; x++) {
                Intent notificationIntent = new Intent(mContext, MyNotificationPublisher.class);
                notificationIntent.putExtra("kdtrans", 2);
                notificationIntent.putExtra("title", SessionMgr.cal_title);
                notificationIntent.putExtra("body", SessionMgr.cal_message);
                // Request code 0 and the same target give an equal PendingIntent on every pass,
                // and FLAG_UPDATE_CURRENT only refreshes its extras, so each pass re-arms the same
                // single alarm rather than adding one.
                PendingIntent pendingIntent = PendingIntent.getBroadcast(mContext, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                AlarmManager alarmManager = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
                Calendar cal = Calendar.getInstance();
                // 1000 * 60 = 60,000 ms after now on the elapsed-time clock, which keeps counting
                // during sleep and wakes the device.
                alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + 1000 * 60, pendingIntent);
                Toast.makeText(mContext, "test", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Builds begin and end times from SessionMgr.cal_tgl and cal_expdate and hands them to the
     * calendar app for the user to confirm. Both strings must start with "dd-mm-yyyy" followed by
     * the hour at characters 11–12 and be at least 13 characters long, or substring throws.
     */
    public void AddCalendarEvent() {
        Calendar beginTime = Calendar.getInstance();
        Calendar endTime = Calendar.getInstance();
        String Ddate = SessionMgr.cal_tgl.substring(0, 10);
        String Ddate2 = SessionMgr.cal_expdate.substring(0, 10);// dd-mm-yyyy
        String Djam = SessionMgr.cal_tgl.substring(11, 13);
        String Djam2 = SessionMgr.cal_expdate.substring(11, 13);
        String f[] = Ddate.split("-");
        String f2[] = Ddate2.split("-");
        // Fields split from "dd-mm-yyyy" are [day, month, year]; the month is reduced by 1 because
        // Calendar months are zero-based, so "03" becomes 2. Minutes and seconds become 0, but
        // this set call leaves the milliseconds from getInstance unchanged.
        beginTime.set(Integer.parseInt(f[2]), Integer.parseInt(f[1]) - 1, Integer.parseInt(f[0]), Integer.parseInt(Djam), 0, 0);
        endTime.set(Integer.parseInt(f2[2]), Integer.parseInt(f2[1]) - 1, Integer.parseInt(f2[0]), Integer.parseInt(Djam2), 0, 0);

        // From API 14 the CalendarContract insert screen is used. Older devices get the legacy
        // event editor with an all-day, yearly-repeating event.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            Intent intent = new Intent(Intent.ACTION_INSERT)
                    .setData(CalendarContract.Events.CONTENT_URI)
                    .putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, beginTime.getTimeInMillis())
                    .putExtra(CalendarContract.EXTRA_EVENT_END_TIME, endTime.getTimeInMillis())
                    .putExtra(CalendarContract.Events.TITLE, SessionMgr.cal_title)
                    .putExtra(CalendarContract.Events.DESCRIPTION, SessionMgr.cal_message)
                    .putExtra(CalendarContract.Events.EVENT_LOCATION, "Senayan City")
                    .putExtra(CalendarContract.Events.AVAILABILITY, CalendarContract.Events.AVAILABILITY_BUSY);

            mContext.startActivity(intent);
        } else {
            Intent intent = new Intent(Intent.ACTION_EDIT);
            intent.setType("vnd.android.cursor.item/event");
            intent.putExtra("beginTime", beginTime.getTimeInMillis());
            intent.putExtra("allDay", true);
            intent.putExtra("rrule", "FREQ=YEARLY");
            intent.putExtra("description", SessionMgr.cal_message);
            intent.putExtra("eventLocation", "Senayan City");
            intent.putExtra("endTime", endTime.getTimeInMillis());
            intent.putExtra("title", SessionMgr.cal_title);
            mContext.startActivity(intent);
        }
    }

    /**
     * Writes the event and its reminders straight into the calendar provider, into the calendar
     * whose id is 1. The start comes from SessionMgr.cal_tgl and the end from expdate, both in the
     * format AddCalendarEvent expects. Any exception after the insert falls back to the
     * calendar-app intent.
     */
    public void AddCal(String expdate, String vouchercode, String statusreminder) {
        Calendar beginTime = Calendar.getInstance();
        Calendar endTime = Calendar.getInstance();
        String Ddate = SessionMgr.cal_tgl.substring(0, 10);
        String Ddate2 = expdate.substring(0, 10);// dd-mm-yyyy
        String Djam = SessionMgr.cal_tgl.substring(11, 13);
        String Djam2 = expdate.substring(11, 13);
        String f[] = Ddate.split("-");
        String f2[] = Ddate2.split("-");
        beginTime.set(Integer.parseInt(f[2]), Integer.parseInt(f[1]) - 1, Integer.parseInt(f[0]), Integer.parseInt(Djam), 0, 0);
        endTime.set(Integer.parseInt(f2[2]), Integer.parseInt(f2[1]) - 1, Integer.parseInt(f2[0]), Integer.parseInt(Djam2), 0, 0);

        ContentValues event = new ContentValues();
        event.put(CalendarContract.Events.CALENDAR_ID, 1);
        event.put(CalendarContract.Events.TITLE, SessionMgr.cal_title);
        event.put(CalendarContract.Events.DESCRIPTION, SessionMgr.cal_message);
        event.put(CalendarContract.Events.EVENT_LOCATION, "Senayan City");
        event.put(CalendarContract.Events.DTSTART, beginTime.getTimeInMillis());
        event.put(CalendarContract.Events.DTEND, endTime.getTimeInMillis());
        event.put(CalendarContract.Events.ALL_DAY, 0);   // 0 for false, 1 for true
        event.put(CalendarContract.Events.HAS_ALARM, 1); //1 for yes, 0 for no
        // The event time zone is the device default, the same zone Calendar.getInstance used to
        // compute the millisecond times above. The provider requires this column on insert.
        String timeZone = TimeZone.getDefault().getID();
        event.put(CalendarContract.Events.EVENT_TIMEZONE, timeZone);
        Uri baseUri;

        // API 8 and later use the com.android.calendar authority; older builds use the legacy
        // "calendar" authority.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
            baseUri = Uri.parse("content://com.android.calendar/events");
        } else {
            baseUri = Uri.parse("content://calendar/events");
        }
        // insert returns the new row's Uri, or null. Because the try starts at the parse, a null
        // Uri throws inside it and lands in the fallback.
        Uri uri = mContext.getContentResolver().insert(baseUri, event);
        try {
            // The last path segment of the returned Uri is the new event's row id, which links the
            // reminders to it.
            long eventID = Long.parseLong(uri.getLastPathSegment());

            // Two alert reminders are added: 1440 minutes (24 × 60, one day) and 30 minutes before
            // the start. The same ContentValues is reused with only MINUTES changed, so both carry
            // the same event id and method.
            ContentValues values = new ContentValues();
            values.put(CalendarContract.Reminders.EVENT_ID, eventID);
            values.put(CalendarContract.Reminders.METHOD, CalendarContract.Reminders.METHOD_ALERT);
            values.put(CalendarContract.Reminders.MINUTES, 1440); // 1 day before
            Uri urir;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                urir = Uri.parse("content://com.android.calendar/reminders");
            } else {
                urir = Uri.parse("content://calendar/reminders");
            }

            mContext.getContentResolver().insert(urir, values);

            values.put(CalendarContract.Reminders.MINUTES, 30);
            mContext.getContentResolver().insert(urir, values);

            // Only "N" posts the reminder to the server. Any other status, such as "Y" when
            // recreating through showdialog2, just shows a toast.
            if (statusreminder.equals("N")) {
                saveReminder(sesi.getCardno(), vouchercode, sesi.getSecurityCode());
            } else {
                Toast.makeText(mContext, "Pengingat berhasil ditambahkan", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            // direct insert failed, fall back to the calendar app
            AddCalendarEvent();
            // After the fallback the reminder is posted whatever statusreminder was, unlike the
            // success path above.
            saveReminder(sesi.getCardno(), vouchercode, sesi.getSecurityCode());
        }
    }

    /**
     * A one-button message dialog: Yes and No are hidden, and the cancel button, relabelled "OK",
     * is the only visible control; it dismisses.
     */
    private void showdialog(String pesan) {
        final Dialog dialogMobile = new Dialog(mContext);
        dialogMobile.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogMobile.setContentView(R.layout.dialog_yesno);
        dialogMobile.setCanceledOnTouchOutside(false);
        dialogMobile.setCancelable(false);
        TextView ok = dialogMobile.findViewById(R.id.btn_ok);
        TextView no = dialogMobile.findViewById(R.id.btn_no);
        TextView canc = dialogMobile.findViewById(R.id.btn_cancel);
        TextView header = dialogMobile.findViewById(R.id.header_id);

        ok.setVisibility(View.GONE);
        no.setVisibility(View.GONE);
        header.setText(pesan);
        canc.setText("OK");

        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialogMobile.cancel();
                Intent i = new Intent(mContext, ScannedBarcodeActivity.class);
                mContext.startActivity(i);
            }

        });

        no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogMobile.cancel();
            }
        });
        canc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialogMobile.cancel();
            }
        });
        dialogMobile.show();
        dialogMobile.getWindow().setBackgroundDrawableResource(R.drawable.roundshapebtn);
    }

    /**
     * Asks whether to recreate an existing reminder. No is hidden, so btn_ok reads "Yes" and
     * btn_cancel reads "No". Yes re-runs AddCal with the SessionMgr values current at the moment
     * of the click, not those captured when the dialog opened.
     */
    private void showdialog2(String pesan, final String novoucher) {
        final Dialog dialogMobile = new Dialog(mContext);
        dialogMobile.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogMobile.setContentView(R.layout.dialog_yesno);
        dialogMobile.setCanceledOnTouchOutside(false);
        dialogMobile.setCancelable(false);
        TextView ok = dialogMobile.findViewById(R.id.btn_ok);
        TextView no = dialogMobile.findViewById(R.id.btn_no);
        TextView canc = dialogMobile.findViewById(R.id.btn_cancel);
        TextView header = dialogMobile.findViewById(R.id.header_id);

        no.setVisibility(View.GONE);
        header.setText(pesan);
        ok.setText("Yes");
        canc.setText("No");

        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialogMobile.cancel();
                AddCal(SessionMgr.cal_expdate, SessionMgr.cal_voucher, SessionMgr.cal_status);
            }

        });

        no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogMobile.cancel();
            }
        });
        canc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialogMobile.cancel();
            }
        });
        dialogMobile.show();
        dialogMobile.getWindow().setBackgroundDrawableResource(R.drawable.roundshapebtn);
    }

    @Override
    public int getItemCount() {
        return voucherList.size();
    }

    /**
     * Posts the card number, voucher code and security code to the reminder endpoint off the UI
     * thread. The reply is kept in the task's status_upload field, and the value returned from
     * doInBackground is not what onPostExecute inspects.
     */
    public void saveReminder(final String cardno, final String vouchercode, final String securitycode) {
        class SendPostReqAsyncTask extends AsyncTask<String, Void, String> {
            private ProgressDialog dialogg;
            String status_upload;

            @Override
            protected void onPreExecute() {
                // The progress dialog cannot be cancelled, so it blocks the screen until
                // onPostExecute dismisses it.
                dialogg = new ProgressDialog(mContext);
                dialogg.setMessage("Loading...");
                dialogg.setCancelable(false);
                dialogg.show();
            }

            @Override
            protected String doInBackground(String... params) {
                try {
                    List<NameValuePair> nameValuePairs = new LinkedList<>();
                    nameValuePairs.add(new BasicNameValuePair("cardno", cardno));
                    nameValuePairs.add(new BasicNameValuePair("novoucher", vouchercode));
                    nameValuePairs.add(new BasicNameValuePair("securitycode", securitycode));

                    // Although the URL ends in "?", the fields travel form-encoded in the POST
                    // body.
                    String url = SessionMgr.global_urlscx
                            + "/ws_scx/sc_scx.asmx/set_reminder_calendar?";

                    BasicHttpParams httpParameters = new BasicHttpParams();
                    // 3 s to connect and 5 s between reads; a timeout arrives as an IOException
                    // whose text becomes status_upload.
                    HttpConnectionParams.setConnectionTimeout(httpParameters, 3000);
                    HttpConnectionParams.setSoTimeout(httpParameters, 5000);
                    HttpClient client = new DefaultHttpClient(httpParameters);
                    HttpPost post = new HttpPost(url);
                    post.setEntity(new UrlEncodedFormEntity(nameValuePairs));

                    HttpResponse response = client.execute(post);
                    HttpEntity entity = response.getEntity();

                    // On a failure status_upload holds the exception text, as onPostExecute
                    // calls length() on it.
                    status_upload = request(response);
                } catch (ClientProtocolException e) {
                    System.out.println("catch >>" + e);
                    status_upload = e.toString();
                } catch (IOException e) {
                    System.out.println("catch e status user>>" + e);
                    status_upload = e.toString();
                } catch (Exception e) {
                    e.printStackTrace();
                    status_upload = e.toString();
                }
                return "";
            }

            @Override
            protected void onPostExecute(String s) {
                try {
                    if (dialogg != null && dialogg.isShowing()) {
                        dialogg.dismiss();
                    }

                    // Only the single character at index 75 is inspected. A "Y" shows a toast and
                    // swaps the host activity for CalendarActivity; any other value shows nothing.
                    if (status_upload.length() >= 75) {
                        String statuscek = status_upload.substring(75, 76);
                        if(statuscek.equals("Y")){
                            Toast.makeText(mContext,"Pengingat berhasil ditambahkan", Toast.LENGTH_SHORT).show();

                            ((Activity)mContext).finish();
                            // NEW_TASK lets the start go through on the context even though the
                            // host activity has just been told to finish.
                            Intent intent = new Intent(mContext, CalendarActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            mContext.startActivity(intent);
                        }
                    }

                } catch (IllegalArgumentException ee) {
                    // Dismissing a dialog whose window is no longer attached throws
                    // IllegalArgumentException; it is logged here and the rest of the handling is
                    // skipped.
                    System.out.println("catch e status user>>" + ee);
                }
            }
        }
        SendPostReqAsyncTask sendPostReqAsyncTask = new SendPostReqAsyncTask();
        sendPostReqAsyncTask.execute();
    }

    /**
     * Reads the whole reply body line by line and appends "\n" after each line, so lines "a" and
     * "b" give "a\nb\n". The fixed offsets used by the callers count these added newlines.
     */
    public String request(HttpResponse response) {
        String result = "";
        try {
            InputStream in = response.getEntity().getContent();
            BufferedReader reader = new BufferedReader(new InputStreamReader(
                    in));
            StringBuilder str = new StringBuilder();
            String line = null;
            while ((line = reader.readLine()) != null) {
                str.append(line + "\n");
                upload_ket = line;
            }
            in.close();
            result = str.toString();
            upload_status1 = result;
        } catch (Exception ex) {
            // On a read failure the result is "Error". That is shorter than 75 characters, so
            // saveReminder shows nothing and GetRedeem shows it whole.
            result = "Error";
        }
        return result;
    }

    /**
     * Posts the card number, security code, klasifikasi and voucher code to the redeem endpoint
     * off the UI thread; the reply in status_upload decides what onPostExecute shows.
     */
    public void GetRedeem(final String cardno, final String securitycode, final String klasifikasi, final String vouchercode) {
        class SendPostReqAsyncTask extends AsyncTask<String, Void, String> {
            private ProgressDialog dialogg;
            String status_upload;
            Activity activity;
            String dataLoad;

            @Override
            protected void onPreExecute() {
                dialogg = new ProgressDialog(mContext);
                // Making the host Activity the dialog's owner lets onPostExecute check whether
                // that Activity is finishing before dismissing.
                dialogg.setOwnerActivity((Activity) mContext);
                activity = dialogg.getOwnerActivity();
                dialogg.setMessage("Loading...");
                dialogg.setCancelable(false);
                dialogg.show();
            }

            @Override
            protected String doInBackground(String... params) {
                try {
                    List<NameValuePair> nameValuePairs = new LinkedList<>();
                    nameValuePairs.add(new BasicNameValuePair("cardno", cardno));
                    nameValuePairs.add(new BasicNameValuePair("securitycode", securitycode));
                    nameValuePairs.add(new BasicNameValuePair("klasifikasi", klasifikasi));
                    nameValuePairs.add(new BasicNameValuePair("vouchercode", vouchercode));

                    String paramString = URLEncodedUtils.format(nameValuePairs, "utf-8");

                    String url = SessionMgr.global_urlscx
                            + "/ws_scx/sc_scx.asmx/redeem_insert_mob?";

                    BasicHttpParams httpParameters = new BasicHttpParams();
                    HttpConnectionParams.setConnectionTimeout(httpParameters, 3000);
                    HttpConnectionParams.setSoTimeout(httpParameters, 5000);
                    HttpClient client = new DefaultHttpClient(httpParameters);
                    HttpPost post = new HttpPost(url);
                    post.setEntity(new UrlEncodedFormEntity(nameValuePairs));

                    HttpResponse response = client.execute(post);
                    HttpEntity entity = response.getEntity();

                    status_upload = request(response);
                } catch (ClientProtocolException e) {
                    System.out.println("catch >>" + e);
                    status_upload = e.toString();
                } catch (IOException e) {
                    System.out.println("catch e status user>>" + e);
                    status_upload = e.toString();
                } catch (Exception e) {
                    e.printStackTrace();
                    status_upload = e.toString();
                }
                return "Penukaran point berhasil.";
            }

            @Override
            protected void onPostExecute(String s) {
                // The dialog is dismissed only while the owner activity is still alive; a
                // finishing activity takes its window with it.
                if (activity != null && !activity.isFinishing()) {
                    if (dialogg != null && dialogg.isShowing()) {
                        dialogg.dismiss();
                    }
                }

                // The same fixed offset 75 for the status flag as in saveReminder. A shorter reply
                // ("Error", an exception's text) is shown whole.
                if (status_upload != null) {
                    // Requiring more than 75 characters makes substring(75, 76) valid; a shorter
                    // reply yields "" and goes to the toast branch.
                    String statuscek = status_upload.length() > 75 ? status_upload.substring(75, 76) : "";
                    if(statuscek.equals("Y")){
                        final Dialog dialogMobile = new Dialog(mContext);
                        dialogMobile.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        dialogMobile.setContentView(R.layout.dialog_yesno);
                        dialogMobile.setCanceledOnTouchOutside(false);
                        dialogMobile.setCancelable(false);
                        TextView ok = dialogMobile.findViewById(R.id.btn_ok);
                        TextView no = dialogMobile.findViewById(R.id.btn_no);
                        TextView canc = dialogMobile.findViewById(R.id.btn_cancel);
                        TextView header = dialogMobile.findViewById(R.id.header_id);

                        ok.setText("OK");

                        canc.setVisibility(View.GONE);
                        no.setVisibility(View.GONE);

                        // The text from index 77 onward becomes the message, skipping the flag at
                        // 75 and the character at 76, with the closing "</string>" removed.
                        header.setText(status_upload.substring(77).replace("</string>", "") + "\r\n");

                        // OK opens CalendarActivity in a new task and then finishes the host
                        // activity.
                        ok.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                dialogMobile.cancel();
                                Intent intent = new Intent(mContext, CalendarActivity.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                mContext.startActivity(intent);
                                ((Activity) mContext).finish();
                            }
                        });

                        dialogMobile.show();
                        dialogMobile.getWindow().setBackgroundDrawableResource(R.drawable.roundshapebtn);
                    }else{
                        // On any non-"Y" result the toast shows the text from index 75 onward,
                        // flag included, or the whole short reply, with "</string>" removed.
                        String status = status_upload.length() > 75 ? status_upload.substring(75) : status_upload;
                        Toast.makeText(mContext, status.replace("</string>", ""), Toast.LENGTH_LONG).show();
                    }

                }
            }
        }
        SendPostReqAsyncTask sendPostReqAsyncTask = new SendPostReqAsyncTask();
        sendPostReqAsyncTask.execute();
    }
}
