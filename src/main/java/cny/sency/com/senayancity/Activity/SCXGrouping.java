/*
 * Shows a list of categories loaded from a JSON endpoint and opens a detail screen for the tapped
 * one. Each load first shows any category JSON cached in SessionManager, then runs GetKategori in
 * the background to fetch the live list. The fetched list replaces the shown one only when it
 * differs from the cache and parses to at least one item. CategoryList is the one list shared by
 * the cache parser, the background task, the adapter and the tap handler, and it is only changed
 * on the main thread. Swipe-to-refresh clears it and repeats the same cache-then-fetch load.
 */
package cny.sency.com.senayancity.Activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import cny.sency.com.senayancity.ArraylistCategory;
import cny.sency.com.senayancity.DatabaseHelper;
import cny.sency.com.senayancity.Detailcontent;
import cny.sency.com.senayancity.ListKategoriAdapter;
import cny.sency.com.senayancity.MainActivity;
import cny.sency.com.senayancity.R;
import cny.sency.com.senayancity.RecyclerTouchListener;
import cny.sency.com.senayancity.SessionManager;
import cny.sency.com.senayancity.SessionMgr;
import cny.sency.com.senayancity.handler.HttpHandler;
import cny.sency.com.senayancity.handler.MyLinearLayoutManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SCXGrouping extends AppCompatActivity {
    /**
     * Created only when no cached JSON exists; GetKategori.onPostExecute dismisses it once the
     * fetch finishes.
     */
    private ProgressDialog dialogg;
    private DatabaseHelper databaseHelper;
    /**
     * Static so the background task reads the endpoint chosen in onCreate: the default built from
     * SessionMgr.global_url, or the session's stored URL.
     */
    public static String url_categ;
    private ListKategoriAdapter mAdapter;
    private SwipeRefreshLayout swipe;
    /**
     * Backing list for the adapter and the tap handler; a tap position is used directly as an
     * index into it.
     */
    private final List<ArraylistCategory> CategoryList = new ArrayList<>();
    final Context context = this;
    private RecyclerView recyclerView;
    public SessionManager sesi;
    /**
     * Checked for isFinishing before the progress dialog is dismissed.
     */
    private final AppCompatActivity activity = SCXGrouping.this;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scxgrouping);

        // KitKat alone gets the translucent status flag, because setStatusBarColor below needs
        // Lollipop.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
                && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            setWindowFlag(SCXGrouping.this, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, true);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Window w = getWindow();
            // Lets the layout extend under the status bar, so the bar shows over the content.
            w.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // On Lollipop and later the translucent flag is cleared so the transparent status bar
            // color set next takes effect.
            setWindowFlag(SCXGrouping.this, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, false);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }

        url_categ = SessionMgr.global_url + "/api/v8/scxapi.php?api=scxcategories";

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        recyclerView = findViewById(R.id.recyclerView);

        sesi = new SessionManager(context);

        // A URL stored in the session overrides the default endpoint built above.
        if(sesi.getUrl_SCXcateg() != ""){
            url_categ = sesi.getUrl_SCXcateg();
        }
        // With no stored username the screen closes and MainActivity is started instead.
        if (sesi.getUsername().equals("")) {
            finish();
            SessionMgr.isHome = false;
            startActivity(new Intent(SCXGrouping.this, MainActivity.class));
        }

        // Runs before swipe is assigned below, which is why getData and onPostExecute check swipe
        // for null.
        getData();

        swipe = findViewById(R.id.swiperefresh);
        swipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // getData appends to CategoryList, so the list is emptied first or the cached
                // items would be added twice.
                CategoryList.clear();
                getData();
            }
        });

        recyclerView.addOnItemTouchListener(new RecyclerTouchListener(getApplicationContext(), recyclerView, new RecyclerTouchListener.ClickListener() {
            @Override
            public void onClick(View view, final int position) {
                try {
                    // Publishes the tapped category's id through the static SessionMgr field
                    // before Detailcontent is launched.
                    SessionMgr.id_scxcateg = CategoryList.get(position).getKdkategory();
                    Intent inten = new Intent(getApplicationContext(), Detailcontent.class);
                    // The activity is started from the application context, which is not an
                    // Activity, so Android requires the new-task flag.
                    inten.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    getApplicationContext().startActivity(inten);
                } catch (IndexOutOfBoundsException ex) {
                    // A position outside CategoryList only prints a message and opens nothing.
                    System.out.println("Wrong index number, please enter correct number. " + ex);
                }
            }

            @Override
            public void onLongClick(View view, int position) {

            }
        }));

    }

    /**
     * Sets or clears bits in the window's layout flags: with on true the bits are ORed in, with
     * false flags becomes flags AND NOT bits, leaving all other flags as they were.
     */
    public static void setWindowFlag(Activity activity, final int bits, boolean on) {
        Window win = activity.getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        if (on) {
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        win.setAttributes(winParams);
    }

    /**
     * Fills CategoryList from the session cache when one exists, otherwise shows a modal loading
     * dialog; both paths then start GetKategori.
     */
    void getData() {
        if (sesi.getJsonSCXCategory() != null && !sesi.getJsonSCXCategory().equals("")) {
            // Use the cached category json first
            String json_kategori = sesi.getJsonSCXCategory();
            try {
                JSONObject jsonObj = new JSONObject(json_kategori);

                // Getting JSON Array node
                JSONArray categories = jsonObj.getJSONArray("scxcategories");

                // Each array element needs thumbnail, category and id strings; a JSONException
                // stops the loop and keeps the items parsed before it.
                for (int i = 0; i < categories.length(); i++) {
                    JSONObject c = categories.getJSONObject(i);

                    String thumbnail_category = c.getString("thumbnail");
                    String kategori = c.getString("category");
                    String id_cate = c.getString("id");

                    ArraylistCategory wp = new ArraylistCategory(thumbnail_category, kategori, id_cate);
                    CategoryList.add(wp);
                }
            } catch (JSONException e) {
            }

            // The items the cache produced, if any, show at once; the background refresh always
            // follows, so a cache that parses to nothing is replaced by the fetched list.
            if (CategoryList.size() > 0) {
                // refreshing recycler view
                mAdapter = new ListKategoriAdapter(getApplicationContext(), CategoryList, "");
                recyclerView.setAdapter(mAdapter);
                recyclerView.setLayoutManager(new MyLinearLayoutManager(getApplicationContext()));
                recyclerView.setItemAnimator(null);
            }
            // The network fetch starts even when the cache produced items, so the list is brought
            // up to date.
            new GetKategori().execute();
            if (swipe != null) {
                swipe.setRefreshing(false);
            }
        } else {
            //menampilkan loading
            dialogg = new ProgressDialog(context);
            dialogg.setMessage("Loading...");
            dialogg.show();
            // The dialog cannot be dismissed by the user; only onPostExecute closes it.
            dialogg.setCancelable(false);
            dialogg.setCanceledOnTouchOutside(false);

            new SCXGrouping.GetKategori().execute();
        }
    }

    public void toHome(View view) {
        finish();
    }

    /**
     * Async task class to get json by making HTTP call
     */
    private class GetKategori extends AsyncTask<Void, Void, Void> {
        String jsonStr = "";
        /**
         * Filled on the worker thread and only copied into CategoryList in onPostExecute, so the
         * adapter's list is never touched off the main thread.
         */
        final List<ArraylistCategory> fetched = new ArrayList<>();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            HttpHandler sh = new HttpHandler();

            // Making a request to url and getting response
            jsonStr = sh.makeServiceCall(url_categ);

            // The response is parsed only when it differs from the cached copy. An identical
            // response leaves CategoryList and the cache as they are. It is parsed into fetched,
            // which onPostExecute puts into CategoryList on the main thread.
            if (jsonStr != "") {
                // The compare ignores leading and trailing whitespace on both the cache and the
                // response.
                if (!sesi.getJsonSCXCategory().trim().equals(jsonStr.trim())) {
                    try {
                        JSONObject jsonObj = new JSONObject(jsonStr);

                        // Getting JSON Array node
                        JSONArray categories = jsonObj.getJSONArray("scxcategories");

                        // The cache is overwritten only by a response whose array has items, so an
                        // empty result keeps the previous cache.
                        if (categories.length() > 0){
                            sesi.setJsonSCXCategory(jsonStr);
                        }

                        // looping through all categories
                        for (int i = 0; i < categories.length(); i++) {
                            JSONObject c = categories.getJSONObject(i);

                            String thumbnail_category = c.getString("thumbnail");
                            String kategori = c.getString("category");
                            String id_cate = c.getString("id");

                            ArraylistCategory wp = new ArraylistCategory(thumbnail_category, kategori, id_cate);
                            fetched.add(wp);

                        }
                    } catch (final JSONException e) {

                    }
                }
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            // Ends the pull-to-refresh spinner whether or not new data arrived.
            if (swipe != null) {
                swipe.setRefreshing(false);
            }

            // Dismiss the progress dialog
            if (activity != null && !activity.isFinishing()) {
                // The dialog exists only on the no-cache path, so it may be null here.
                if ((dialogg != null) && dialogg.isShowing()) {
                    dialogg.dismiss();

                }
            }
            /**
             * Updating parsed JSON data into RecyclerView
             * */
            if (fetched.size() > 0) {
                // Replaced only when the fetch produced items; a failed, empty or unchanged fetch
                // leaves the cached list on screen.
                CategoryList.clear();
                CategoryList.addAll(fetched);
            }
            // A new adapter and layout manager are set on every successful update instead of
            // notifying the old adapter.
            if (CategoryList.size() > 0) {
                // refreshing recycler view
                mAdapter = new ListKategoriAdapter(getApplicationContext(), CategoryList, "");

                // refreshing recycler view
                recyclerView.setAdapter(mAdapter);

                recyclerView.setLayoutManager(new MyLinearLayoutManager(getApplicationContext()));

                recyclerView.setItemAnimator(null);
            }
        }
    }
}
