/*
 * Walks the user through spending a voucher at a tenant as a chain of modal dialogs, then posts
 * the redemption to a web service and returns to the Voucher screen. onCreate asks for
 * confirmation when SessionMgr.namatenant is longer than one character. A holding above one goes
 * through writeQTY for an amount and lastconfirm for the total value, while a single voucher goes
 * straight to the PIN check with quantity "1". currentPassword compares the typed PIN with the
 * session's stored password and, only on a match, calls GetUseVoucher, which runs the POST off the
 * main thread and reads the reply through request. Voucher, tenant and quantity data come from
 * static SessionMgr fields, while sesi, created in onCreate, supplies the card number, security
 * code and PIN.
 */
package cny.sency.com.senayancity.voucherProcess;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import cny.sency.com.senayancity.Activity.Voucher;
import cny.sency.com.senayancity.R;
import cny.sency.com.senayancity.SessionManager;
import cny.sency.com.senayancity.SessionMgr;

import com.google.android.material.textfield.TextInputLayout;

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
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class usevoucher extends AppCompatActivity {

    /**
     * The activity itself, used as the Context for every dialog, progress dialog and toast built
     * here, including those created inside listeners and the async task.
     */
    final Context context = this;
    /**
     * Created in onCreate; currentPassword reads the stored PIN from it, and the call to
     * GetUseVoucher takes the card number and security code from it, so it must exist before any
     * dialog button is tapped.
     */
    public SessionManager sesi;
    /**
     * Both start empty and are overwritten by request with the reply's last line and its full
     * text.
     */
    String upload_ket = "",upload_status1 = "";
    /**
     * Assigned again in the async task's callbacks each time a reply is handled, then used to
     * store which tab to reopen.
     */
    private SharedPreferences sharedPreferences;
    private SharedPreferences.Editor editor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_usevoucher);

        sesi = new SessionManager(context);

        // The whole flow starts only when a tenant name longer than one character is set;
        // otherwise the activity shows just its layout and no dialog.
        if (SessionMgr.namatenant.length() > 1) {

            final Dialog dialogMobile = new Dialog(context);
            dialogMobile.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialogMobile.setContentView(R.layout.dialog_yesno);
            // Neither a touch outside nor the back key closes this question, so the user has to
            // choose yes or no.
            dialogMobile.setCanceledOnTouchOutside(false);
            dialogMobile.setCancelable(false);

            TextView btn_ok = (TextView) dialogMobile.findViewById(R.id.btn_ok);
            TextView btn_no = (TextView) dialogMobile.findViewById(R.id.btn_no);
            TextView btn_cancel = (TextView) dialogMobile.findViewById(R.id.btn_cancel);
            TextView tv_header_id = (TextView) dialogMobile.findViewById(R.id.header_id);
            // The shared yes/no layout has a third button that this question does not use.
            btn_cancel.setVisibility(View.GONE);
            tv_header_id.setText("Apakah anda ingin menggunakan " + SessionMgr.namavoucher + " di Tenant  " + SessionMgr.namatenant + " ?");

            btn_ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialogMobile.cancel();

                    // With more than one voucher held, the user picks how many to use; with one or
                    // fewer, quantity "1" goes directly to the PIN check and the value
                    // confirmation is skipped.
                    if (Integer.parseInt(SessionMgr.qtyvoucher) > 1) {
                        writeQTY();
                    } else {
                        currentPassword("1");
                    }
                }
            });
            btn_no.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialogMobile.cancel();
                    // Declining closes the activity without any network call.
                    finish();
                }
            });
            dialogMobile.show();
            Window window = dialogMobile.getWindow();
            window.setBackgroundDrawableResource(R.drawable.roundshapebtn);
        }
    }

    /**
     * Shows the PIN dialog for a given quantity and, on a match, starts the redemption; qty is
     * passed through unchanged as the "qty" form field.
     */
    private void currentPassword (final String qty) {
        final Dialog dialognewpas = new Dialog(context);
        dialognewpas.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialognewpas.setContentView(R.layout.new_password);
        dialognewpas.setCancelable(false);

        final EditText newpass = (EditText) dialognewpas.findViewById(R.id.edt_newpass);
        TextInputLayout confirm_textinputlayout = (TextInputLayout) dialognewpas.findViewById(R.id.confirm_password_ed_wrapper);
        TextView ok = (TextView) dialognewpas.findViewById(R.id.tv_ok_newpass);
        TextView titleconfirm = (TextView) dialognewpas.findViewById(R.id.judul_pass);
        TextView btn_no = (TextView) dialognewpas.findViewById(R.id.btn_no);

        titleconfirm.setText("Untuk keamanan transaksi, mohon masukkan 6 digit PIN Password yang anda gunakan.");
        // The layout's confirm-password field is hidden, leaving a single entry box for the PIN.
        confirm_textinputlayout.setVisibility(View.GONE);
        btn_no.setVisibility(View.VISIBLE);

        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The dialog closes before the check. A wrong entry shows a toast and builds a
                // fresh dialog by calling currentPassword again with the same qty, so retries have
                // no limit.
                dialognewpas.cancel();

                // Exact string comparison with sesi.getPassword(); on a match, the tenant code,
                // card number, SessionMgr.barcodetext as the voucher code, security code and
                // quantity are sent.
                if (newpass.getText().toString().equals(sesi.getPassword())) {
                    GetUseVoucher(SessionMgr.kdtenat,sesi.getCardno(),SessionMgr.barcodetext,sesi.getSecurityCode(),qty);
                } else {
                    Toast.makeText(context, "Password yang anda masukkan salah.", Toast.LENGTH_SHORT).show();
                    currentPassword(qty);
                }
            }
        });

        btn_no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancelling closes only the PIN dialog; the activity stays open with no dialog
                // showing.
                dialognewpas.cancel();
            }
        });

        dialognewpas.show();
        Window window = dialognewpas.getWindow();
        window.setBackgroundDrawableResource(R.drawable.roundshapebtn);
    }

    /**
     * Asks how many vouchers to use, pre-filled with 1, and checks the entry against
     * SessionMgr.qtyvoucher. Every rejection closes this dialog, shows a toast and opens a new
     * one, while a valid count moves on to lastconfirm.
     */
    public void writeQTY() {
        final Dialog dialogMobile = new Dialog(context);
        dialogMobile.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogMobile.setContentView(R.layout.dialog_voucher_qty);

        final EditText edt_qty = (EditText) dialogMobile.findViewById(R.id.edt_qty);
        TextView tv_titleedt = (TextView) dialogMobile.findViewById(R.id.tv_titleedt);
        TextView btn_ok = (TextView) dialogMobile.findViewById(R.id.tv_btn_edit);
        TextView btn_cancel = (TextView) dialogMobile.findViewById(R.id.tv_btn_cancel);

        tv_titleedt.setText("Masukkan jumlah voucher yang akan anda gunakan.\r\n( maksimal "+ SessionMgr.qtyvoucher+" )");
        edt_qty.setText("1");

        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String qty = edt_qty.getText().toString();
                // An empty entry is refused first, so the parseInt below is never reached with no
                // digits.
                if (qty.length() < 1) {
                    Toast.makeText(context, "jumlah tidak boleh kosong.", Toast.LENGTH_SHORT).show();
                    dialogMobile.cancel();
                    writeQTY();
                }else if (qty.startsWith("0")) {
                    Toast.makeText(context, "jumlah tidak boleh 0.", Toast.LENGTH_SHORT).show();
                    dialogMobile.cancel();
                    writeQTY();
                }else {
                    // Example: with qtyvoucher "3", entering 4 is refused and 2 continues as
                    // lastconfirm("2"); the typed text, not the parsed int, is passed on.
                    int jumlahInt =  Integer.parseInt(qty);
                    int maksVoucher =  Integer.parseInt(SessionMgr.qtyvoucher);
                    if (jumlahInt > maksVoucher) {
                        Toast.makeText(context, "jumlah tidak boleh melebihi voucher yang anda miliki, saat ini voucher anda berjumlah "+ SessionMgr.qtyvoucher, Toast.LENGTH_SHORT).show();
                        dialogMobile.cancel();
                        writeQTY();
                    }else {
                        dialogMobile.cancel();
                        lastconfirm(qty);
                    }
                }
            }
        });

        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancelling the quantity prompt ends the activity, unlike cancelling the PIN
                // dialog.
                dialogMobile.dismiss();
                finish();
            }
        });
        dialogMobile.show();
        Window window = dialogMobile.getWindow();
        window.setBackgroundDrawableResource(R.drawable.roundshapebtn);
    }

    /**
     * Shows the total value of the chosen quantity and, on yes, opens the PIN check for that same
     * quantity.
     */
    public void lastconfirm(final String jumlah) {

        // Total is the quantity times SessionMgr.nilaivoucher, both parsed as doubles; for example
        // "3" and "50000" give 150000.0.
        Double hitungVNominal = Double.parseDouble(jumlah) * Double.parseDouble(SessionMgr.nilaivoucher);

        final Dialog dialogMobile = new Dialog(context);
        dialogMobile.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogMobile.setContentView(R.layout.dialog_yesno);
        dialogMobile.setCanceledOnTouchOutside(false);
        dialogMobile.setCancelable(false);

        TextView btn_ok = (TextView) dialogMobile.findViewById(R.id.btn_ok);
        TextView btn_no = (TextView) dialogMobile.findViewById(R.id.btn_no);
        TextView btn_cancel = (TextView) dialogMobile.findViewById(R.id.btn_cancel);
        TextView tv_header_id = (TextView) dialogMobile.findViewById(R.id.header_id);
        btn_cancel.setVisibility(View.GONE);

        // %,.0f drops decimals and inserts the default locale's grouping separator, so 150000.0
        // shows as 150,000 in an English locale.
        tv_header_id.setText("Apakah anda yakin akan menggunakan e-Voucher senilai : \r\n\r\nRp. " + String.format("%,.0f", hitungVNominal));

        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogMobile.cancel();
                currentPassword(jumlah);
            }
        });
        btn_no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogMobile.cancel();
                finish();
            }
        });
        dialogMobile.show();
        Window window = dialogMobile.getWindow();
        window.setBackgroundDrawableResource(R.drawable.roundshapebtn);
    }

    /**
     * Posts the redemption on a background thread, then on the main thread shows either a success
     * dialog or a toast with the service's text. Both paths end by finishing this activity and
     * opening Voucher with tab 1 recorded.
     */
    public void GetUseVoucher(final String kdlokasi, final String cardno, final String vouchercode,final String securitycode,final String qty) {
        class SendPostReqAsyncTask extends AsyncTask<String, Void, String> {
            /**
             * A non-cancellable spinner, shown from onPreExecute until onPostExecute, that blocks
             * input during the request.
             */
            private ProgressDialog dialogg;
            /**
             * Holds the raw reply text from request, or an exception's toString when the call
             * fails; onPostExecute decides the outcome from this value, not from the returned
             * string.
             */
            String status_upload;

            protected void onPreExecute() {
                dialogg = new ProgressDialog(context);
                dialogg.setMessage("Loading...");
                dialogg.setCancelable(false);
                dialogg.show();

            }

            @Override
            protected String doInBackground(String... params) {
                try {

                    // Add your data
                    List<NameValuePair> nameValuePairs = new LinkedList<NameValuePair>();
                    // Form fields are sent URL-encoded in the POST body in this order: code,
                    // cardno, novoucher, securitycode, qty.
                    nameValuePairs.add(new BasicNameValuePair("code", kdlokasi));
                    nameValuePairs.add(new BasicNameValuePair("cardno", cardno));
                    nameValuePairs.add(new BasicNameValuePair("novoucher", vouchercode));
                    nameValuePairs.add(new BasicNameValuePair("securitycode", securitycode));
                    nameValuePairs.add(new BasicNameValuePair("qty", qty));

                    String myURL = SessionMgr.global_urlscx + "/ws_scx/sc_scx.asmx/redeem_use_rev2?";

                    HttpParams httpParameters = new BasicHttpParams();
                    // The client allows 3 s to connect and 5 s between reads; hitting either limit
                    // throws an IOException, which is caught below, and its text becomes
                    // status_upload.
                    int timeoutConnection = 3000;
                    HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);

                    int timeoutSocket = 5000;
                    HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);

                    HttpClient httpClient = new DefaultHttpClient(httpParameters);
                    HttpPost httpPost = new HttpPost(myURL);
                    httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
                    HttpResponse response = httpClient.execute(httpPost);
                    response.getEntity();

                    // request drains the body and returns "Error" instead of throwing if reading
                    // fails.
                    status_upload = request(response);

                } catch (ClientProtocolException e) {
                    // Each failure path stores the exception's text so it can surface in the
                    // failure toast.
                    System.out.println("catch >>" + e);
                    status_upload = e.toString();

                } catch (IOException e) {
                    System.out.println("catch e status user>>" + e);
                    status_upload = e.toString();


                } catch (Exception e) {
                    e.printStackTrace();
                    status_upload = e.toString();
                }

                // The same fixed message is returned whether or not the call succeeded; it is
                // displayed only in the success dialog.
                return "Voucher berhasil digunakan.";
            }

            @Override
            protected void onPostExecute(final String s) {
                try {
                    if (dialogg != null && dialogg.isShowing())
                        dialogg.dismiss();

                    if (status_upload != null) {
                        // Only the character at index 75 signals the result, and "Y" means
                        // success. A reply of 75 characters or fewer gives an empty status and
                        // takes the failure branch; the "\n" that request adds after each line
                        // counts toward that index.
                        String status = status_upload.length() > 75 ? status_upload.substring(75, 76) : "";
                        if (status.equals("Y")) {

                            final Dialog dialogMobile = new Dialog(context);
                            dialogMobile.requestWindowFeature(Window.FEATURE_NO_TITLE);
                            dialogMobile.setContentView(R.layout.dialog_yesno);
                            dialogMobile.setCanceledOnTouchOutside(false);
                            dialogMobile.setCancelable(false);

                            TextView btn_ok = (TextView) dialogMobile.findViewById(R.id.btn_ok);
                            TextView btn_no = (TextView) dialogMobile.findViewById(R.id.btn_no);
                            TextView btn_cancel = (TextView) dialogMobile.findViewById(R.id.btn_cancel);
                            TextView tv_header_id = (TextView) dialogMobile.findViewById(R.id.header_id);
                            btn_ok.setText("OK");
                            btn_cancel.setVisibility(View.GONE);
                            btn_no.setVisibility(View.GONE);
                            // Only the OK button stays visible, and the header shows the fixed
                            // message from doInBackground.
                            tv_header_id.setText(s + "\r\n");

                            btn_ok.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialogMobile.cancel();

                                    // Stores "mytab" = "1" with commit(), which writes
                                    // synchronously, so the value is saved before Voucher starts;
                                    // the same 1 is also sent as an int extra.
                                    sharedPreferences = getApplicationContext().getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
                                    editor = sharedPreferences.edit();
                                    editor.putString("mytab", "1");
                                    editor.commit();

                                    finish();
                                    Intent intent = new Intent(getApplicationContext(), Voucher.class);
                                    intent.putExtra("mytab",1);
                                    // The activity is started through the application context,
                                    // which is not an activity, so Android requires
                                    // FLAG_ACTIVITY_NEW_TASK.
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    getApplicationContext().startActivity(intent);
                                }
                            });
                            dialogMobile.show();
                            Window window = dialogMobile.getWindow();
                            window.setBackgroundDrawableResource(R.drawable.roundshapebtn);
                        } else {
                            // a reply shorter than the service's envelope ("Error", an exception's text) is shown whole
                            String substring = status_upload.length() > 75 ? status_upload.substring(75) : status_upload;
                            // Shows everything after index 75 with every "</string>" removed.
                            Toast.makeText(getApplicationContext(), substring.replace("</string>", ""), Toast.LENGTH_LONG).show();

                            sharedPreferences = getApplicationContext().getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
                            editor = sharedPreferences.edit();
                            editor.putString("mytab", "1");
                            editor.commit();

                            // Unlike the success path, the failure path leaves at once without
                            // waiting for a tap.
                            finish();
                            Intent intent = new Intent(getApplicationContext(), Voucher.class);
                            intent.putExtra("mytab",1);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            getApplicationContext().startActivity(intent);
                        }

                    }

                }catch (IllegalArgumentException e){
                    // An IllegalArgumentException raised while handling the reply is only printed,
                    // and the remaining steps of the block are skipped.
                    System.out.println("catch e status user>>" + e);
                }
            }
        }

        SendPostReqAsyncTask sendPostReqAsyncTask = new SendPostReqAsyncTask();
        sendPostReqAsyncTask.execute();
    }

    /**
     * Reads the whole response body line by line and rebuilds it with "\n" after each line, so a
     * body with no final newline gains one. It also records the last line in upload_ket and the
     * full text in upload_status1; any exception while reading yields "Error".
     */
    public String request(HttpResponse response) {
        String resultString = "";
        try {
            InputStream in = response.getEntity().getContent();
            BufferedReader reader = new BufferedReader(new InputStreamReader(in));
            StringBuilder str = new StringBuilder();
            String line = null;
            while ((line = reader.readLine()) != null) {
                str.append(line + "\n");
                upload_ket = line;

            }

            in.close();
            resultString = str.toString();
            upload_status1 = resultString;

        } catch (Exception ex) {
            resultString = "Error";
        }
        return resultString;
    }
}
