/*
 * Lets the user pick one or more Mother's Room uses and send them as a reservation. On create it
 * builds the list and starts getRh, whose background task POSTs to the type endpoint and turns
 * each response entry into an unchecked ModelMom. Back on the UI thread it adds those entries to
 * item_list and rebinds the list. The Other checkbox opens a dialog whose text becomes momValue.
 * Submit joins the checked values and the Other entry into one comma-separated string and passes
 * it, with the session's card number and security code and SessionMgr.qrmom, to SetRh. SetRh's
 * task stores the server's result in datamom, and its onPostExecute acts on that value.
 */
package cny.sency.com.senayancity.Mom;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cny.sency.com.senayancity.R;
import cny.sency.com.senayancity.SessionManager;
import cny.sency.com.senayancity.SessionMgr;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Mom extends AppCompatActivity {

    /**
     * Reason text from the last Submit in the Other dialog. It is stored even when empty, and the
     * submit button reads it only while cbo is checked.
     */
    String momValue;
    private RecyclerView recyclerView;
    private ModelAdapterMom mAdapter;
    /**
     * The same list object the adapter holds. Because the field is final, each new adapter made by
     * initControls sees the items added to it later.
     */
    private final ArrayList<ModelMom> item_list = new ArrayList<ModelMom>();
    final Context context = this;
    /**
     * Result string that SetRh's task reads from the server; onPostExecute decides from it whether
     * to finish the screen.
     */
    String datamom;
    CheckBox cbo;
    CardView cv_other;
    private TextView txt_other, submit;
    /**
     * Read at submit time for the card number and security code sent with the reservation.
     */
    public SessionManager sesi;
    /**
     * Shared by both tasks: each onPreExecute creates and shows a new dialog here, and each
     * onPostExecute dismisses whichever dialog the field holds at that moment.
     */
    private ProgressDialog MomDialog;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mom);
        sesi = new SessionManager(context);

        cv_other = (CardView) findViewById(R.id.cv_other);
        txt_other = (TextView) findViewById(R.id.txt_other);

        submit = (TextView) findViewById(R.id.sumbitAll);

        // Runs before getRh, so the list already has an adapter (still empty) when the layout is
        // first drawn.
        initControls();
        // The options are read on a background thread and put into item_list when onPostExecute
        // runs, which gives the RecyclerView a new adapter over it.
        getRh(); //GET Room hire

        cbo = (CheckBox) findViewById(R.id.chk_selected_other);
        cbo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only checking the box opens the dialog. Unchecking just clears the box and
                // leaves txt_other showing the last reason, which then prefills the next dialog.
                if (cbo.isChecked()) {

                    final Dialog dialog = new Dialog(Mom.this);
                    dialog.setContentView(R.layout.dialog_mom);
                    final EditText et_other = (EditText) dialog.findViewById(R.id.edt_other);
                    Button btn_submit = (Button) dialog.findViewById(R.id.btn_Submit);
                    // A label other than "Other" is a reason entered earlier, so it is put into
                    // the field for editing.
                    if (!txt_other.getText().toString().equals("Other")) {
                        et_other.setText(txt_other.getText().toString());
                    }
                    btn_submit.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            processbtn();
                        }

                        public void processbtn() {
                            String reason = et_other.getText().toString();
                            momValue = reason;
                            // An empty reason unchecks the box, so submit adds no Other entry. A
                            // non-empty reason keeps the box checked and becomes the label.
                            if (!reason.isEmpty()) {
                                cbo.setChecked(true);
                                txt_other.setText(reason);
                                dialog.dismiss();
                            } else {
                                Toast.makeText(Mom.this, "Please let us know the reason for using Mother's Room.", Toast.LENGTH_SHORT).show();
                                cbo.setChecked(false);
                                dialog.dismiss();
                            }
                        }
                    });

                    dialog.show();
                    dialog.getWindow().setBackgroundDrawableResource(R.drawable.roundshapebtn);
                }

            }
        });


        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String strseltd = "";
                // other is read only inside the later cbo.isChecked() branch, so its null start
                // value never reaches the string.
                Integer other = null;
                if (cbo.isChecked()) {
                    other = 999;
                }
                // Joins the checked items' values in list order, with a comma only between
                // entries; for example, checked values "2" and "5" give "2,5".
                for (int i = 0; i < item_list.size(); i++) {
                    if (item_list.get(i).isSelected()) {
                        if (strseltd.length() == 0) {
                            strseltd = strseltd + item_list.get(i).getValuesC();
                        } else {
                            strseltd = strseltd + "," + item_list.get(i).getValuesC();
                        }
                    }
                }
                // The Other entry goes last as 999, a dash and the reason. With "2,5" and the
                // reason "Rest" the result is "2,5,999-Rest"; with no list item checked it is just
                // "999-Rest".
                if (cbo.isChecked()) {
                    if (strseltd.length() == 0) {

                        strseltd = strseltd + other + "-" + momValue;
                    } else {
                        strseltd = strseltd + "," + other + "-" + momValue;
                    }
                }

                // Nothing is sent when neither a list item nor Other is checked.
                if (strseltd.isEmpty()) {
                    Toast.makeText(Mom.this, "Can not be empty.", Toast.LENGTH_SHORT).show();
                } else {
                    // strseltd is sent as setoption and SessionMgr.qrmom as qrcode_room; all four
                    // values are read now, on the UI thread, and captured by the task.
                    SetRh(sesi.getCardno(),sesi.getSecurityCode(),strseltd, SessionMgr.qrmom);
                }
            }
        });
    }


    /**
     * Each call makes a new ModelAdapterMom over the same item_list and sets it, so the
     * RecyclerView drops its old rows and binds every item again.
     */
    private void initControls() {

        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        mAdapter = new ModelAdapterMom(item_list);
        recyclerView.setAdapter(mAdapter);
    }


    // get data RoomHire
    public void getRh(){
        // Posts with no form fields and expects a body like
        // {"response":[{"type_nm":...,"type_id":...}]}; type_nm becomes the row's name and type_id
        // the value that submit sends.
        class SendPostReqAsyncTask extends AsyncTask<String, Void, String> {
            String _response;
            JSONArray data;
            /** The options read; onPostExecute puts them into item_list on the UI thread. */
            final ArrayList<ModelMom> loaded = new ArrayList<ModelMom>();

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
               MomDialog = new ProgressDialog(Mom.this);
                MomDialog.setMessage("Please wait...");
                MomDialog.setCancelable(false);
                MomDialog.show();
            }

            @Override
            protected String doInBackground(String... params) {
                try {
                    // Both connecting and waiting for data time out after 5000 ms, which ends in
                    // an IOException and a null result.
                    HttpParams httpParam = new BasicHttpParams();
                    int timeoutCon = 5000;
                    HttpConnectionParams.setConnectionTimeout(httpParam, timeoutCon);
                    int timeoutScket = 5000;
                    HttpConnectionParams.setSoTimeout(httpParam, timeoutScket);
                    HttpClient httpClient = new DefaultHttpClient(httpParam);
                    HttpPost httpPost = new HttpPost(SessionMgr.global_urlscx + "/ws_scx/sc_scx.asmx/get_type_mother_room_json?");


                    HttpEntity httpEntity = httpClient.execute(httpPost).getEntity();

                    String body = EntityUtils.toString(httpEntity);
                    JSONObject json = new JSONObject(body);
                    // A body that is not a JSON object, or that has no "response" array, throws
                    // JSONException before any entry is read, giving a null result and no items.
                    data = json.getJSONArray("response");
                    // Each response entry needs type_nm and type_id; a missing key throws
                    // JSONException and stops the loop, keeping the entries read so far.
                    for (int i = 0; i < data.length(); i++) {
                        JSONObject d = data.getJSONObject(i);
                        String itemName = d.getString("type_nm");
                        String val = d.getString("type_id");

                        loaded.add(new ModelMom(itemName,val,false));
                    }


                } catch (IOException e) {
                    Log.e("Error", String.valueOf(e.getMessage()));
                    e.printStackTrace();
                    return null;
                } catch (JSONException e) {
                    Log.e("ErrorJson", e.getMessage());
                    e.printStackTrace();
                    return null;
                }

                // "oke" when the options were read; null when the request or parsing failed.
                return "oke";
            }


            @Override
            protected void onPostExecute(String _response) {
                super.onPostExecute(_response);
               // Skips dismissing once the activity has been destroyed.
               if (MomDialog.isShowing() && MomDialog !=null && !isDestroyed()) {
                    MomDialog.dismiss();
                }
                // The entries are added whatever _response is, so the rows are filled before the
                // No Connection toast decides anything.
                item_list.addAll(loaded);
                initControls();
                if (_response == null) {
                    Toast.makeText(Mom.this, "No Connection", Toast.LENGTH_SHORT).show();
                }

            }
        }

        // onPreExecute runs first on this thread and shows the progress dialog; doInBackground
        // then runs off the UI thread.
        new SendPostReqAsyncTask().execute();
    }

    /**
     * Sends the reservation: cardno, securitycode, setoption and qrcode_room go as form fields,
     * and the server's answer is read from data[0].result into datamom.
     */
    public void SetRh(final String cardno,
                      final String securitycode,
                      final String setoption,
                      final String qrcodeRoom) {
        class SendPostReqAsyncTask extends AsyncTask<String, Void, String> {

            JSONObject hasil;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();

                MomDialog = new ProgressDialog(Mom.this);
                MomDialog.setMessage("Please wait...");
                MomDialog.setCancelable(false);
                MomDialog.show();
            }


            @Override
            protected String doInBackground(String... params) {
                List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();
                nameValuePair.add(new BasicNameValuePair("cardno", cardno));
                nameValuePair.add(new BasicNameValuePair("securitycode", securitycode));
                nameValuePair.add(new BasicNameValuePair("setoption", setoption));
                nameValuePair.add(new BasicNameValuePair("qrcode_room", qrcodeRoom));
                try {
                    HttpParams httpParam = new BasicHttpParams();
                    int timeoutCon = 5000;
                    HttpConnectionParams.setConnectionTimeout(httpParam, timeoutCon);
                    int timeoutScket = 5000;
                    HttpConnectionParams.setSoTimeout(httpParam, timeoutScket);
                    HttpClient httpClient = new DefaultHttpClient(httpParam);
                    HttpPost httpPost = new HttpPost(SessionMgr.global_urlscx + "/ws_scx/sc_scx.asmx/set_mother_room_json?");
                    // The pairs are sent as a form-urlencoded body, in the order they were added.
                    httpPost.setEntity(new UrlEncodedFormEntity(nameValuePair));
                    HttpResponse httpResponse = httpClient.execute(httpPost);
                    HttpEntity httpEntity = httpResponse.getEntity();

                    String body = EntityUtils.toString(httpEntity);
                    JSONObject json = new JSONObject(body);
                    // A body like {"data":[{"result":"Y"}]} sets datamom to "Y". A missing or
                    // empty data array, or a missing result key, throws JSONException and leaves
                    // datamom unchanged.
                    JSONArray data = json.getJSONArray("data");
                    hasil = data.getJSONObject(0);
                    datamom = hasil.getString("result");


                } catch (IOException e) {
                    Log.e("Error", String.valueOf(e.getMessage()));
                    e.printStackTrace();
                } catch (JSONException e) {
                    Log.e("ErrorJson", e.getMessage());
                    e.printStackTrace();
                }

                // Returns "oke" whether the request worked or not; onPostExecute ignores s and
                // goes only by datamom.
                return "oke";
            }

            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);
                // Skips dismissing once the activity has been destroyed, as in getRh.
                if (MomDialog.isShowing() && !isDestroyed()) {
                    MomDialog.dismiss();
                }

                // "Y" means the reservation worked; datamom stays null when the request or
                // parsing failed, and the screen stays open to send again; anything else is shown
                // as the server's message.
                if ("Y".equals(datamom)) {
                    // The activity finishes on any answer of the server.
                    finish();
                    Toast.makeText(Mom.this, "Successfully reserved",
                            Toast.LENGTH_SHORT).show();

                } else if (datamom == null) {
                    Toast.makeText(Mom.this, "No Connection",
                            Toast.LENGTH_SHORT).show();
                } else {
                    finish();
                    Toast.makeText(Mom.this, datamom,
                            Toast.LENGTH_SHORT).show();

                }
            }
        }

        new SendPostReqAsyncTask().execute();
    }
}
