/*
 * Shows a searchable list of categories read from a local SQLite cache and refreshed from two web
 * endpoints. On create it shows any cached rows at once and, unless the static
 * SessionMgr.isViewShowndir flag is already set, runs GetKategori. GetKategori downloads
 * categories, rewrites the KATEGORI table when the answer differs from the JSON saved in the
 * session, and then chains GetDirectory, which does the same for tenants in LISTTENANT. Every list
 * change goes through getDataFromSQLite, which replaces CategoryList and textsearch together on
 * the UI thread; the search box and swipe-to-refresh both lead there. A tap opens either a
 * category's tenants or a detail screen, depending on textsearch.
 */
package cny.sency.com.senayancity.Activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import cny.sency.com.senayancity.ArrayListTenant;
import cny.sency.com.senayancity.ArraylistCategory;
import cny.sency.com.senayancity.DatabaseHelper;
import cny.sency.com.senayancity.DetailItemActivity;
import cny.sency.com.senayancity.ListKategoriAdapter;
import cny.sency.com.senayancity.MainActivity;
import cny.sency.com.senayancity.R;
import cny.sency.com.senayancity.RecyclerTouchListener;
import cny.sency.com.senayancity.SessionManager;
import cny.sency.com.senayancity.SessionMgr;
import cny.sency.com.senayancity.TenantActivity;
import cny.sency.com.senayancity.handler.HttpHandler;
import cny.sency.com.senayancity.handler.MyLinearLayoutManager;

