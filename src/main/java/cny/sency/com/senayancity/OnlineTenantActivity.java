/*
 * Shows the online store list: tenants cached in the local database are grouped under category
 * headers in a RecyclerView, and tapping a tenant row opens its detail screen. On start,
 * checkTenant shows cached rows at once if there are any, or else a blocking loading dialog. It
 * then chains two network fetches: GetKategori refreshes the category table, and when it finishes
 * GetDirectory refreshes the tenant table. Each fetch compares its response with the copy kept in
 * SessionManager and rewrites its table only when the response changed. GetDirectory then rebuilds
 * the list through getDataDelivery. TenantList and mSectionList are shared by the tasks and by the
 * click handler.
 */
package cny.sency.com.senayancity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cny.sency.com.senayancity.handler.HttpHandler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OnlineTenantActivity extends AppCompatActivity {
    TextView jdl;
    Button back1;

    private RecyclerView recyclerView;
    /**
     * Raw tenant rows. The background tasks clear and refill this list, so its contents only match
     * the database right after a load.
     */
    private final List<ArrayListTenant> TenantList = new ArrayList<>();
    /**
     * Flattened rows given to the adapter, with each header row placed before its tenants. Indexes
     * match adapter positions, which the click handler relies on. The field is null until the
     * first list has been built.
     */
    private ArrayList<SectionTenant> mSectionList;

    private final AppCompatActivity activity = OnlineTenantActivity.this;
    private DatabaseHelper databaseHelper;
    public SessionManager sesi;
    Context context = this;
    /**
     * Created only when the cache is empty and stays null otherwise, which is why GetDirectory
     * tests it before dismissing.
     */
    private ProgressDialog dialogg = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_onlinetenant);

        recyclerView = findViewById(R.id.recyclerView2);
        recyclerView.setHasFixedSize(true);

        jdl = findViewById(R.id.jdl_dir);
        back1 = findViewById(R.id.backprof);
        databaseHelper = new DatabaseHelper(activity);
        sesi = new SessionManager(context);

        back1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // The list fills asynchronously, so the screen starts empty and the touch listener below
        // is attached before any rows exist.
        checkTenant();


        recyclerView.addOnItemTouchListener(new RecyclerTouchListener(getApplicationContext(), recyclerView, new RecyclerTouchListener.ClickListener() {
            @Override
            public void onClick(View view, int position) {
                TextView nmtenant_id = view.findViewById(R.id.nmtenant_id);

                // Only rows whose layout contains the nmtenant_id view react to a tap; other rows
                // are ignored.
                if (nmtenant_id != null) {

                    // The tapped row's tenant code is handed to the next screen through a static
                    // SessionMgr field, not as an intent extra.
                    SessionMgr.kdtenat = mSectionList.get(position).kode;

                    Intent intent = new Intent(getApplicationContext(), DetailItemActivity.class);
                    // NEW_TASK is required because the activity is started from the application
                    // context rather than from this activity.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    getApplicationContext().startActivity(intent);

                }


            }

            @Override

            public void onLongClick(View view, int position) {

            }
        }));
    }

    /**
     * Queries the cached tenants with the same arguments as getDataDelivery. A non-empty result
     * means the cached list can be shown while the refresh runs. An empty result shows a loading
     * dialog that GetDirectory dismisses at the end of the chain.
     */
    void checkTenant() {
        TenantList.clear();
        TenantList.addAll(databaseHelper.getTenant("", "", "0"));

        if (TenantList.size() > 0) {
            jdl.setText("ONLINE STORE");
            // Rebuilds the list from the cache in the background while GetKategori starts the
            // network refresh alongside it.
            getDataDelivery();
            new GetKategori().execute();

        } else {
            jdl.setText("ONLINE STORE");
            dialogg = new ProgressDialog(context);
            dialogg.setMessage("Loading...");
            dialogg.show();
            // Neither back nor an outside touch closes the dialog, so the user waits for the fetch
            // chain to finish.
            dialogg.setCancelable(false);
            dialogg.setCanceledOnTouchOutside(false);

            new GetKategori().execute();

        }

    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        //respond to menu item selection
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }


    /**
     * Works like getDataDelivery but filters tenants by the category code held in
     * SessionMgr.kdkategori.
     */
    private void getDataFromSQLite() {
        // AsyncTask is used that SQLite operation not blocks the UI Thread.
        // We are just fetching & displaying data from SQLite
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                TenantList.clear();
                TenantList.addAll(databaseHelper.getTenant(SessionMgr.kdkategori, "", ""));
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);

                ArrayList<SectionTenant> allItemsList = new ArrayList<>();
                // Each tenant becomes a non-header row carrying its name, category code and tenant
                // code.
                for (int i = 0; i < TenantList.size(); i++) {
                    ArrayListTenant item = TenantList.get(i);

                    allItemsList.add(new SectionTenant(item.getNama(), false,item.getKdkategori(),item.getKdtenant()));
                }

                // A new list is made on each rebuild and handed to a new adapter, so the previous
                // adapter's list is not modified.
                mSectionList = new ArrayList<>();
                getHeaderListKategori(allItemsList);

                ListOnlinetenantAdapter adapter = new ListOnlinetenantAdapter(mSectionList, getApplicationContext());

                recyclerView.setAdapter(adapter);
                recyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
                recyclerView.addItemDecoration(new DividerItemDecoration(getApplicationContext(), DividerItemDecoration.VERTICAL));
                recyclerView.setItemAnimator(new DefaultItemAnimator());


            }
        }.execute();
    }



    /**
     * Runs the tenant query off the UI thread and builds the sectioned list in onPostExecute on
     * the UI thread. It is called from checkTenant and again after GetDirectory stores a changed
     * directory.
     */
    private void getDataDelivery() {
        // AsyncTask is used that SQLite operation not blocks the UI Thread.
        // We are just fetching & displaying data from SQLite
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                TenantList.clear();
                TenantList.addAll(databaseHelper.getTenant("", "","0"));
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);

                ArrayList<SectionTenant> allItemsList = new ArrayList<>();
                for (int i = 0; i < TenantList.size(); i++) {
                    ArrayListTenant item = TenantList.get(i);

                    allItemsList.add(new SectionTenant(item.getNama(), false,item.getKdkategori(),item.getKdtenant()));
                }

                mSectionList = new ArrayList<>();
                getHeaderListKategori(allItemsList);

                ListOnlinetenantAdapter adapter = new ListOnlinetenantAdapter(mSectionList, getApplicationContext());

                recyclerView.setAdapter(adapter);
                recyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
                recyclerView.addItemDecoration(new DividerItemDecoration(getApplicationContext(), DividerItemDecoration.VERTICAL));
                recyclerView.setItemAnimator(new DefaultItemAnimator());


            }
        }.execute();
    }


    private void getHeaderListKategori(ArrayList<SectionTenant> allItemsList) {
        // Sorting uses only the first character of the category code, uppercased. Collections.sort
        // is stable, so tenants whose codes share a first character keep their database order. For
        // example, codes "b2", "A1", "b1" sort as "A1", "b2", "b1". An empty category code makes
        // charAt(0) throw.
        Collections.sort(allItemsList, new Comparator<SectionTenant>() {
            @Override
            public int compare(SectionTenant lhs, SectionTenant rhs) {

                return String.valueOf(lhs.category.charAt(0)).toUpperCase().compareTo(String.valueOf(rhs.category.charAt(0)).toUpperCase());
            }
        });

        int size = allItemsList.size();
        String prevKategori = "";
        for (int i = 0; i < size; i++) {
            SectionTenant item = allItemsList.get(i);

            // Looks up the category name in the category table once per item. This is why
            // GetKategori must fill that table before the directory is rebuilt.
            String kategori = String.valueOf(databaseHelper.getcateg(item.category));

            String kd_tenant = String.valueOf(item.kode);
            String kd_categ = String.valueOf(item.category);

            // A header is inserted whenever the looked-up name differs from the previous row's.
            // Because the sort looks only at the first character, codes "a1", "a2", "a1" with
            // names X, Y, X produce three headers: X, Y, X.
            if (!TextUtils.equals(prevKategori, kategori)) {
                prevKategori = kategori;
                // The header row stores the group's category code and the tenant code of the
                // group's first item.
                mSectionList.add(new SectionTenant(kategori, true,kd_categ,kd_tenant));
            }

            mSectionList.add(item);
        }
        databaseHelper.close();
    }

    /**
     * Second step of the fetch chain. It downloads the tenant directory from the URL stored in
     * SessionManager, replaces the tenant table when the response differs from the cached copy,
     * and then refreshes the list.
     */
    private class GetDirectory extends AsyncTask<Void, Void, Void> {
        public GetDirectory asyncObject;
        String jsonStr = "";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected Void doInBackground(Void... arg0) {
            HttpHandler sh = new HttpHandler();

            // Making a request to url and getting response
            String url = sesi.getUrl_dir();

            jsonStr = sh.makeServiceCall(url);

            if (jsonStr != "") {
                // A response equal to the cached one, ignoring surrounding whitespace, skips
                // parsing and leaves the table as it is.
                if(!sesi.getJsonDirectory().trim().equals(jsonStr.trim()))
                {
                    try {
                        JSONObject jsonObj = new JSONObject(jsonStr);
                        JSONArray directory = jsonObj.getJSONArray("directory");

                        // The table is cleared only when the new directory has entries, so an
                        // empty array keeps the old rows.
                        if (directory.length() > 0) {
                            TenantList.clear();
                            databaseHelper.deleteTable("LISTTENANT");

                        }
                        // looping through all directory entries
                        for (int i = 0; i < directory.length(); i++) {
                            // getString throws on any missing key. The catch then stops the loop
                            // and leaves the table partly refilled until the next fetch.
                            JSONObject c = directory.getJSONObject(i);
                            String kdDirectory = c.getString("keyid");
                            String kdCategory = c.getString("category");
                            String kdFloor = c.getString("floor");
                            String store_number= c.getString("store_number");
                            String phone= c.getString("phone");
                            String thumb= c.getString("banner");
                            String description= c.getString("description");
                            String name= c.getString("name");
                            String wa= c.getString("whatsapp");
                            String ecatalogue= c.getString("ecatalogue");

                            TenantList.add(new ArrayListTenant(kdDirectory, kdCategory, kdFloor, store_number, phone, thumb,description,name,wa,ecatalogue));
                            // The argument order differs between the two calls: addTenant takes
                            // name before store_number, while ArrayListTenant takes it after
                            // description.
                            databaseHelper.addTenant(kdDirectory, kdCategory, kdFloor, name, store_number, phone, thumb,description,wa,ecatalogue);
                        }
                    }catch (final JSONException e) {

                        // Getting error: the body is not kept as current, so the next fetch
                        // writes the table again.
                        jsonStr = "";
                    }

                }

            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // The dialog is dismissed only on a screen still in use; a screen left meanwhile may
            // have lost its window, and dismissing there would throw.
            if (activity != null && !activity.isFinishing() && !activity.isDestroyed()) {
                if(dialogg != null) {
                    dialogg.dismiss();
                }
            }
            if(dialogg != null && !activity.isFinishing() && !activity.isDestroyed()) {
                dialogg.dismiss();
            }
            // The cache is updated and the list rebuilt only on a change. A body that did not
            // parse was turned into "" above, so it is not kept as current.
            if(!sesi.getJsonDirectory().trim().equals(jsonStr.trim())) {
                sesi.setJsonDirectory(jsonStr);
                // Rebuilds the sectioned list from the rewritten table.
                getDataDelivery();
            }

        }

    }

    /**
     * Async task class to get json by making HTTP call
     */
    private class GetKategori extends AsyncTask<Void, Void, Void> {
        String jsonStr = "";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected Void doInBackground(Void... arg0) {
            HttpHandler sh = new HttpHandler();

            // Making a request to url and getting response
            String url = sesi.getUrl_categ();

            jsonStr = sh.makeServiceCall(url);
            if (jsonStr != "") {
                if(!sesi.getJsonCategory().trim().equals(jsonStr.trim())) {
                    try {
                        JSONObject jsonObj = new JSONObject(jsonStr);

                        // Getting JSON Array node
                        JSONArray category = jsonObj.getJSONArray("category");
                        // The cache is written before the rows are parsed. A JSON error partway
                        // through clears it again below, so a later response is written anew.
                        if (category.length() > 0) {
                            sesi.setJsonCategory(jsonStr);
                            // The helper is checked for null before each use, and rows are skipped
                            // if it is missing.
                            if (databaseHelper != null) {
                                databaseHelper.deleteTable("KATEGORI");
                            }
                        }

                        // looping through All category
                        for (int i = 0; i < category.length(); i++) {
                            JSONObject c = category.getJSONObject(i);
                            String kdkategori = c.getString("keyid");
                            String nmkategori = c.getString("category");
                            String photo = c.getString("thumbnail");

                            if (databaseHelper != null) {
                                // Each category is stored with its code, display name and
                                // thumbnail.
                                databaseHelper.addkategori(kdkategori, nmkategori, photo);
                            }
                        }
                    } catch (final JSONException e) {
                        // Getting error
                        sesi.setJsonCategory("");
                    }
                }

            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // The directory fetch always follows the category fetch, whether or not the categories
            // changed, because header names are read from the category table.
            new GetDirectory().execute();
        }

    }


}
