/*
 * Shows a list of vouchers that can be redeemed for points, one row each with name, point cost,
 * image and two buttons. The how-to button opens a dialog holding either a built-in guide or the
 * voucher's own text, split on semicolons. The redeem button asks for confirmation, then calls
 * GetRedeem with the card number and security code from the SessionManager made in
 * onCreateViewHolder, plus the voucher's klasifikasi. GetRedeem posts these on a background task,
 * reads the reply through request, and on the UI thread checks one character of it: success opens
 * the Voucher screen, failure shows the rest of the reply as a toast.
 */
package cny.sency.com.senayancity.voucherProcess;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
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

import cny.sency.com.senayancity.Activity.Voucher;
import cny.sency.com.senayancity.R;
import cny.sency.com.senayancity.SessionManager;
import cny.sency.com.senayancity.SessionMgr;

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

public class RedeemVoucherAdapter extends RecyclerView.Adapter<RedeemVoucherAdapter.MyViewHolder> {

    /**
     * The caller's list, kept by reference rather than copied; rows are read from it by position,
     * and its size is the item count.
     */
    List<voucherredeemlist> voucherList;
    Context mContext;
    /**
     * Set by request to the last line read from a reply body.
     */
    String upload_ket = "";
    /**
     * Set by request to the full rebuilt body of the last reply read without error.
     */
    String upload_status1 = "";
    /**
     * Made again each time a holder is created; the click handlers read the card number and
     * security code from whichever instance is current.
     */
    public SessionManager sesi;
    /**
     * Assigned only in the success dialog's OK handler, together with editor.
     */
    private SharedPreferences sharedPreferences;
    private SharedPreferences.Editor editor;