import com.google.android.material.bottomnavigation.BottomNavigationItemView;
import com.google.android.material.bottomnavigation.BottomNavigationMenuView;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.bottomnavigation.LabelVisibilityMode;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Directory extends AppCompatActivity {
    private static final String TAG = Directory.class.getSimpleName();
    View badge;
    BottomNavigationMenuView bottomNavigationMenuView;
    TextView notificationCount;
    /**
     * Both URLs are static, so the session values written in onCreate replace them for every later
     * instance too, until the process ends.
     */
    public static String url_directory = SessionMgr.global_url + "/api/v5/directory.php",
            url_categ =  SessionMgr.global_url + "/api/v5/category.php";

    /**
     * The query whose results are on screen. Empty means the list holds plain categories. The tap
     * handler reads it to choose the target screen, and only getDataFromSQLite's onPostExecute
     * sets it.
     */
    String textsearch = "";
    /**
     * GetKategori creates this dialog. GetKategori's empty-result path, its JSON error path,
     * GetDirectory's onPostExecute or GetDirectory's 10 second timer dismisses it.
     */
    private ProgressDialog dialogg;
    private SearchView searchView;
    private MenuItem item;
    private ListKategoriAdapter mAdapter;

    private DatabaseHelper databaseHelper;
    final Context context = this;
    private final AppCompatActivity activity = Directory.this;

    /**
     * Backs the adapter and the tap handler. It holds either all categories or search results and
     * is cleared and refilled only on the UI thread.
     */
    private final List<ArraylistCategory> CategoryList = new ArrayList<>();
    /**
     * Filled by GetDirectory on its background thread while it parses the tenant answer; it is
     * cleared only when a new answer has entries.
     */
    private final List<ArrayListTenant> TenantList = new ArrayList<>();

    private RecyclerView recyclerView;
    FloatingActionButton lokasi;
    public SessionManager sesi;
    private SwipeRefreshLayout swipe;

    private SharedPreferences sharedPreferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_directory);

        // API 19 and 20 only: make the status bar translucent so the layout can draw under it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {//19 or 20
            setWindowFlag(this, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, true);
        }
        // Lays the content out behind the status bar on every version from KitKat up.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }

        //make fully Android Transparent Status bar
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // From Lollipop on, the translucent flag is cleared again, because it would override
            // setStatusBarColor; the bar is made fully transparent instead.
            setWindowFlag(this, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, false);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        recyclerView = findViewById(R.id.recyclerView);
        lokasi = findViewById(R.id.map);

        sesi = new SessionManager(context);

        // When the session holds endpoint URLs, they replace both static defaults together.
        if (sesi.getUrl_categ() != ""){
            url_categ = sesi.getUrl_categ();
            url_directory = sesi.getUrl_dir();
        }

        // Without a username the screen finishes and opens MainActivity. finish() does not stop
        // onCreate, so the rest of the setup still runs.
        if (sesi.getUsername().equals("")){
            Directory.this.finish();
            SessionMgr.isHome = false;
            Intent Loadsplash = new Intent(Directory.this, MainActivity.class);
            Directory.this.startActivity(Loadsplash);
        }

        Directory.this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        databaseHelper = new DatabaseHelper(activity);
        // When the cache has categories, they are shown before any network call, so the screen is
        // not empty while GetKategori runs.
        if (databaseHelper.CountKategory()){
            getDataFromSQLite("");
        }

        // The flag is set once a category load succeeds. Later creations then rely on the cache
        // alone, and only a swipe fetches again.
        if (!SessionMgr.isViewShowndir) {
            new GetKategori().execute();
        }

        // SwipeRefreshLayout
        swipe = findViewById(R.id.swiperefresh);
        // A swipe runs the full GetKategori → GetDirectory chain. The spinner stops in
        // getDataFromSQLite, in GetKategori's empty path or when GetDirectory finishes or times
        // out.
        swipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                new GetKategori().execute();
            }
        });

        recyclerView.addOnItemTouchListener(new RecyclerTouchListener(getApplicationContext(), recyclerView , new RecyclerTouchListener.ClickListener() {
            @Override
            public void onClick(View view, int position) {
                try {
                    // The position comes from the touch listener. If it points past the list,
                    // the exception is caught and the tap is ignored.
                    ArraylistCategory data = CategoryList.get(position);
                    SessionMgr.isDelivery = "N";
                    // With no search text the row is a category: its code and name go through
                    // SessionMgr statics to TenantActivity. With search text the row's key is
                    // stored as SessionMgr.kdtenat and DetailItemActivity is opened.
                    if (textsearch.equals("")) {

                        SessionMgr.kdkategori = data.getKdkategory();
                        SessionMgr.nmkategori = data.getKategory();
                        Intent intent = new Intent(getApplicationContext(), TenantActivity.class);
                        // FLAG_ACTIVITY_NEW_TASK is needed because the activity is started from
                        // the application context, not from this activity.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        getApplicationContext().startActivity(intent);

                    }else{

                        SessionMgr.kdtenat = data.getKdkategory();
                        Intent intent = new Intent(getApplicationContext(), DetailItemActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        getApplicationContext().startActivity(intent);
                    }


                } catch (IndexOutOfBoundsException e) {
                    System.out.println("Wrong index number, please enter correct number. " + e);
                }
            }

            @Override
            public void onLongClick(View view, int position) {

            }
        }));


        //BottomNavigation View menu
        final BottomNavigationView bnvBar = findViewById(R.id.bottomNavView_Bar);
        bnvBar.setLabelVisibilityMode(LabelVisibilityMode.LABEL_VISIBILITY_LABELED);

        //check selected menu
        Menu visiblemenu = bnvBar.getMenu();
        // Index 1 marks this screen as the current tab; it depends on the order of items in the
        // menu resource.
        visiblemenu.getItem(1).setChecked(true);

        bnvBar.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem item) {
                // Each tab starts its screen and finishes this one. Returning false leaves the
                // selected state alone, so index 1 stays checked until the activity goes away.
                switch (item.getItemId()) {
                    case R.id.ic_center_focus:
                        Directory.this.startActivity(new Intent(Directory.this, Notification.class));
                        Directory.this.finish();
                        break;
                    case R.id.ic_books:
                        // Stores mytab = "0" in MyPrefs before Voucher starts. commit() writes
                        // synchronously, so the value is in place when Voucher reads the
                        // preferences.
                        Directory.this.sharedPreferences = getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = sharedPreferences.edit();
                        editor.putString("mytab", "0");
                        editor.commit();

                        Directory.this.startActivity(new Intent(Directory.this, Voucher.class));
                        Directory.this.finish();
                        break;
                    // Home is opened with FLAG_ACTIVITY_CLEAR_TOP, and SessionMgr.isHome is reset
                    // before the switch.
                    case R.id.ic_arrow:
                        Directory.this.finish();
                        SessionMgr.isHome = false;

                        Intent i = new Intent(Directory.this, Home.class);
                        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        Directory.this.startActivity(i);
                        break;
                    case R.id.ic_backup:
                        Directory.this.startActivity(new Intent(Directory.this, More.class));
                        Directory.this.finish();
                        break;
                    default:
                        break;
                }
                return false;
    }
});

        // Child 0 of the BottomNavigationView is its menu view. Item view 3 receives the badge, so
        // this depends on the library's view layout and on the menu having at least four items.
        bottomNavigationMenuView = (BottomNavigationMenuView) bnvBar.getChildAt(0);
        View v = bottomNavigationMenuView.getChildAt(3);
        BottomNavigationItemView itemView = (BottomNavigationItemView) v;

        badge = LayoutInflater.from(this).inflate(R.layout.layout_news_badge, bottomNavigationMenuView, false);

        itemView.addView(badge);

        notificationCount = badge.findViewById(R.id.notifications_badge);

        // Shows the unread count when it is positive (unread = 3 shows "3"). Zero or a negative
        // value hides the badge.
        if (SessionMgr.unread > 0){
            notificationCount.setVisibility(View.VISIBLE);
            notificationCount.setText(Integer.toString(SessionMgr.unread));
        }else{
            notificationCount.setVisibility(View.GONE);
        }

    }

    /**
     * Makes Status bar translucent in kitkat
     */
    public static void setWindowFlag(Activity activity, final int bits, boolean on) {
        // ORs in or masks out only the given bits, then reapplies the attributes. For example,
        // with flags 0b0110 and bits 0b0010, on gives 0b0110 and off gives 0b0100; other bits are
        // kept.
        Window win = activity.getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        if (on) {
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        win.setAttributes(winParams);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_directory, menu);
        // The action_settings item carries the SearchView as its action view. It is expanded and
        // focused right away, so the search field is open as soon as the menu exists.
        item = menu.findItem(R.id.action_settings);

        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);

        searchView =(SearchView) item.getActionView();
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        searchView.setMaxWidth(Integer.MAX_VALUE);
        searchView.setIconifiedByDefault(true);
        searchView.setIconified(false);
        searchView.onActionViewExpanded();
        searchView.setFocusable(true);
        searchView.requestFocusFromTouch();

        // Walks the whole SearchView tree so the query text and hint inside it both turn white.
        for (TextView tv : findChildrenByClass(searchView, TextView.class)) {
            tv.setTextColor(Color.WHITE);
            tv.setHintTextColor(Color.WHITE);
        }

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Submitting and every keystroke each start a new SQLite lookup. Clearing the box
                // passes "", which brings back the full category list in category mode.
                getDataFromSQLite(query);
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                getDataFromSQLite(newText);
                return false;
            }
        });

        searchView.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Losing focus collapses the field back to its icon.
                if (!hasFocus) {
                    searchView.setIconified(true);
                }
            }
        });

        return true;
    }

    /**
     * Depth-first search of the whole subtree. Matches are collected into one ArrayList in
     * traversal order; an empty group gives an empty list.
     */
    static public <V extends View> Collection<V> findChildrenByClass(ViewGroup viewGroup, Class<V> clazz) {
        return gatherChildrenByClass(viewGroup, clazz, new ArrayList<V>());
    }

    static private <V extends View> Collection<V> gatherChildrenByClass(ViewGroup viewGroup, Class<V> clazz, Collection<V> childrenFound) {
        for (int i = 0; i < viewGroup.getChildCount(); i++) {
            final View child = viewGroup.getChildAt(i);
            // isAssignableFrom lets subclasses of clazz match too. Groups are searched further
            // whether or not they matched.
            if (clazz.isAssignableFrom(child.getClass())) {
                childrenFound.add((V)child);
            }
            if (child instanceof ViewGroup) {
                gatherChildrenByClass((ViewGroup) child, clazz, childrenFound);
            }
        }

        return childrenFound;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Tapping the search icon opens and focuses the field again after it has collapsed.
        if (item.getItemId() == R.id.action_settings) {
            searchView.setIconifiedByDefault(true);
            searchView.setIconified(false);
            searchView.onActionViewExpanded();
            searchView.setFocusable(true);
            searchView.requestFocusFromTouch();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Back first collapses an open search and hides the keyboard; only a second press leaves
        // the screen. This needs searchView to be set by onCreateOptionsMenu.
        if (!searchView.isIconified()) {
            searchView.setIconified(true);
            searchView.clearFocus();
            InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(Directory.this.getWindow().getDecorView().getWindowToken(), 0);
            return;
        }
        super.onBackPressed();
    }

    /**
     * Async task to get json by making HTTP call
     */
    private class GetKategori extends AsyncTask<Void, Void, Void> {
        /**
         * Raw answer of the category endpoint; it stays "" when nothing comes back.
         */
        String jsonStr = "";
        /** The categories of a new answer; CategoryList itself is only changed on the UI thread. */
        final List<ArraylistCategory> fetched = new ArrayList<>();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Showing progress dialog
            dialogg = new ProgressDialog(context);
            dialogg.setMessage("Loading...");
            dialogg.show();
            // The dialog cannot be cancelled, so it stays until one of the dismiss paths in the
            // tasks runs.
            dialogg.setCancelable(false);
            dialogg.setCanceledOnTouchOutside(false);

        }

        @Override
        protected Void doInBackground(Void... arg0) {
            HttpHandler sh = new HttpHandler();
            // Making a request to url and getting response
            jsonStr = sh.makeServiceCall(url_categ);

            // An empty answer skips parsing. fetched then stays empty, and onPostExecute goes on
            // only if rows are already shown.
            if (jsonStr != "") {

                // An answer equal to the saved JSON is not parsed again. The cache already matches
                // it, so fetched stays empty.
                if (!sesi.getJsonCategory().trim().equals(jsonStr.trim())) {

                    try {
                        JSONObject jsonObj = new JSONObject(jsonStr);

                        // Getting JSON Array node
                        JSONArray categories = jsonObj.getJSONArray("category");

                        // The old table is cleared only when the new data has entries, so an empty
                        // array never wipes the cache. It is saved to the session before the rows
                        // are inserted; a parse failure partway through clears it again below.
                        if (categories.length() > 0){
                            sesi.setJsonCategory(jsonStr);
                            databaseHelper.deleteTable("KATEGORI");

                        }

                        // looping through all categories
                        for (int i = 0; i < categories.length(); i++) {
                            JSONObject c = categories.getJSONObject(i);

                            // The constructor takes thumbnail, category, keyid, while addkategori
                            // takes keyid, category, thumbnail. A missing key in any entry throws
                            // JSONException and ends the loop.
                            ArraylistCategory category = new ArraylistCategory(c.getString("thumbnail"), c.getString("category"), c.getString("keyid"));
                            fetched.add(category);

                            databaseHelper.addkategori(
                                    c.getString("keyid"),
                                    c.getString("category"),
                                    c.getString("thumbnail")
                            );

                        }
                    } catch (final JSONException e) {
                        // On a parse error, no answer is kept as current, so the next fetch writes
                        // the table again; the cached list is reloaded on the UI thread and the
                        // dialog is closed.
                        sesi.setJsonCategory("");
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                getDataFromSQLite("");
                                if (activity != null && !activity.isFinishing() && !activity.isDestroyed()){
                                    if (dialogg != null) {
                                        if (dialogg.isShowing()) {
                                            dialogg.dismiss();
                                        }
                                    }
                                }
                            }
                        });

                    }

                }

            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            /**
             * Updating parsed JSON data into ListView
             * */
            if (fetched.size() > 0 || CategoryList.size() > 0) {
                // Marks the directory as loaded, so onCreate skips the automatic fetch from now
                // on.
                SessionMgr.isViewShowndir = true;
                getDataFromSQLite("");
                new GetDirectory().execute();
            }else{
                if (swipe != null)
                    swipe.setRefreshing(false);

                if (activity != null && !activity.isFinishing() && !activity.isDestroyed()){
                    if (dialogg != null) {
                        if (dialogg.isShowing()) {
                            dialogg.dismiss();
                        }
                    }
                }
            }

        }

    }

    /**
     * Async task to get json by making HTTP call
     */
    private class GetDirectory extends AsyncTask<Void, Void, Void> {

        /**
         * A reference to this task, so the timer callback can check its status and cancel it.
         */
        public GetDirectory asyncObject;
        String jsonStr = "";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            asyncObject = this;
            // A single 10 second timer; onTick does nothing. If the task is still running,
            // cancel(false) lets doInBackground finish but stops onPostExecute, so the dialog and
            // spinner are closed here instead. Table writes can still happen after the timeout.
            new CountDownTimer(10000,10000){
                @Override
                public void onTick(long l) {

                }
                @Override
                public void onFinish() {
                    if (asyncObject.getStatus() == Status.RUNNING){
                        asyncObject.cancel(false);
                        if (activity != null && !activity.isFinishing() && !activity.isDestroyed()){
                            if (dialogg != null) {
                                if (dialogg.isShowing()) {
                                    dialogg.dismiss();
                                }
                            }
                        }
                        swipe.setRefreshing(false);
                    }
                }
            }.start();

        }

        @Override
        protected Void doInBackground(Void... arg0) {
            HttpHandler sh = new HttpHandler();
            // Making a request to url and getting response
            jsonStr = sh.makeServiceCall(url_directory);

            if (jsonStr != "") {

                // Same check as for categories, against the saved directory JSON: an unchanged
                // answer is not parsed and not rewritten.
                if (!sesi.getJsonDirectory().trim().equals(jsonStr.trim())) {

                    try {
                        JSONObject jsonObj = new JSONObject(jsonStr);

                        // Getting JSON Array node
                        JSONArray tenants = jsonObj.getJSONArray("directory");

                        // Old tenants are dropped only when the new answer has entries, so an
                        // empty array leaves the cache as it was.
                        if (tenants.length() > 0){
                            TenantList.clear();
                            databaseHelper.deleteTable("LISTTENANT");

                        }

                        // looping through all tenants
                        for (int i = 0; i < tenants.length(); i++) {
                            JSONObject c = tenants.getJSONObject(i);

                            ArrayListTenant tenant = new ArrayListTenant(
                                    c.getString("keyid"),
                                    c.getString("category"),
                                    c.getString("floor"),
                                    c.getString("store_number"),
                                    c.getString("phone"),
                                    c.getString("banner"),
                                    c.getString("description"),
                                    c.getString("name"),
                                    c.getString("whatsapp"),
                                    c.getString("ecatalogue")
                            );

                            TenantList.add(tenant);


                            // addTenant takes name right after floor, unlike the ArrayListTenant
                            // constructor, which takes name near the end.
                            databaseHelper.addTenant(
                                    c.getString("keyid"),
                                    c.getString("category"),
                                    c.getString("floor"),
                                    c.getString("name"),
                                    c.getString("store_number"),
                                    c.getString("phone"),
                                    c.getString("banner"),
                                    c.getString("description"),
                                    c.getString("whatsapp"),
                                    c.getString("ecatalogue")
                            );

                        }
                    } catch (final JSONException e) {
                        // An answer that does not parse is not kept as current (onPostExecute
                        // stores ""), so the next fetch writes the tenant table again.
                        jsonStr = "";
                    }

                }

            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            if (swipe != null)
                swipe.setRefreshing(false);
            /**
             * Updating parsed JSON data into ListView
             * */

            if (!sesi.getJsonDirectory().trim().equals(jsonStr.trim())){
                sesi.setJsonDirectory(jsonStr);
                getDataFromSQLite("");
            }

            // Dismiss the progress dialog
            if (activity != null && !activity.isFinishing() && !activity.isDestroyed()){
                if (dialogg != null) {
                    if (dialogg.isShowing()) {
                        dialogg.dismiss();
                    }
                }
            }

        }

    }

    /**
     * get data from SQLite
     * */
    private void getDataFromSQLite(String text) {
        // The rows are read on a background thread into found; the list and the search text
        // change together on the UI thread, so taps made in between still open the shown rows.
        new AsyncTask<Void, Void, Void>(){
            // Rows are gathered here on the worker thread. CategoryList itself is not touched
            // until onPostExecute.
            final List<ArraylistCategory> found = new ArrayList<>();
            @Override
            protected Void doInBackground(Void... params) {
                found.addAll(databaseHelper.getCategory(text));
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                textsearch = text;
                CategoryList.clear();
                CategoryList.addAll(found);
                // swipe is assigned after the first call in onCreate. This callback only runs
                // after onCreate returns, so the field is set by then.
                swipe.setRefreshing(false);
                // When a query finds nothing, the attached adapter is told that its list is now
                // empty.
                if (CategoryList.size() >0) {
                    try {
                        Log.e(TAG, "onPostExecute: error directory");
                        // A new adapter and layout manager are set for each non-empty result, with
                        // the search text passed on for the rows.
                        mAdapter = new ListKategoriAdapter(getApplicationContext(), CategoryList, textsearch);
                        recyclerView.setAdapter(mAdapter);
                        recyclerView.setLayoutManager(new MyLinearLayoutManager(context, RecyclerView.VERTICAL, false));
                        recyclerView.setItemAnimator(null);
                    }catch (Throwable e){
                    }
                } else if (mAdapter != null) {
                    mAdapter.notifyDataSetChanged();
                }

            }
        }.execute();

    }

    /**
     * Clears SessionMgr.searchimage, then opens Map from the application context with
     * FLAG_ACTIVITY_NEW_TASK.
     */
    public void showmap(View view) {
        SessionMgr.searchimage = "";
        Intent intent = new Intent(getApplicationContext(), Map.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        getApplicationContext().startActivity(intent);
    }
}
