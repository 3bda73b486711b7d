/*
 * Shows a list of calendar vouchers in a RecyclerView and runs the action behind each row's
 * button. onBindViewHolder styles each row from its listCalendarVoucher. The button then takes one
 * of two paths: it stores reminder details in SessionMgr and calls saveReminder, or it asks for
 * confirmation and calls GetRedeem. Both requests run in an AsyncTask that shows a progress
 * dialog, posts form fields to a web service under SessionMgr.global_urlscx, and passes the
 * response to request, which keeps the body text in adapter fields. Each onPostExecute then reads
 * a one-character flag at index 75 of that text, where "Y" counts as success.
 */
package cny.sency.com.senayancity.Calendar;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import cny.sency.com.senayancity.R;
import cny.sency.com.senayancity.SessionManager;
import cny.sency.com.senayancity.SessionMgr;
import cny.sency.com.senayancity.voucherProcess.ScannedBarcodeActivity;

import com.bumptech.glide.Glide;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.LinkedList;
import java.util.List;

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
import org.apache.http.params.HttpParams;

public class MyCalendarAdapter extends RecyclerView.Adapter<MyCalendarAdapter.MyViewHolder2> {
    private static final String TAG="";
    /**
     * Held by reference, not copied, since the constructor stores the caller's list. getItemCount
     * and onBindViewHolder read it directly, so a caller that changes the list must notify the
     * adapter.
     */
    List<listCalendarVoucher> voucherList;
    Context mContext;
    /**
     * Created anew in each onCreateViewHolder call. The click handlers read card number and
     * security code from it, and a holder is always created before any row is bound, so it is set
     * by the time a button can be clicked.
     */
    public SessionManager sesi;
    /**
     * Written by request: upload_ket holds the last line of the most recent response, and
     * upload_status1 holds the whole body.
     */
    String upload_ket = "";
    String upload_status1 = "";

    public MyCalendarAdapter(Context context ,List<listCalendarVoucher> voucherList) {
        this.voucherList = voucherList;
        mContext = context;
    }