    /**
     * Looks up the five child views of the redeem_tab layout once per row view, so binding only
     * sets their values.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView nmvoucher, point;
        public Button howto,redeembtn;
        public ImageView image;

        public MyViewHolder(View view) {
            super(view);
            nmvoucher = (TextView) view.findViewById(R.id.nmvoucher_id);
            image = (ImageView) view.findViewById(R.id.image_id);
            point  = (TextView) view.findViewById(R.id.nmpoint_id);
            howto = (Button)view.findViewById(R.id.howtouse_id);
            redeembtn = (Button) view.findViewById(R.id.redeemnow_id);
        }
    }

    /**
     * Takes the list without copying it, so changes to it show only after the adapter is notified.
     */
    public RedeemVoucherAdapter(Context mContext, List<voucherredeemlist> voucherList){
        this.voucherList = voucherList;
        this.mContext = mContext;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView adds the row view itself.
        View itemView = LayoutInflater.from(mContext).inflate(R.layout.redeem_tab, parent, false);
        MyViewHolder mvh = new MyViewHolder(itemView);
        sesi = new SessionManager(mContext);
        return mvh;
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        // Final, so the click listeners made below capture this row's voucher.
        final voucherredeemlist voucher = voucherList.get(position);
        holder.nmvoucher.setText(voucher.getNmvoucher());
        String visible = voucher.getVisible();

        holder.point.setText(voucher.getPoint());

        // Only "N" disables the button; any other value enables it. Both branches are needed
        // because holders are recycled, and a button disabled for one voucher would otherwise stay
        // disabled for the next.
        if (visible.equals("N")) {
            holder.redeembtn.setEnabled(false);
            holder.redeembtn.setAlpha(.5f);
        }else{
            holder.redeembtn.setEnabled(true);
            holder.redeembtn.setAlpha(1.0f);
        }

        // Loads the voucher image as a bitmap, with the request tied to mContext's lifecycle.
        Glide.with(mContext).asBitmap()
                .load(voucher.getImage()).into(holder.image);

        holder.howto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String htpd = "";
                String htpdchar = voucher.getHtu();
                // An empty how-to text falls back to the fixed guide built below; anything else is
                // treated as semicolon-separated steps.
                if (htpdchar.equals("")) {
                    htpd = "Ada 2 cara mendapatkan e-Voucher:\r\n\r\n";

                    htpd = htpd + "1. Tukarkan dengan point anda, caranya:";
                    htpd = htpd + "\r\n\r\n";

                    htpd = htpd + "Buka halaman / Tab VOUCHER.";
                    htpd = htpd + "\r\n\r\n";

                    htpd = htpd + "Pilih Voucher yang ingin anda tukarkan dengan poin, lalu klik tombol REDEEM NOW.";
                    htpd = htpd + "\r\n\r\n";

                    htpd = htpd + "Jika point anda mencukupi & stock Voucher kami ada, maka tombol REDEEM NOW akan aktif.";
                    htpd = htpd + "\r\n\r\n";

                    htpd = htpd + "Jika proses berhasil, maka anda akan langsung diarahkan ke halaman MY VOUCHER dan e-Voucher tersebut sudah dapat anda gunakan di seluruh tenant Plaza Kenanga.";
                    htpd = htpd + "\r\n\r\n";

                    htpd = htpd + "Adapun cara penggunakan e-Voucher dapat anda lihat di halaman MY VOUCHER.";
                    htpd = htpd + "\r\n\r\n\r\n";

                    htpd = htpd + "2. Tukarkan dengan VOUCHER CODE , caranya:";
                    htpd = htpd + "\r\n\r\n";

                    htpd = htpd + "Buka halaman / Tab VOUCHER.";
                    htpd = htpd + "\r\n\r\n";

                    htpd = htpd + "Klik ICON di pojok kanan halaman VOUCHER.";
                    htpd = htpd + "\r\n\r\n";

                    htpd = htpd + "Masukkan Kode Voucher yang ada miliki, lalu tekan tombol OK.";
                    htpd = htpd + "\r\n\r\n";

                    htpd = htpd + "Jika proses berhasil, maka anda akan langsung diarahkan ke halaman MY VOUCHER dan e-Voucher tersebut sudah dapat anda gunakan di seluruh tenant Plaza Kenanga.";
                    htpd = htpd + "\r\n\r\n";

                    htpd = htpd + "Adapun cara penggunakan e-Voucher dapat anda lihat di halaman MY VOUCHER.";
                    htpd = htpd + "\r\n\r\n";

                    htpd = htpd + "*VOUCHER CODE ini anda dapatkan melalui Event - Event atau promo - promo tertentu yang diadakan oleh Plaza Kenanga dan akan dikirimkan melalui email.";
                    htpd = htpd + "\r\n\r\n";

                    htpd = htpd + "*Jika terdapat kendala pada aplikasi, mohon mendatangi Counter Customer Service kami terdekat.";
                    htpd = htpd + "\r\n\r\n";

                    // The dialog has no title bar; its OK button only closes it.
                    final Dialog dialogMobile = new Dialog(mContext);
                    dialogMobile.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialogMobile.setContentView(R.layout.dialog_howto);
                    TextView btnmOK = (TextView) dialogMobile.findViewById(R.id.btn_ok);
                    TextView tvheader = (TextView) dialogMobile.findViewById(R.id.header_id);
                    btnmOK.setText("OK");
                    // A fixed heading line is put before the guide text.
                    tvheader.setText("Cara mendapatkan e-Voucher \r\n\r\n"+htpd);
                    btnmOK.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialogMobile.cancel();
                        }
                    });
                    dialogMobile.show();
                    dialogMobile.getWindow().setBackgroundDrawableResource(R.drawable.roundshapebtn);
                }else {
                    // String.split drops trailing empty pieces, so "Step A;Step B;" gives two
                    // steps, joined below as "Step A\r\n\r\nStep B" with a blank line between
                    // them.
                    String[] htudetail = voucher.getHtu().split(";");
                    for (int i = 0; i < htudetail.length; i++) {
                        if (i == 0) {
                            htpd = htudetail[i];
                        } else {
                            htpd = htpd + "\r\n\r\n" + htudetail[i];
                        }
                    }

                    final Dialog dialogMobile = new Dialog(mContext);
                    dialogMobile.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialogMobile.setContentView(R.layout.dialog_howto);
                    TextView btnmOK = (TextView) dialogMobile.findViewById(R.id.btn_ok);
                    TextView tvheader = (TextView) dialogMobile.findViewById(R.id.header_id);
                    btnmOK.setText("OK");
                    tvheader.setText(htpd);
                    btnmOK.setOnClickListener(new View.OnClickListener() {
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

        holder.redeembtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back and outside touches are turned off, so only the Yes or No buttons can close
                // this confirmation.
                final Dialog dialogMobile = new Dialog(mContext);
                dialogMobile.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialogMobile.setContentView(R.layout.dialog_yesno);
                dialogMobile.setCanceledOnTouchOutside(false);
                dialogMobile.setCancelable(false);
                TextView btnmOK = (TextView) dialogMobile.findViewById(R.id.btn_ok);
                TextView btnmNo = (TextView) dialogMobile.findViewById(R.id.btn_no);
                TextView btnmCan = (TextView) dialogMobile.findViewById(R.id.btn_cancel);
                TextView tvheader = (TextView) dialogMobile.findViewById(R.id.header_id);
                // The third button is hidden, leaving a two-choice dialog.
                btnmCan.setVisibility(View.GONE);

                tvheader.setText("Apakah anda ingin melakukan penukaran poin untuk "+voucher.getNmvoucher()+"?");
                btnmOK.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialogMobile.cancel();
                        // Redeeming by points sends an empty voucher code; the card number and
                        // security code come from the current session.
                        GetRedeem(sesi.getCardno(), sesi.getSecurityCode(), voucher.getKlasifikasi(), "");
                    }
                });
                btnmNo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialogMobile.cancel();
                    }
                });
                dialogMobile.show();
                dialogMobile.getWindow().setBackgroundDrawableResource(R.drawable.roundshapebtn);
            }
        });
    }

    @Override
    public int getItemCount() {
        return voucherList.size();
    }

    /**
     * Each call builds and starts a new task, since an AsyncTask instance can run only once. The
     * final parameters are captured by the local class and become the four form fields.
     */
    public void GetRedeem(final String cardno, final String securitycode, final String klasifikasi, final String vouchercode) {

        class SendPostReqAsyncTask extends AsyncTask<String, Void, String> {
            String status_upload,dataLoad;
            Activity activity;
            private ProgressDialog dialogg;

            @Override
            protected void onPreExecute() {
                // The cast means mContext must be an Activity, or this throws before the request
                // is sent.
                dialogg = new ProgressDialog(mContext);
                dialogg.setOwnerActivity((Activity) mContext);
                // Kept so onPostExecute can check whether the owning activity is finishing.
                activity = dialogg.getOwnerActivity();
                dialogg.setMessage("Loading...");
                dialogg.setCancelable(false);
                dialogg.show();

            }

            @Override
            protected String doInBackground(String... params) {
                try {
                    List<NameValuePair> nameValuePairs = new LinkedList<NameValuePair>();
                    nameValuePairs.add(new BasicNameValuePair("cardno", cardno));
                    nameValuePairs.add(new BasicNameValuePair("securitycode", securitycode));
                    nameValuePairs.add(new BasicNameValuePair("klasifikasi", klasifikasi));
                    nameValuePairs.add(new BasicNameValuePair("vouchercode", vouchercode));

                    URLEncodedUtils.format(nameValuePairs, "utf-8");
                    // The four values travel in the form-encoded POST body, not the query string.
                    String uploadUrl = SessionMgr.global_urlscx + "/ws_scx/sc_scx.asmx/redeem_insert_mob?" ;
                    BasicHttpParams httpParameters = new BasicHttpParams();
                    // Connecting may take at most 3000 ms and each read at most 5000 ms; going
                    // past either limit raises an IOException, whose text then becomes the status.
                    HttpConnectionParams.setConnectionTimeout(httpParameters, 3000);
                    HttpConnectionParams.setSoTimeout(httpParameters, 5000);
                    HttpClient client = new DefaultHttpClient(httpParameters);
                    HttpPost post = new HttpPost(uploadUrl);
                    post.setEntity(new UrlEncodedFormEntity(nameValuePairs));
                    HttpResponse response = client.execute(post);

                    response.getEntity();

                    // The decision in onPostExecute rests on this field, which holds either the
                    // reply body or an exception's text.
                    status_upload = request(response);
                } catch (ClientProtocolException e) {
                    System.out.println("catch >>" + e);
                    status_upload = e.toString();
                } catch (IOException e) {
                    System.out.println("catch e status user>>" + e);
                    // On a failure the exception text becomes the status, so the check at
                    // index 75 runs against that text rather than a service reply.
                    status_upload = e.toString();
                }  catch (Exception e) {
                    e.printStackTrace();
                    status_upload = e.toString();
                }
                // onPostExecute reads status_upload instead of this returned value.
                return "Penukaran point berhasil.";
            }

            @Override
            protected void onPostExecute(String a) {
                // The progress dialog is dismissed only while its activity is alive, since
                // dismissing one whose activity is going away can throw.
                if(activity != null && !activity.isFinishing()) {
                    if (dialogg != null && dialogg.isShowing()) {
                        dialogg.dismiss();
                    }
                }
                // The status flag sits at a fixed offset after the service's XML wrapper
                if(status_upload != null) {
                    // The length guard keeps substring from throwing. A reply with "Y" as its 76th
                    // character (index 75) counts as success; a reply of exactly 75 characters
                    // goes to the else branch and is shown whole. Offsets count the rebuilt text
                    // from request, where each line ends in a single newline.
                    if (status_upload.length() > 75 && status_upload.substring(75, 76).equals("Y")) {
                        final Dialog dialogMobile = new Dialog(mContext);
                        dialogMobile.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        dialogMobile.setContentView(R.layout.dialog_yesno);
                        dialogMobile.setCanceledOnTouchOutside(false);
                        dialogMobile.setCancelable(false);
                        TextView btnmOK = (TextView) dialogMobile.findViewById(R.id.btn_ok);
                        TextView btnmNo = (TextView) dialogMobile.findViewById(R.id.btn_no);
                        TextView btnmCan = (TextView) dialogMobile.findViewById(R.id.btn_cancel);
                        TextView tvheader = (TextView) dialogMobile.findViewById(R.id.header_id);
                        btnmOK.setText("OK");
                        btnmCan.setVisibility(View.GONE);
                        btnmNo.setVisibility(View.GONE);
                        tvheader.setText("Penukaran point berhasil" + "\r\n");
                        btnmOK.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialogMobile.cancel();

                                // The chosen tab is saved as the string "1" under "mytab" and is
                                // also passed as the int extra 1, so the Voucher screen can read
                                // it from either place. commit writes before returning.
                                sharedPreferences = mContext.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
                                editor = sharedPreferences.edit();
                                editor.putString("mytab", "1");
                                editor.commit();

                                Intent intent = new Intent(mContext, Voucher.class);
                                intent.putExtra("mytab", 1);
                                // Started straight from mContext, which the cast in onPreExecute
                                // requires to be an Activity, so no new-task flag is needed.
                                mContext.startActivity(intent);
                            }
                        });
                        dialogMobile.show();
                        dialogMobile.getWindow().setBackgroundDrawableResource(R.drawable.roundshapebtn);
                    } else {
                        // On failure, everything from index 75 onward is shown as the message,
                        // with only the closing string tag removed, so any other markup after the
                        // flag reaches the toast as text. A shorter reply is shown whole.
                        String result = status_upload.length() > 75 ? status_upload.substring(75) : status_upload;
                        result = result.replace("</string>", "");
                        Toast.makeText(mContext, result, Toast.LENGTH_LONG).show();
                    }
                }
            }
        }
        // Runs with no arguments, since doInBackground reads only the captured values.
        SendPostReqAsyncTask sendPostReqAsyncTask = new SendPostReqAsyncTask();
        sendPostReqAsyncTask.execute();

    }

    /**
     * Reads the whole response body line by line; each line gets a trailing newline, and the last
     * line read is kept in upload_ket. Any failure returns "Error", which is shorter than 75
     * characters and so is shown whole after a redeem.
     */
    public String request(HttpResponse response) {
        // Stays empty if the body has no lines.
        String result = "";
        try {
            InputStream in = response.getEntity().getContent();
            BufferedReader reader = new BufferedReader(new InputStreamReader(
                    in));
            StringBuilder str = new StringBuilder();
            String line = null;
            while ((line = reader.readLine()) != null) {
                // readLine strips line endings, so a "\r\n" reply is rebuilt with "\n" only, which
                // moves the characters that the check at index 75 reads.
                str.append(line + "\n");
                upload_ket = line;
            }
            in.close();
            result = str.toString();
            upload_status1 = result;
        } catch (Exception e) {
            result = "Error";
        }
        return result;
    }



}
