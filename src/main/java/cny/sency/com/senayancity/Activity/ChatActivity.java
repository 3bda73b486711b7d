/*
 * Shows a support chat as a scrolling message list that is fetched from and posted to a web
 * service, using the card number and security code held in SessionManager. getChat runs from
 * onCreate, from the swipe gesture, from the refresh button and after each successful send. Its
 * background task parses the reply into a private list, and onPostExecute copies that list into
 * msgDtoList and calls refreshData to rebind the RecyclerView. sendMessage posts the typed text
 * and, only when the service answers "Y", clears the input and starts a new getChat. Network work
 * runs in AsyncTask bodies, and list and view changes happen in onPostExecute on the main thread.
 */
package cny.sency.com.senayancity.Activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import cny.sency.com.senayancity.Message.ChatAppMsgAdapter;
import cny.sency.com.senayancity.Message.ChatAppMsgDTO;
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

public class ChatActivity extends AppCompatActivity{

    /**
     * Held as a field so the anonymous listeners and tasks can build dialogs and toasts against
     * this activity.
     */
    Context context = this;
    EditText msgInputText;
    RecyclerView msgRecyclerView;
    /**
     * Final so the adapter keeps one list. A fetch parses into its own list and this one is
     * cleared and refilled from it on the main thread, never replaced.
     */
    final List<ChatAppMsgDTO> msgDtoList = new ArrayList<>();
    /**
     * Stays null until the first getChat reaches onPostExecute and refreshData runs, so code that
     * uses it, such as scrollToBottom, must run after that point.
     */
    ChatAppMsgAdapter chatAppMsgAdapter;
    public SessionManager sesi;
    LinearLayout header;
    /**
     * Like the adapter, this is assigned only in refreshData and is rebuilt on each call.
     */
    LinearLayoutManager linearLayoutManager;
    int i;
    Button refresh;
    private SwipeRefreshLayout swipe;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);
        sesi = new SessionManager(context);
        msgRecyclerView = (RecyclerView)findViewById(R.id.reyclerview_message_list);
        header = (LinearLayout) findViewById(R.id.header);
        refresh = (Button) findViewById(R.id.refreshbtn);
        // onPostExecute of this fetch uses swipe, which is only assigned further down; that works
        // because onPostExecute is posted to the main thread and cannot run before onCreate
        // returns.
        getChat(sesi.getCardno(), sesi.getSecurityCode());

        msgInputText = (EditText)findViewById(R.id.chat_input_msg);
        ImageView sendMsgImageView = (ImageView)findViewById(R.id.chat_send_msg);
        sendMsgImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                String msgContent = msgInputText.getText().toString();
                // Only zero-length input is skipped; text made only of spaces still counts as
                // non-empty and is sent.
                if(!TextUtils.isEmpty(msgContent))
                {
                    // "CS" is passed as the recipient (penerima) of every message sent from this
                    // screen.
                    sendMessage(sesi.getCardno(),sesi.getSecurityCode(),"CS",msgContent);
                }
            }
        });


        msgInputText.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // The oldBottom > 0 check skips the first layout, when the old bounds are all
                // zero. For example, if the bottom moves from 1200 to 1300 the header scrolls to y
                // = 1200; any shrink or first layout puts it back at 0.
                if (bottom > oldBottom && oldBottom>0) {
                    header.scrollTo(0,oldBottom);
                } else {
                    header.scrollTo(0,0);
                }
            }
        });

        msgRecyclerView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // Runs when the list's view gets shorter, as when the window shrinks, and scrolls
                // so the last message stays visible. An empty list gives -1, which is clamped to
                // 0.
                if (bottom < oldBottom) {
                    int lastItemPosition = msgDtoList.size()-1;
                    if(lastItemPosition<0) lastItemPosition=0;
                    msgRecyclerView.smoothScrollToPosition(lastItemPosition);
                }
            }
        });

        swipe = (SwipeRefreshLayout) findViewById(R.id.swipe);

        swipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() { @Override public void onRefresh() {
            // The swipe spinner is hidden at once; the progress dialog from getChat shows the load
            // instead, and onPostExecute clears the refreshing state again.
            swipe.setRefreshing(false);
            getChat(sesi.getCardno(), sesi.getSecurityCode());
        }
        });

        refresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getChat(sesi.getCardno(), sesi.getSecurityCode());
            }
        });
    }

    /**
     * Jumps without animation to the last adapter item, aligned at offset 0. It needs
     * chatAppMsgAdapter and linearLayoutManager, which exist only after refreshData.
     */
    private void scrollToBottom() {
        if (chatAppMsgAdapter.getItemCount() > 0) {
            int lastAdapterItemPosition = chatAppMsgAdapter.getItemCount() - 1;
            linearLayoutManager.scrollToPositionWithOffset(lastAdapterItemPosition, 0);
        }
    }


    /**
     * Ends this activity and returns to the screen below it on the back stack.
     */
    public void back(View v){
        finish();
    }

    /**
     * Builds a new layout manager and adapter over msgDtoList on every call, then moves to the
     * newest message.
     */
    void refreshData(){
        //ini buat banner
        header.scrollTo(0,0);

        //ini buat list pesan
        msgRecyclerView.setHasFixedSize(true);
        linearLayoutManager = new LinearLayoutManager(this);
        msgRecyclerView.setLayoutManager(linearLayoutManager);

        chatAppMsgAdapter = new ChatAppMsgAdapter(msgDtoList);
        msgRecyclerView.setAdapter(chatAppMsgAdapter);

        // Shows the newest message; with 5 messages this scrolls to position 4.
        msgRecyclerView.scrollToPosition(chatAppMsgAdapter.getItemCount()-1);

    }

    /**
     * Fetches the full message history. A successful parse replaces the shown list; an empty reply
     * or a failed request keeps the messages already shown.
     */
    public void getChat(final String cardno, final String securityCode){
        class SendPostReqAsyncTask extends AsyncTask<String, Void, String> {

            private ProgressDialog dialogg;

            JSONObject  firstMessage;

            /**
             * Filled only on the background thread and read only in onPostExecute, so the main
             * thread never sees a list that is still being built.
             */
            final List<ChatAppMsgDTO> fetched = new ArrayList<>();

            @Override
            protected String doInBackground(String... params) {

                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                nameValuePairs.add(new BasicNameValuePair("cardno", cardno));
                nameValuePairs.add(new BasicNameValuePair("securitycode", securityCode));

                try {
                    HttpParams httpParams = new BasicHttpParams();

                    // Both limits are 5000 ms: one for opening the connection and one for waiting
                    // for data.
                    int timeoutConnection = 5000;
                    HttpConnectionParams.setConnectionTimeout(httpParams, timeoutConnection);
                    // Set the default socket timeout (SO_TIMEOUT)
                    // in milliseconds which is the timeout for waiting for data.
                    int timeoutSocket = 5000;
                    HttpConnectionParams.setSoTimeout(httpParams, timeoutSocket);

                    HttpClient httpClient = new DefaultHttpClient(httpParams);
                    // creating HTTP Post
                    HttpPost httpPost = new HttpPost(SessionMgr.global_urlscx + "/ws_scx/sc_scx.asmx/chat_get_msg_json?");

                    httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

                    // Making HTTP Request
                    HttpResponse response = httpClient.execute(httpPost);

                    HttpEntity httpEntity = response.getEntity();

                    String json = EntityUtils.toString(httpEntity);
                    JSONObject obj = new JSONObject(json);

                    // A reply without a "response" key throws JSONException, so firstMessage stays
                    // null and the old list is kept.
                    JSONArray jsonArray = obj.getJSONArray("response");

                    // Index 0 throws JSONException on an empty array, so firstMessage stays null
                    // and an empty response keeps the previous messages.
                    this.firstMessage = jsonArray.getJSONObject(0);

                    if (response != null) {
                        ChatAppMsgDTO msgDto;
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);

                            // "L" becomes a received message with waktu as the third argument; any
                            // other value becomes a sent message with waktu as the fourth
                            // argument.
                            if(jsonObject.getString("st_position").equals("L")){
                                msgDto = new ChatAppMsgDTO(ChatAppMsgDTO.MSG_TYPE_RECEIVED, jsonObject.getString("pesan"),jsonObject.getString("waktu"),"");
                                fetched.add(msgDto);
                            } else {
                                msgDto = new ChatAppMsgDTO(ChatAppMsgDTO.MSG_TYPE_SENT, jsonObject.getString("pesan"),"",jsonObject.getString("waktu"));
                                fetched.add(msgDto);
                            }
                        }

                    }

                } catch (IOException e) {
                    Log.e("No Connection", String.valueOf(e.getMessage()));
                    e.printStackTrace();
                } catch (JSONException e) {
                    Log.e("No Connection", e.getMessage());
                    e.printStackTrace();
                }


                // The result is not used; the outcome reaches the UI through fetched and firstMessage.
                return "";
            }

            @Override
            protected void onPostExecute(String result) {

                super.onPostExecute(result);

                if (dialogg != null && dialogg.isShowing()) {

                    dialogg.dismiss();

                }
                // firstMessage is set before the loop, so if a later item lacks a key, the list is
                // replaced with the items parsed before that item.
                if (firstMessage != null) {
                    msgDtoList.clear();
                    msgDtoList.addAll(fetched);
                }
                // Runs even when nothing changed, so the view is rebuilt and scrolled to the last
                // message after every fetch.
                refreshData();
                swipe.setRefreshing(false);


            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                dialogg = new ProgressDialog(context);
                dialogg.setMessage("Loading...");
                dialogg.show();
            }

        }
        SendPostReqAsyncTask sendPostReqAsyncTask = new SendPostReqAsyncTask();
        sendPostReqAsyncTask.execute();
    }

    /**
     * Posts one message from the card holder to the given recipient and reads the outcome from the
     * "result" field of the first element of "data".
     */
    private void sendMessage(final String cardno, final String securityCode,final String penerima,final String pesan){
        class SendPostReqAsyncTask extends AsyncTask<String, Void, String> {

            private ProgressDialog dialogg;

            private String hasil;

            private JSONObject status;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                dialogg = new ProgressDialog(ChatActivity.this);
                dialogg.setMessage("Loading...");
                // Not cancelable, so the user cannot dismiss it while the send is running.
                dialogg.setCancelable(false);
                dialogg.show();
            }

            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);
                if (dialogg != null && dialogg.isShowing()) {

                    dialogg.dismiss();
                }

                // Only "Y" counts as sent. Any other value, a failed request or unreadable JSON
                // leaves the typed text in place and shows no message.
                if(hasil!=null)
                    if(hasil.equals("Y")){
                        msgInputText.setText("");
                        Toast.makeText(context, "Pesan berhasil terkirim", Toast.LENGTH_SHORT).show();
                        // Reloads the chat, so the sent message appears from the server's list
                        // rather than being added locally.
                        getChat(sesi.getCardno(), sesi.getSecurityCode());
                    }
            }

            @Override
            protected String doInBackground(String... params) {
                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

                nameValuePairs.add(new BasicNameValuePair("pengirim", cardno));
                nameValuePairs.add(new BasicNameValuePair("securitycode", securityCode));
                nameValuePairs.add(new BasicNameValuePair("penerima", penerima));
                nameValuePairs.add(new BasicNameValuePair("pesan", pesan));

                try {
                    HttpParams httpParams = new BasicHttpParams();

                    int timeoutConnection = 5000;
                    HttpConnectionParams.setConnectionTimeout(httpParams, timeoutConnection);
                    // Set the default socket timeout (SO_TIMEOUT)
                    // in milliseconds which is the timeout for waiting for data.
                    int timeoutSocket = 5000;
                    HttpConnectionParams.setSoTimeout(httpParams, timeoutSocket);

                    HttpClient httpClient = new DefaultHttpClient(httpParams);
                    // creating HTTP Post
                    HttpPost httpPost = new HttpPost(SessionMgr.global_urlscx + "/ws_scx/sc_scx.asmx/chat_msg_json?");

                    httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

                    // Making HTTP Request
                    HttpResponse response = httpClient.execute(httpPost);

                    HttpEntity httpEntity = response.getEntity();

                    String json = EntityUtils.toString(httpEntity);
                    JSONObject obj = new JSONObject(json);

                    JSONArray jsonArray = obj.getJSONArray("data");

                    status = jsonArray.getJSONObject(0);

                    hasil = status.getString("result");

                } catch (IOException e) {
                    Log.e("Error", String.valueOf(e.getMessage()));
                    e.printStackTrace();
                } catch (JSONException e) {
                    Log.e("ErrorJson", e.getMessage());
                    e.printStackTrace();
                }


                return "";
            }



        }

        SendPostReqAsyncTask sendPostReqAsyncTask = new SendPostReqAsyncTask();
        sendPostReqAsyncTask.execute();
    }

}
