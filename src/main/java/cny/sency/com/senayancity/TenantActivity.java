/*
 * Lists tenants in a RecyclerView grouped under letter headers and opens a detail screen for the
 * tapped tenant. checkTenant picks the source from static SessionMgr values: delivery mode fetches
 * the directory JSON from the web, refreshes the SQLite table when it changed, then reads tenants
 * back from SQLite; otherwise tenants of the current category come straight from SQLite. Both read
 * paths fill the shared TenantList on a background thread, turn it into SectionTenant rows, and
 * rebuild mSectionList through getHeaderListLetter; the click listener then indexes that list by
 * adapter position.
 */
package cny.sency.com.senayancity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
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

public class TenantActivity extends AppCompatActivity {

    /**
     * Scratch list shared by the loaders: the SQLite readers always clear it first, GetDirectory
     * only when the fetched directory is non-empty.
     */
    private final List<ArrayListTenant> TenantList=new ArrayList<>();
    private DatabaseHelper databaseHelper;
    private final AppCompatActivity activity = this;
    Context context=this;
    public SessionManager sesi;
    TextView jdl;
    private RecyclerView recyclerView;

    Button back1;
    /**
     * Sorted rows with header entries mixed in; null until a load finishes, and the positions the
     * click listener receives refer to this list.
     */
    private ArrayList<SectionTenant> mSectionList;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tenant);

        recyclerView = (RecyclerView) findViewById(R.id.recyclerView2);
        recyclerView.setHasFixedSize(true);
        jdl  = (TextView)findViewById(R.id.jdl_dir);
        back1  = (Button)findViewById(R.id.backprof);
        databaseHelper = new DatabaseHelper(activity);
        sesi=new SessionManager(context);

        back1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // load tenants from the web service or from sqlite
        checkTenant();

        recyclerView.addOnItemTouchListener(new RecyclerTouchListener(getApplicationContext(), recyclerView, new RecyclerTouchListener.ClickListener() {
            @Override
            public void onClick(View view, int position) {
                TextView nameView = (TextView) view.findViewById(R.id.nmtenant_id);
                // Proceeds only when the tapped row's view contains nmtenant_id, so rows without
                // that view open nothing.
                if (nameView != null) {
                    // The tenant code reaches DetailItemActivity through a static field rather
                    // than an intent extra, so it must be set before startActivity.
                    SessionMgr.kdtenat=mSectionList.get(position).kode;
                    Intent intent = new Intent(getApplicationContext(), DetailItemActivity.class);
                    // NEW_TASK is required because the activity is started from the application
                    // context, not from this activity.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    getApplicationContext().startActivity(intent);
                }
            }

            @Override
            public void onLongClick(View view, int position) {
            }
        }));
    }
    void checkTenant(){
        // Delivery mode shows the fixed ONLINE STORE title and goes through the web fetch;
        // otherwise the stored category name is shown and SQLite is read for
        // SessionMgr.kdkategori.
        if (SessionMgr.isDelivery=="Y"){
            jdl.setText("ONLINE STORE");
            new GetDirectory().execute();
        }else{
            jdl.setText(SessionMgr.nmkategori);
            getDataFromSQLite();
        }
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // this takes the user 'back', as if they pressed the left-facing triangle icon on the main android toolbar.
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
    private void getDataFromSQLite() {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                TenantList.clear();
                // The category filter is read from static SessionMgr.kdkategori when the task
                // runs, not when it was created.
                TenantList.addAll(databaseHelper.getTenant(SessionMgr.kdkategori,"",""));

                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                // add data to SectionTenant
                ArrayList<SectionTenant> allItems = new ArrayList<>();

                for (int i=0; i<TenantList.size(); i++) {
                    ArrayListTenant a=TenantList.get(i);

                    // Every item starts as a non-header row; header rows are inserted afterwards
                    // by getHeaderListLetter.
                    allItems.add(new SectionTenant(a.getNama(),false,a.getKdkategori(),a.getKdtenant()));
                }
                // A fresh list on each load, so headers from an earlier load never mix with new
                // rows.
                mSectionList=new ArrayList<>();
                getHeaderListLetter(allItems);
                ListDetailtenantAdapter adapter = new ListDetailtenantAdapter(mSectionList, getApplicationContext());

                recyclerView.setAdapter(adapter);
                recyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
                recyclerView.addItemDecoration(new DividerItemDecoration(getApplicationContext(), DividerItemDecoration.VERTICAL));
                recyclerView.setItemAnimator(new DefaultItemAnimator());

            }
        }.execute();
    }

    /**
     * Same conversion as getDataFromSQLite, but reads tenants with no category and "0" as the
     * third filter argument.
     */
    private void getDataDelivery() {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                TenantList.clear();
                TenantList.addAll(databaseHelper.getTenant("","","0"));
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                // add data to SectionTenant
                ArrayList<SectionTenant> allItems = new ArrayList<>();

                for (int i=0; i<TenantList.size(); i++) {
                    ArrayListTenant a=TenantList.get(i);

                    allItems.add(new SectionTenant(a.getNama(),false,a.getKdkategori(),a.getKdtenant()));
                }
                mSectionList=new ArrayList<>();
                getHeaderListLetter(allItems);
                ListDetailtenantAdapter adapter = new ListDetailtenantAdapter(mSectionList, getApplicationContext());

                recyclerView.setAdapter(adapter);
                recyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
                recyclerView.addItemDecoration(new DividerItemDecoration(getApplicationContext(), DividerItemDecoration.VERTICAL));
                recyclerView.setItemAnimator(new DefaultItemAnimator());

            }
        }.execute();
    }

    /**
     * Fetches the directory JSON, copies it into SQLite when it changed, then reloads the list
     * from SQLite in onPostExecute whether or not anything was written.
     */
    private class GetDirectory extends AsyncTask<Void, Void, Void> {
        /**
         * Points at this task so the timer callback can check its status and cancel it.
         */
        public GetDirectory asyncObject;
        String jsonStr = "";
        private ProgressDialog dialogg=null;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Showing progress dialog
            dialogg = new ProgressDialog(context);
            dialogg.setMessage("Loading...");
            dialogg.show();
            dialogg.setCancelable(false);
            dialogg.setCanceledOnTouchOutside(false);

            asyncObject=this;
            // cancel the request if it is still running after 10 seconds
            new CountDownTimer(10000, 10000) {
                public void onTick(long millisUntilFinished) {
                }

                public void onFinish() {

                    // Acts only while the task is RUNNING; a task that already finished is left
                    // alone, and onPostExecute has dismissed its dialog.
                    if(asyncObject.getStatus() == AsyncTask.Status.RUNNING){
                        // cancel(false) does not interrupt the request in progress; once
                        // cancelled, AsyncTask calls onCancelled instead of onPostExecute, and
                        // onCancelled reads the list from SQLite in its place.
                        asyncObject.cancel(false);
                        // Dismiss the progress dialog, unless the screen has gone with its window
                        if (dialogg != null && !activity.isDestroyed())
                            if (dialogg.isShowing())
                                dialogg.dismiss();
                    }
                }
            }.start();
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            HttpHandler sh = new HttpHandler();
            // Making a request to url and getting response
            String url =sesi.getUrl_dir();
            jsonStr = sh.makeServiceCall(url);

            // An empty response skips parsing and writing, leaving the rows already in SQLite to
            // be shown.
            if(jsonStr!="") {
                // Comparing trimmed text with the last stored JSON avoids rewriting the table when
                // the server returns the same directory.
                if (!sesi.getJsonDirectory().trim().equals(jsonStr.trim())) {
                    try {
                        JSONObject jsonObj = new JSONObject(jsonStr);
                        JSONArray tenants = jsonObj.getJSONArray("directory");
                        // Only a non-empty directory replaces the cache; with zero entries the
                        // stored JSON, the list and the table stay as they were.
                        if (tenants.length()>0){
                            // The JSON is stored as the new comparison baseline before any row is
                            // inserted.
                            sesi.setJsonDirectory(jsonStr);
                            TenantList.clear();
                            databaseHelper.deleteTable("LISTTENANT");
                        }
                        for (int i = 0; i < tenants.length(); i++) {

                            // Every key must be present: getString throws JSONException on a
                            // missing key, which ends the loop and keeps the rows already written
                            // until the next fetch.
                            JSONObject c = tenants.getJSONObject(i);
                            TenantList.add(new ArrayListTenant(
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
                            ));
                            // The argument order differs from the ArrayListTenant constructor
                            // above: name comes fourth, before store_number.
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
                                    c.getString("ecatalogue"));
                        }
                    } catch (JSONException e) {
                        // The JSON stored above is dropped again, so the next fetch writes the
                        // table anew.
                        sesi.setJsonDirectory("");
                    }
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Dismiss the progress dialog
            if (activity != null && !activity.isFinishing() && !activity.isDestroyed()) {
                if (dialogg != null)
                    if (dialogg.isShowing())
                        dialogg.dismiss();
            }
            // read data from sqlite
            getDataDelivery();
        }

        @Override
        protected void onCancelled(Void result) {
            // read data from sqlite
            getDataDelivery();
        }
    }
    /**
     * Sorts by the uppercase first letter of the name only; Collections.sort is stable, so names
     * sharing a letter keep their SQLite order. It then inserts a header before each new letter:
     * apple, Avenue, bakery become A, apple, Avenue, B, bakery. Names, categories and codes must
     * be non-empty, since charAt(0) throws otherwise.
     */
    private void getHeaderListLetter(ArrayList<SectionTenant> allItems){
        Collections.sort(allItems, new Comparator<SectionTenant>() {
            @Override
            public int compare(final SectionTenant object1, final SectionTenant object2) {
                return  String.valueOf(object1.name.charAt(0)).toUpperCase().compareTo(String.valueOf(object2.name.charAt(0)).toUpperCase());
            }
        });
        String alphabet="";
        for (int i = 0, size = allItems.size(); i < size; i++) {
            SectionTenant item=allItems.get(i);
            final String theFirstLetter=String.valueOf(item.name.charAt(0)).toUpperCase();
            // A header carries only the first character of the category and code of the first item
            // under it.
            final String thekdkategory=String.valueOf(item.category.charAt(0));
            final String thekdtenant=String.valueOf(item.kode.charAt(0));

            // alphabet starts empty and a first letter is one character, so the first item always
            // gets a header.
            if (!TextUtils.equals(alphabet, theFirstLetter)) {
                alphabet=theFirstLetter;
                SectionTenant sh = new SectionTenant(theFirstLetter, true,thekdkategory,thekdtenant);
                mSectionList.add(sh);
            }
            mSectionList.add(item);

        }

    }
}