    @Override
    public MyViewHolder2 onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(mContext).inflate(R.layout.calendar_list, parent, false);
        sesi = new SessionManager(mContext);
        return new MyViewHolder2(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder2 holder, int position) {

        final listCalendarVoucher voucher = voucherList.get(position);

        holder.nmvoucher.setText(voucher.getNmvoucher());
        Glide.with(mContext)
            .asBitmap()
            .load(voucher.getImage())
            .into(holder.image);

        // Recycled rows keep their old filter, so both branches set one. Saturation 0 turns the
        // image gray for disabled vouchers ("N"), while saturation 1 is the identity matrix and
        // restores full color. stsenable must not be null, or equals throws.
        if(voucher.getStsenable().equals("N")){
            ColorMatrix matrix = new ColorMatrix();
            matrix.setSaturation(0);

            ColorMatrixColorFilter filter = new ColorMatrixColorFilter(matrix);
            holder.image.setColorFilter(filter);
        }
        else {
            ColorMatrix matrix = new ColorMatrix();
            matrix.setSaturation(1);
            ColorMatrixColorFilter filter = new ColorMatrixColorFilter(matrix);
            holder.image.setColorFilter(filter);
        }
        // The button is enabled with the red shape only when htu is "Y"; either way, caption and
        // colors come from the voucher. font_button and button_color must be strings
        // Color.parseColor accepts, such as "#FF0000", or binding throws IllegalArgumentException.
        if(voucher.getHtu().equals("Y")){
            holder.reminderBtn.setEnabled(true);
            holder.reminderBtn.setBackgroundResource(R.drawable.roundshapebtnred);
            holder.reminderBtn.setText(voucher.getButton_caption());
            holder.reminderBtn.setTextColor(Color.parseColor(voucher.getFont_button()));
            holder.reminderBtn.getBackground().setTint(Color.parseColor(voucher.getButton_color()));
        }
        else{
            holder.reminderBtn.setEnabled(false);
            holder.reminderBtn.setBackgroundResource(R.drawable.roundshapebtngray);
            holder.reminderBtn.setText(voucher.getButton_caption());
            holder.reminderBtn.setTextColor(Color.parseColor(voucher.getFont_button()));
            holder.reminderBtn.getBackground().setTint(Color.parseColor(voucher.getButton_color()));
        }
        holder.reminderBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any st_function other than "REDEEM" sets a reminder. The voucher's details are
                // copied into static SessionMgr fields, which outlive this adapter, and the
                // classification code is sent as the voucher number.
                if(!voucher.getSt_function().equals("REDEEM")) {
                    SessionMgr.cal_title = voucher.getTitle();
                    SessionMgr.cal_message = voucher.getMessage();
                    SessionMgr.cal_tgl = voucher.getTgl();
                    SessionMgr.cal_jam = voucher.getJam();
                    SessionMgr.cal_voucher = voucher.getKlasifikasi();
                    SessionMgr.cal_status = voucher.getStsreminder();
                    SessionMgr.cal_expdate = voucher.getExpdate();
                    SessionMgr.cal_menit =  voucher.getNilai();
                    saveReminder(sesi.getCardno(),SessionMgr.cal_voucher,sesi.getSecurityCode());
                }
                else{
                    final Dialog dialogMobile = new Dialog(mContext);
                    dialogMobile.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialogMobile.setContentView(R.layout.dialog_yesno);
                    dialogMobile.setCanceledOnTouchOutside(false);
                    dialogMobile.setCancelable(false);
                    TextView btnOk = (TextView) dialogMobile.findViewById(R.id.btn_ok);
                    TextView btnNo = (TextView) dialogMobile.findViewById(R.id.btn_no);
                    TextView btnCancel = (TextView) dialogMobile.findViewById(R.id.btn_cancel);
                    TextView headerId  = (TextView) dialogMobile.findViewById(R.id.header_id);

                    btnCancel.setVisibility(View.GONE);
                    // An empty voucher name falls back to a fixed confirmation question; otherwise
                    // the voucher's own message is the prompt.
                    if (voucher.getNmvoucher().equals("")) {
                        headerId.setText("Apakah anda ingin melakukan penukaran voucher ini?");
                    } else {
                        headerId.setText(voucher.getMessage());
                    }
                    btnOk.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            dialogMobile.cancel();
                            // The dialog is closed before the request starts; only the
                            // classification is passed, and the voucher code is sent empty.
                            GetRedeem(sesi.getCardno(),sesi.getSecurityCode(),voucher.getKlasifikasi(),"");
                        }

                    });
                    btnNo.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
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
     * Shows des as a one-button notice: OK and No are hidden, and the cancel button, relabeled
     * "OK", just closes the dialog.
     */
    private void showdialog(String des) {
        final Dialog dialogMobile = new Dialog(mContext);
        dialogMobile.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogMobile.setContentView(R.layout.dialog_yesno);
        dialogMobile.setCanceledOnTouchOutside(false);
        dialogMobile.setCancelable(false);
        TextView btnOk = (TextView) dialogMobile.findViewById(R.id.btn_ok);
        TextView btnNo = (TextView) dialogMobile.findViewById(R.id.btn_no);
        TextView btnCancel = (TextView) dialogMobile.findViewById(R.id.btn_cancel);
        TextView headerId  = (TextView) dialogMobile.findViewById(R.id.header_id);

        btnOk.setVisibility(View.GONE);
        btnNo.setVisibility(View.GONE);
        headerId.setText(des);
        btnCancel.setText("OK");

        btnOk.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialogMobile.cancel();
                Intent intent = new Intent(mContext, ScannedBarcodeActivity.class);
                mContext.startActivity(intent);
            }

        });
        btnNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogMobile.cancel();
            }
        });
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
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
     * Looks up the row's views once per inflated layout, so binding doesn't search the view tree
     * again.
     */
    public class MyViewHolder2 extends RecyclerView.ViewHolder {
        public TextView nmvoucher;
        public ImageView image;
        public Button reminderBtn;


        public MyViewHolder2(View view) {

            super(view);
            nmvoucher = (TextView) view.findViewById(R.id.nmvoucher_id2);
            image = (ImageView) view.findViewById(R.id.image_id2);
            reminderBtn = (Button) view.findViewById(R.id.reminderBtn);

        }
    }

    /**
     * Sends a reminder request for one voucher. The nested task runs onPreExecute and
     * onPostExecute on the UI thread and doInBackground on a worker thread. The outcome travels in
     * the task's status_upload field, not in the return value, which is always empty.
     */
    public void saveReminder(String cardno, String vouchercode, String securitycode) {
        class SendPostReqAsyncTask extends AsyncTask<String, Void, String> {

            String status_upload = "";

            private ProgressDialog dialogg;

            @Override
            protected void onPreExecute() {
                // Not cancelable, so the user cannot act on the list until onPostExecute dismisses
                // it.
                dialogg = new ProgressDialog(mContext);
                dialogg.setMessage("Loading...");
                dialogg.setCancelable(false);
                dialogg.show();
            }

            @Override
            protected String doInBackground(String... params) {
                try {
                    List<NameValuePair> nameValue = new LinkedList<>();
                    nameValue.add(new BasicNameValuePair("cardno", cardno));
                    nameValue.add(new BasicNameValuePair("novoucher", vouchercode));
                    nameValue.add(new BasicNameValuePair("securitycode", securitycode));

                    String urlwscx = SessionMgr.global_urlscx + "/ws_scx/sc_scx.asmx/set_reminder_calendar?";
                    HttpParams httpParameters = new BasicHttpParams();
                    // Connection attempts give up after 3 seconds and reads after 5 seconds of
                    // silence; either timeout lands in the IOException catch.
                    HttpConnectionParams.setConnectionTimeout(httpParameters, 3000);
                    HttpConnectionParams.setSoTimeout(httpParameters, 5000);
                    HttpClient httpClient = new DefaultHttpClient(httpParameters);
                    HttpPost httpPost = new HttpPost(urlwscx);
                    // The three fields go as a URL-encoded form body; the trailing "?" in the URL
                    // adds no query parameters.
                    httpPost.setEntity(new UrlEncodedFormEntity(nameValue));
                    HttpResponse response = httpClient.execute(httpPost);

                    // A ClientProtocolException or other Exception leaves status_upload empty, so
                    // onPostExecute shows nothing.
                    status_upload = request(response);

                } catch (ClientProtocolException e) {
                    System.out.println("catch >>"+e);
                } catch (IOException e) {
                    System.out.println("catch e status user>>" + e);
                    // The exception text replaces the response, so onPostExecute tests its
                    // character 75 as it would a server reply.
                    status_upload = e.toString();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return "";
            }

            @Override
            protected void onPostExecute(String result) {
                try {
                    if(dialogg!=null &&  dialogg.isShowing()) {
                        dialogg.dismiss();
                    }

                    // Success is read from one character at a fixed offset of the raw body: with
                    // an 80-character body, substring(75,76) takes the 76th character, and only
                    // "Y" counts. Shorter text, including "Error" from request, shows nothing.
                    if(status_upload.length()>=75){
                        String upload_status = status_upload.substring(75,76);
                        if (upload_status.equals("Y")) {
                            Toast.makeText(mContext, "Pengingat berhasil ditambahkan", Toast.LENGTH_SHORT).show();
                            // On success the service is started, then the calendar screen is
                            // finished and relaunched as a new instance. mContext must be a
                            // CalendarActivity here, as the cast requires.
                            mContext.startService(new Intent(mContext, BootService.class));
                            ((CalendarActivity)mContext).finish();
                            Intent intent = new Intent(mContext, CalendarActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            mContext.startActivity(intent);
                        }
                    }
                } catch (IllegalArgumentException e) {
                    System.out.println("catch e status user>>"+e);
                }
            }

        }
        SendPostReqAsyncTask sendPostReqAsyncTask = new SendPostReqAsyncTask();
        sendPostReqAsyncTask.execute();
    }


    /**
     * Reads the whole body line by line, adding "\n" after each line, so "a\r\nb" yields "a\nb\n"
     * and leaves upload_ket at "b". Any failure returns "Error", whose 5 characters fall below the
     * 75-character check in both tasks. It runs on the task's worker thread, so the two fields are
     * written off the UI thread.
     */
    public String request(HttpResponse res) {
        try {
            InputStream in = res.getEntity().getContent();
            BufferedReader reader = new BufferedReader(new InputStreamReader(in));
            StringBuilder sb = new StringBuilder();
            String line = null;
            while ((line = reader.readLine()) != null) {
                sb.append(line + "\n");
                this.upload_ket = line;
            }
            in.close();
            this.upload_status1 = sb.toString();
            return this.upload_status1;

        } catch (Exception e) {
            return "Error";
        }
    }

    /**
     * Redeems a voucher by classification. As in saveReminder, the outcome travels in
     * status_upload; onPostExecute does not read the returned string.
     */
    public void GetRedeem(String cardno,String securitycode,String klasifikasi,String vouchercode) {
        class SendPostReqAsyncTask extends AsyncTask<String, Void, String> {

            String dataLoad,status_upload = "";
            private ProgressDialog dialogg;
            Activity activity;
            @Override
            protected void onPreExecute() {
                dialogg = new ProgressDialog(mContext);
                // The cast requires mContext to be an Activity. The owner is kept so onPostExecute
                // can skip dismissing when that activity is finishing.
                dialogg.setOwnerActivity((Activity)mContext);
                activity = dialogg.getOwnerActivity();
                dialogg.setMessage("Loading...");
                dialogg.setCancelable(false);
                dialogg.show();
            }

            @Override
            protected String doInBackground(String... params) {
                try {
                    List<NameValuePair> nameValue = new LinkedList<>();
                    nameValue.add(new BasicNameValuePair("cardno", cardno));
                    nameValue.add(new BasicNameValuePair("securitycode", securitycode));
                    nameValue.add(new BasicNameValuePair("klasifikasi", klasifikasi));
                    nameValue.add(new BasicNameValuePair("vouchercode", vouchercode));

                    URLEncodedUtils.format(nameValue, "utf-8");
                    String urlwebservice = SessionMgr.global_urlscx + "/ws_scx/sc_scx.asmx/redeem_insert_mob_calendar";
                    HttpParams httpParameters = new BasicHttpParams();
                    int timeoutConnection = 3000;
                    HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
                    int timeoutSocket = 5000;
                    HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
                    HttpClient httpClient = new DefaultHttpClient(httpParameters);
                    HttpPost httpPost = new HttpPost(urlwebservice);
                    httpPost.setEntity(new UrlEncodedFormEntity(nameValue));
                    HttpResponse response = httpClient.execute(httpPost);

                    response.getEntity();

                    status_upload = request(response);


                } catch (ClientProtocolException e) {
                    System.out.println("catch >>"+e);
                } catch (IOException e) {
                    System.out.println("catch e status user>>" + e);
                    status_upload = e.toString();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return "Penukaran point berhasil.";
            }

            @Override
            protected void onPostExecute(String result) {
                // The progress dialog is dismissed only while its owner activity is still alive.
                if(activity!=null && !activity.isFinishing()){
                    if (dialogg != null && dialogg.isShowing()) {
                        dialogg.dismiss();
                    }
                }

                // Uses the same index-75 flag as saveReminder: "Y" opens a result dialog, and any
                // other character shows a toast.
                if(status_upload.length()>=75){
                    String upload_status = status_upload.substring(75,76);
                    if (upload_status.equals("Y")) {
                        final Dialog dialogMobile = new Dialog(mContext);
                        dialogMobile.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        dialogMobile.setContentView(R.layout.dialog_yesno);
                        dialogMobile.setCanceledOnTouchOutside(false);
                        dialogMobile.setCancelable(false);

                        TextView btnOk = (TextView) dialogMobile.findViewById(R.id.btn_ok);
                        TextView btnNo = (TextView) dialogMobile.findViewById(R.id.btn_no);
                        TextView btnCancel = (TextView) dialogMobile.findViewById(R.id.btn_cancel);
                        TextView headerId  = (TextView) dialogMobile.findViewById(R.id.header_id);

                        btnOk.setText("OK");
                        btnCancel.setVisibility(View.GONE);
                        btnNo.setVisibility(View.GONE);
                        // The message starts at index 77, with "</string>" removed and a line
                        // break appended. For a body whose text from index 77 is
                        // "Done</string>\n", the header shows "Done" followed by "\n\r\n".
                        headerId.setText(status_upload.substring(77).replace("</string>","") + "\r\n");
                        btnOk.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialogMobile.cancel();
                                // OK starts a new calendar screen before finishing the current
                                // activity, the reverse of the order in saveReminder.
                                Intent intent = new Intent(mContext, CalendarActivity.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                mContext.startActivity(intent);
                                ((Activity)mContext).finish();
                            }
                        });
                        dialogMobile.show();
                        dialogMobile.getWindow().setBackgroundDrawableResource(R.drawable.roundshapebtn);
                    }else{
                        // On failure, the text from index 75, flag included, is shown as a long
                        // toast with the closing tag removed.
                        String convert = status_upload.substring(75);
                        convert = convert.replace("</string>","");
                        Toast.makeText(mContext,convert,Toast.LENGTH_LONG).show();
                    }
                }
            }
        }

        SendPostReqAsyncTask sendPostReqAsyncTask = new SendPostReqAsyncTask();
        sendPostReqAsyncTask.execute();
    }
}
