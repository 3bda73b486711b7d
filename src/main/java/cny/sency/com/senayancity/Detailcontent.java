package cny.sency.com.senayancity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cny.sency.com.senayancity.Activity.Home;
import cny.sency.com.senayancity.RvAdapter.RecyclerViewAdapterDT;
import cny.sency.com.senayancity.handler.HttpHandler;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The full list behind one of Home's "more" links, chosen by sesi.getPage(): "SCX PRIVILEGE"
 * (promotions of SessionMgr.id_scxcateg), "WHAT'S NEW", "EVENT & PROMO" or "e-MAGAZINE". Rows are
 * shown by RecyclerViewAdapterDT, which opens News.
 */
public class Detailcontent extends AppCompatActivity {

    public SessionManager sesi;
    RecyclerView recyclerView;
    private final ArrayList<String> mKeys      = new ArrayList<>();
    private final ArrayList<String> mNames     = new ArrayList<>();
    private final ArrayList<String> mImageUrls = new ArrayList<>();
    private final ArrayList<String> mContent   = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detailcontent);
        sesi = new SessionManager(this);
        TextView title = findViewById(R.id.tv_title_detail);
        title.setText(sesi.getPage());
        recyclerView = findViewById(R.id.recyclerViewDetail);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        new GetContent().execute();
    }

    public void back(View v) {
        finish();
    }

    /**
     * Fetches the page's list from the same endpoints Home's strips use (Home's URL statics, which
     * checkHTTPS keeps on the right host); a magazine row's key is its PDF file name.
     */
    private class GetContent extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            String url, node;
            switch (sesi.getPage()) {
                case "SCX PRIVILEGE":
                    url = Home.url_scx + "&category=" + SessionMgr.id_scxcateg;
                    node = "promotion";
                    break;
                case "WHAT'S NEW":
                    url = Home.url_wn;
                    node = "whatsnew";
                    break;
                case "EVENT & PROMO":
                    url = Home.url_ep;
                    node = "whatson";
                    break;
                default:
                    url = sesi.getUrl_Magazine();
                    node = "magazines";
                    break;
            }
            String jsonStr = new HttpHandler().makeServiceCall(url);
            if (jsonStr != "") {
                try {
                    JSONArray items = new JSONObject(jsonStr).getJSONArray(node);
                    for (int i = 0; i < items.length(); i++) {
                        JSONObject c = items.getJSONObject(i);
                        boolean magazine = node.equals("magazines");
                        // All four are read before any is added, so a row missing a key leaves
                        // the parallel lists the same length.
                        String key = c.getString(magazine ? "file" : "keyid");
                        String title = c.getString("title");
                        String thumbnail = c.getString("thumbnail");
                        String content = magazine ? "" : c.getString("content");
                        mKeys.add(key);
                        mNames.add(title);
                        mImageUrls.add(thumbnail);
                        mContent.add(content);
                    }
                } catch (final JSONException e) {
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            recyclerView.setAdapter(new RecyclerViewAdapterDT(Detailcontent.this, mKeys, mNames, mImageUrls, mContent));
        }
    }
}
