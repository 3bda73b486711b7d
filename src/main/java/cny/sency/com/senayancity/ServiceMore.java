/*
 * Loads the service list from get_list_service_json and shows it in a two-column grid. The SerMo
 * task fetches the JSON through HttpHandler on a worker thread. It appends each entry's six fields
 * to six parallel lists, so index i across them describes one service. onPostExecute then builds
 * the RecyclerView over those lists with RecyclerViewAdapterServices and closes the loading
 * dialog.
 */
package cny.sency.com.senayancity;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cny.sency.com.senayancity.RvAdapter.RecyclerViewAdapterServices;
import cny.sency.com.senayancity.handler.HttpHandler;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ServiceMore extends AppCompatActivity {
    private static final String TAG = "ServiceMore";
    final Context context = this;
    public SessionManager sesi;

    /**
     * The six parallel lists must always stay the same length. They are final and handed to the
     * adapter as they are.
     */
    private final ArrayList<String> mSidservice = new ArrayList<>();
    private final ArrayList<String> mStitle_service = new ArrayList<>();
    private final ArrayList<String> mSdesc_service = new ArrayList<>();
    private final ArrayList<String> mSimg_thumb = new ArrayList<>();
    private final ArrayList<String> mSimg_large = new ArrayList<>();
    private final ArrayList<String> status = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_service_more);
        sesi = new SessionManager(context);
        // Runs once per onCreate. The lists are instance fields, so a recreated activity starts
        // with empty lists and fetches again.
        new SerMo().execute();

    }

    /**
     * Called only from onPostExecute, after every list has been filled.
     */
    private void initRecyclerViewSM () {
        Log.d(TAG, "initRecyclerView: init recyclerview");
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        RecyclerView recyclerView = findViewById(R.id.recyclerViewHoris);
        recyclerView.setLayoutManager(linearLayoutManager);
        // This grid manager, with 2 spans, is set after the linear one, so it is the layout in
        // effect.
        RecyclerView.LayoutManager layoutManager = new GridLayoutManager(this, 2);

        recyclerView.setLayoutManager(layoutManager);

        RecyclerViewAdapterServices adapter = new RecyclerViewAdapterServices(ServiceMore.this, mSidservice, mStitle_service, mSdesc_service, mSimg_thumb, mSimg_large,status);
        recyclerView.setAdapter(adapter);
    }

    public void back2um(View view) {
        finish();
    }

    private class SerMo extends AsyncTask<Void, Void, Void> {

        private ProgressDialog dialogg;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Showing progress dialog
            dialogg = new ProgressDialog(ServiceMore.this);
            dialogg.setMessage("Loading...");
            dialogg.setCancelable(false);
            dialogg.show();
        }

        @Override
        protected Void doInBackground(Void... args) {
            HttpHandler sh = new HttpHandler();
            // Making a request to url and getting response
            String url = SessionMgr.global_urlscx+"/ws_scx/sc_scx.asmx/get_list_service_json";
            String jsonStr = sh.makeServiceCall(url);

            if (jsonStr != "") {
                try {
                    JSONObject jsonObj = new JSONObject(jsonStr);

                    // Getting JSON Array node
                    JSONArray services = jsonObj.getJSONArray("response");

                    // All six getString calls come before any add, so a missing key throws before
                    // that entry touches a list. The lists stay equal in length, and earlier
                    // entries remain.
                    for (int i = 0; i < services.length(); i++) {
                        JSONObject c = services.getJSONObject(i);

                        String idservice = c.getString("idservice");
                        String title_service = c.getString("title_service");
                        String desc_service = c.getString("desc_service");
                        String img_thumb = c.getString("img_thumb");
                        String img_large = c.getString("img_large");
                        String st_btn = c.getString("st_btn");

                        mSidservice.add(idservice);
                        mStitle_service.add(title_service);
                        mSdesc_service.add(desc_service);
                        mSimg_thumb.add(img_thumb);
                        mSimg_large.add(img_large);
                        status.add(st_btn);
                    }
                } catch (final JSONException e) {
                    // Closes the dialog here, and onPostExecute dismisses it again.
                    dialogg.dismiss();
                    Log.e(TAG, "Json parsing error: " + e.getMessage());
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                        }
                    });
                }
            } else {
                Log.e(TAG, "Couldn't get json from server.");
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                    }
                });
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // The grid is built even when the fetch failed, in which case it simply shows no
            // items.
            initRecyclerViewSM();
            dialogg.dismiss();
        }
    }

}
