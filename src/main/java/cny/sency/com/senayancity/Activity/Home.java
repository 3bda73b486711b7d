/*
 * Builds the member home screen, first from JSON strings cached in the SessionManager and then by
 * refreshing each section over the network. LoadData fills parallel string lists from the cache,
 * binds the horizontal RecyclerViews to them, and starts checkHTTPS. checkHTTPS then chains to
 * checkDomain, which picks the API hosts and starts two request chains. The first runs getProfile,
 * then GetBanner, GetSCXII, GetWN and GetEP. The second runs getRR, then SerMo, then getPopUp.
 * Each task copies its parsed lists into the shared ones on the main thread, stores the raw JSON
 * back into the session, and rebinds only that section. Static SessionMgr fields carry hosts,
 * codes and feature flags between these steps and to the screens that the buttons open.
 */
package cny.sency.com.senayancity.Activity;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SnapHelper;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import cny.sency.com.senayancity.Calendar.CalendarActivity;
import cny.sency.com.senayancity.DatabaseHelper;
import cny.sency.com.senayancity.DetailParking;
import cny.sency.com.senayancity.DetailProfile;
import cny.sency.com.senayancity.Detailcontent;
import cny.sency.com.senayancity.GiftActivity;
import cny.sency.com.senayancity.MainActivity;
import cny.sency.com.senayancity.Model.model;
import cny.sency.com.senayancity.News;
import cny.sency.com.senayancity.OnlineTenantActivity;
import cny.sency.com.senayancity.Optional.Optional1;
import cny.sency.com.senayancity.Parking;
import cny.sency.com.senayancity.R;
import cny.sency.com.senayancity.RecyclerTouchListener;
import cny.sency.com.senayancity.RvAdapter.RecyclerViewAdapter;
import cny.sency.com.senayancity.RvAdapter.RecyclerViewAdapterBN;
import cny.sency.com.senayancity.RvAdapter.RecyclerViewAdapterPopUp;
import cny.sency.com.senayancity.RvAdapter.RecyclerViewAdapterRR;
import cny.sency.com.senayancity.RvAdapter.RecyclerViewAdapterServHome;
import cny.sency.com.senayancity.SessionManager;
import cny.sency.com.senayancity.SessionMgr;
import cny.sency.com.senayancity.Shaking;
import cny.sency.com.senayancity.Snap.Snaplist;
import cny.sency.com.senayancity.XXI;
import cny.sency.com.senayancity.arraylist.popUp_Array;
import cny.sency.com.senayancity.games.ColorSwitch;
import cny.sency.com.senayancity.handler.CirclePagerIndicatorDecoration;
import cny.sency.com.senayancity.handler.HttpHandler;
import cny.sency.com.senayancity.voucherProcess.ScannedBarcodeActivity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.android.material.bottomnavigation.BottomNavigationItemView;
import com.google.android.material.bottomnavigation.BottomNavigationMenuView;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.bottomnavigation.LabelVisibilityMode;
import com.google.firebase.iid.FirebaseInstanceId;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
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
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Besides the home sections, the activity overrides getResources so that every caller after the
 * first receives one Res instance built over the superclass resources.
 */
public class Home extends AppCompatActivity  {
    private final static String TAG = "Home";
    /**
     * ButterKnife fills these bound views during ButterKnife.bind in onCreate. They are null until
     * then, so nothing may touch them earlier.
     */
    @BindView(R.id.toolbarHome)
    Toolbar toolbarH;
    @BindView(R.id.textpoint)
    TextView textPoints;
    @BindView(R.id.tv_expdate)
    TextView tvExpdate;
    @BindView(R.id.tv_point)
    TextView tvPoint;
    @BindView(R.id.tv_status)
    TextView tvStatus;
    @BindView(R.id.tv_name)
    TextView tvName;
    @BindView(R.id.profile_image_home) ImageView imgprofHome;
    @BindView(R.id.xxibtn)
    ImageView imgxxibtn;
    @BindView(R.id.calendarbtn) ImageView calendarbtn;
    @BindView(R.id.deliverybtn) ImageView deliveribtn;
    @BindView(R.id.magazinebtn) ImageView magazinebtn;
    @BindView(R.id.parkingbtn) ImageView imgparkingbtn;
    @BindView(R.id.gamesbtn) ImageView imggamesbtn;
    @BindView(R.id.chat) ImageView chat;
    @BindView(R.id.snap_id) ImageView imgsnap;
    @BindView(R.id.qrcode_id) ImageView imgqrcode;
    @BindView(R.id.privilegetext) TextView privilege;
    @BindView(R.id.whatsnewtext) TextView whats;
    @BindView(R.id.eventpromotext) TextView eventtext;
    @BindView(R.id.redeemtext) TextView redeemtext;
    @BindView(R.id.recyclerViewHoriBN)
    RecyclerView recBanner;
    @BindView(R.id.suprise) ImageView imgsuprise;
    /**
     * Assigned only when the bottom bar's books tab is selected. It is used right away to write
     * the "mytab" preference before the voucher screen opens.
     */
    private SharedPreferences sharedPreferences;
    private DatabaseHelper databaseHelper;

    /**
     * Session store created in onCreate before the login checks. It holds the credentials plus the
     * cached JSON for each section that LoadData reads and that the network tasks overwrite.
     */
    public SessionManager sesi;
    /**
     * Profile values parsed from element 0 of the "data" array, by LoadData from the cache and by
     * getProfile and getProfile2 from the server. They stay null until one of those parses reaches
     * them, and the onPostExecute methods and button handlers read them directly.
     */
    String sname, scard_desc, ssumRedeem, smobile, semail, sexp_redeem, sxxi, slink_Calendar,
            slink_XXI, slink_XXI_pre, sparking, slink_faq, slink_tnc, slink_pp, slink_tncscx, slink_faqscx,slastversion_and,st_chat, slink_games,
            slink_delivery, slink_magazine, st_qrcode;
    /**
     * Placeholder animation that LoadData shows while no banner images are cached. GetEP hides it
     * for good at the end of the content chain.
     */
    private ShimmerFrameLayout mShimmerViewContainer;
    BottomNavigationMenuView bottomNavigationMenuView;
    View badge;
    RelativeLayout content;
    /**
     * Created lazily by getResources on its first call and reused after that.
     */
    private Res res;
    /**
     * Static, so the timestamp of the last back press carries over across instances of this
     * activity. onBackPressed compares the current time against it.
     */
    private static long back_pressed;
    /**
     * These endpoint strings are built once from whatever SessionMgr.global_url holds when the
     * class loads. checkHTTPS rebuilds all four after probing the server, and the later GetBanner,
     * GetSCXII, GetWN and GetEP tasks read the rebuilt values.
     */
    public static String url_scx = SessionMgr.global_url + "/api/v8/scxapi.php?api=scxpromotion";
    public static String URL_Banner = SessionMgr.global_url + "/api/v7/home.php";
    public static String url_wn = SessionMgr.global_url + "/api/v1/whatsnew.php";
    public static String url_ep = SessionMgr.global_url + "/api/v2/whatson.php";

    private SwipeRefreshLayout swipe;
    /**
     * Feature flags from the profile, compared against "Y". They stay null until a profile parse
     * sets them. wheel is always forced to "N" after each parse.
     */
    String shake, luckygift, wheel, eposting_poin;
    /**
     * Set true by getProfile2 and GetEP whenever the surprise button is made visible, and false
     * when it is hidden.
     */
    Boolean cekhadiah = false;
    ArrayList<model> list;
    /**
     * This activity itself. It is used for Glide requests, dialogs, the broadcast manager, and the
     * Activity cast in getPopUp.
     */
    final Context context = this;
    /**
     * Parallel lists: index i of the key, image, title and content lists describes one promotion.
     * The adapters keep references to these final lists, so updates clear and refill them in place
     * through put() instead of replacing them.
     */
    private final ArrayList<String> mKeyPromotion       = new ArrayList<>();
    private final ArrayList<String> mImagePromotion     = new ArrayList<>();
    private final ArrayList<String> mTitlePromotion     = new ArrayList<>();
    private final ArrayList<String> mContentPromotion   = new ArrayList<>();
    private final ArrayList<String> mKeyWhatsNew        = new ArrayList<>();
    private final ArrayList<String> mImageWhatsnew      = new ArrayList<>();
    private final ArrayList<String> mTitleWhatsnew      = new ArrayList<>();
    private final ArrayList<String> mContentWhatsnew    = new ArrayList<>();
    private final ArrayList<String> mKeyEventPromo      = new ArrayList<>();
    private final ArrayList<String> mImageEventPromo    = new ArrayList<>();
    private final ArrayList<String> mTitleEventPromo    = new ArrayList<>();
    private final ArrayList<String> mContentEventPromo  = new ArrayList<>();
    /**
     * Names and images of redeemable rewards, filled at matching indexes from the reward response.
     */
    private final ArrayList<String> mNameRedeemReward   = new ArrayList<>();
    private final ArrayList<String> mImageRedeemReward  = new ArrayList<>();
    /**
     * Service lists kept index-aligned, so that id, title, description, images and button state at
     * index i describe one service.
     */
    private final ArrayList<String> mSidservice         = new ArrayList<>();
    private final ArrayList<String> mStitle_service     = new ArrayList<>();
    private final ArrayList<String> mSdesc_service      = new ArrayList<>();
    private final ArrayList<String> mSimg_thumb         = new ArrayList<>();
    private final ArrayList<String> mSimg_large         = new ArrayList<>();
    private final ArrayList<String> status              = new ArrayList<>();
    /**
     * Banner image URLs and their event keys, kept at matching indexes. A banner tap at position p
     * looks up BannerURL at p.
     */
    private final ArrayList<String> sampleImages = new ArrayList<>();
    private final ArrayList<String> BannerURL = new ArrayList<>();
    /**
     * updatelist is the text shown in the update dialog. upload_ket and upload_status1 are written
     * only by request().
     */
    String updatelist = "", upload_ket="", upload_status1="";
    private ViewGroup rootLayout;
    /**
     * The snap and gift handlers register this receiver before they open their screens, and
     * onResume unregisters it. A "custom-event-home" broadcast sent in between refreshes the
     * profile header and the pop-ups.
     */
    private final BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override public void onReceive(Context context, Intent intent) {

            // The card number sent to the server is always username followed by mobile, and the
            // password is sent as its md5 hash.
            getProfile2(sesi.getUsername()+sesi.getMobile(), sesi.getToken(), sesi.getDeviceid(),
                    MainActivity.md5(sesi.getPassword()));

            getPopUp(sesi.getUsername()+sesi.getMobile(), sesi.getSecurityCode());

            Log.d("receiver", "Got message: " + intent.getStringExtra("home"));
        }
    };
    /**
     * Pop-up promotion entries. LoadData fills them from the cache and getPopUp from the server,
     * and the adapter in popUpList displays this same list.
     */
    final ArrayList<popUp_Array> item_list = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // An OutOfMemoryError while inflating is only logged, so the setup below runs against
        // whatever content view exists at that point.
        try {
            setContentView(R.layout.activity_home);
        }catch (OutOfMemoryError e){
            e.printStackTrace();
        }
        content = (RelativeLayout)findViewById(R.id.RealContent);
        mShimmerViewContainer = (ShimmerFrameLayout) findViewById(R.id.home_shimmer);
        // The session must exist before the login checks below, which read the username and mobile
        // from it.
        sesi = new SessionManager(context);
        rootLayout = (ViewGroup)findViewById(R.id.view_root);
        // Binding must follow setContentView, because ButterKnife looks up the views in the
        // inflated layout.
        ButterKnife.bind(this);
        setSupportActionBar(toolbarH);
        databaseHelper = new DatabaseHelper(this);
        list = new ArrayList<>();
        // An empty username returns to login with a cleared task and logs out. finish() does not
        // return from onCreate, so the remaining setup still runs on this instance.
        if(sesi.getUsername().equals("")){
            Intent intent = new Intent(this,MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            SessionMgr.isHome = true;
            sesi.logout();
            finish();
        }
        // The mobile check runs separately from the username check, so a session missing both
        // starts MainActivity twice.
        if(sesi.getMobile().equals("")){
            Intent intent = new Intent(this,MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            SessionMgr.isHome = true;
            sesi.logout();
            finish();
        }

        swipe = (SwipeRefreshLayout) findViewById(R.id.swiperefreshhome);
        swipe.stopNestedScroll();
        // Pull-to-refresh refetches the profile, the avatar and the rewards, then redraws the
        // badge from the current unread count. getProfile leads on to GetEP, which turns the
        // refresh spinner off.
        swipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The device id is stored first because getProfile takes it from
                // sesi.getDeviceid() in the same call.
                sesi.setDeviceid(Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID));
                final String token = FirebaseInstanceId.getInstance().getToken();
                getProfile(sesi.getUsername()+sesi.getMobile(), token, sesi.getDeviceid(),
                        MainActivity.md5(sesi.getPassword()));
                // Avatar path built from the username. loadImage2 bypasses both Glide caches, so
                // each refresh downloads the current picture.
                String img = SessionMgr.global_urlscx+"/ws_scx/card/member/"+sesi.getUsername()+".jpg?";
                loadImage2(Glide.with(context), img, imgprofHome);
                getRR(sesi.getUsername() + sesi.getMobile(), sesi.getSecurityCode());
                if(SessionMgr.unread > 0){
                    notificationCount.setVisibility(View.VISIBLE);
                    notificationCount.setText(Integer.toString(SessionMgr.unread));
                }else{
                    notificationCount.setVisibility(View.GONE);
                }
            }
        });

        // A banner tap maps its position to the event key stored in BannerURL. An empty key means
        // the banner link had no event id, and the tap does nothing.
        recBanner.addOnItemTouchListener(new RecyclerTouchListener(getApplicationContext(), recBanner, new RecyclerTouchListener.ClickListener() {
            @Override
            public void onClick(View view, int position) {
                // Set to "N" before any navigation from a banner tap.
                SessionMgr.isMagazine = "N";
                if(!BannerURL.get(position).equals("")){
                    selectWhatsOn(BannerURL.get(position));
                }
            }
            @Override
            public void onLongClick(View view, int position) {
            }
        }));
        // Pull-to-refresh is disabled while the banner carousel is moving and re-enabled once it
        // is idle. This keeps a sideways swipe from also starting a refresh.
        recBanner.addOnScrollListener(new RecyclerView.OnScrollListener(){
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                swipe.setEnabled(newState == RecyclerView.SCROLL_STATE_IDLE);
            }
        });
        BottomNavigationView bottomNavigationView = (BottomNavigationView) findViewById(R.id.bottomNavView_Bar);
        bottomNavigationView.setLabelVisibilityMode(LabelVisibilityMode.LABEL_VISIBILITY_LABELED);
        // The first item marks Home as the current tab.
        bottomNavigationView.getMenu().getItem(0).setChecked(true);
        bottomNavigationView.setOnNavigationItemSelectedListener(
                new BottomNavigationView.OnNavigationItemSelectedListener(){
                    @Override
                    public boolean onNavigationItemSelected(MenuItem item){
                        // Each tab opens its own screen. Returning false tells
                        // BottomNavigationView not to select the tapped item, so Home stays
                        // highlighted when the user comes back.
                        switch (item.getItemId()){
                            case R.id.ic_android:
                                Intent intent = new Intent(Home.this,Directory.class);
                                startActivity(intent);
                                SessionMgr.isHome = true;
                                break;
                            case R.id.ic_books:
                                // The tab index "0" is written with commit(), which finishes
                                // synchronously, before the voucher screen starts.
                                sharedPreferences = getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
                                SharedPreferences.Editor editor  = sharedPreferences.edit();
                                editor.putString("mytab","0");
                                editor.commit();
                                Home.this.startActivity(new Intent(Home.this, Voucher.class));
                                break;
                            case R.id.ic_center_focus:
                                Intent intent1 = new Intent(Home.this,Notification.class);
                                startActivity(intent1);
                                break;
                            case R.id.ic_backup:
                                Intent intent2 = new Intent(Home.this, More.class);
                                startActivity(intent2);
                                break;
                        }
                        return false;
                    }
                });
        // Child 0 of the navigation view is its menu view, and child 3 is the fourth tab item. The
        // badge layout is added to that item's view, so the casts depend on the material library's
        // view structure.
        bottomNavigationMenuView = (BottomNavigationMenuView) bottomNavigationView.getChildAt(0);
        View notificationItem = bottomNavigationMenuView.getChildAt(3);
        badge = LayoutInflater.from(this)
                .inflate(R.layout.layout_news_badge, bottomNavigationMenuView, false);
        ((BottomNavigationItemView) notificationItem).addView(badge);
        notificationCount = (TextView) badge.findViewById(R.id.notifications_badge);
        // SessionMgr.unread is read straight after Countinbox runs. A zero or negative count hides
        // the badge. Any Error thrown here is swallowed, and the badge keeps its inflated state.
        try{
            databaseHelper.Countinbox("");
            if(SessionMgr.unread > 0){
                notificationCount.setVisibility(View.VISIBLE);
                notificationCount.setText(Integer.toString(SessionMgr.unread));
            }else{
                notificationCount.setVisibility(View.GONE);
            }
        }catch (Error e){

        }
        // Snap posting opens only when the profile flag eposting_poin is "Y". The receiver is
        // registered first, so Snaplist can trigger a profile and pop-up refresh here by
        // broadcasting before the user returns.
        imgsnap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (eposting_poin.equals("Y")){
                    LocalBroadcastManager.getInstance(context).registerReceiver(mMessageReceiver, new IntentFilter("custom-event-home"));
                    Intent intent = new Intent(Home.this, Snaplist.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }else{
                    Toast.makeText(getApplicationContext(), "This feature will be available soon.", Toast.LENGTH_SHORT).show();
                }
            }
        });
        // Each header keeps its full text, with only the named word drawn in white.
        customText(privilege, "PRIVILEGE", "SCX PRIVILEGE");
        customText(whats, "NEW", "WHAT'S NEW");
        customText(eventtext, "&", "EVENT & PROMO");
        customText(redeemtext, "REWARD", "REDEEM REWARD");
        // Runs last, because it needs the bound views, the session and the badge set up above.
        LoadData();
    }
    TextView notificationCount;
    /**
     * Draws every section from the session cache so the screen appears without waiting for the
     * network. It then chooses between shimmer and content by banner count and starts checkHTTPS,
     * which begins the network refresh.
     */
    private void LoadData(){
        // Banner lists are cleared only when the cached array has entries, so an empty array
        // leaves the earlier lists as they were. Each link has the whatson prefix stripped and is
        // cut at its first "-". A path of 123-summer-sale therefore stores key 123.
        if(sesi.getbanner() != null && sesi.getbanner() != "") {
            String json = sesi.getbanner();
            try{
                JSONObject data = new JSONObject(json);
                JSONArray home = data.getJSONArray("homebanner");
                if (home.length() > 0){
                    sampleImages.clear();
                    BannerURL.clear();
                }
                for (int i = 0; i < home.length(); i++) {
                    JSONObject c = home.getJSONObject(i);
                    String img_path = c.getString("mobile");
                    sampleImages.add(img_path);
                    String url = c.getString("url").replaceAll("https://mall.example/whatson/", "")
                            .replaceAll("http://mall.example/whatson/", "");
                    String arrays[] = url.split("-");
                    BannerURL.add(arrays[0]);
                }
            }catch (final JSONException e){

            }
            // The banner carousel is bound only when at least one image was parsed.
            if(sampleImages.size() > 0){
                initRecyclerViewBN();
            }

        }else{
            // Writes an empty banner cache when none is stored. GetBanner later calls trim() on
            // this cached value.
            sesi.setBanner("");
        }
        if (sesi.getJsonSCX() != null && sesi.getJsonSCX() != "") {
            String SCXjsonStr = sesi.getJsonSCX();
            try
            {
                JSONObject data = new JSONObject(SCXjsonStr);
                JSONArray promo = data.getJSONArray("promotion");
                // Limits the cached promotions to ten: cp becomes the smaller of ten and the array
                // length, so 14 entries show 10 and 6 show 6.
                int cp = 10;
                if (promo.length() > 0){
                    mKeyPromotion.clear();
                    mImagePromotion.clear();
                    mTitlePromotion.clear();
                    mContentPromotion.clear();
                }
                if (promo.length() > 10){
                    cp = 10;
                }else {
                    cp = promo.length();
                }
                for (int i = 0; i < cp; i++)
                {
                    JSONObject c = promo.getJSONObject(i);
                    String keyid = c.getString("keyid");
                    String img_path = c.getString("thumbnail");
                    String title = c.getString("title");
                    String cont = c.getString("content");
                    mKeyPromotion.add(keyid);
                    mImagePromotion.add(img_path);
                    mTitlePromotion.add(title);
                    mContentPromotion.add(cont);
                }

            }catch (final JSONException e){}
            initRecyclerView();

        }else{
            // An empty string is stored when no promotion cache exists, because GetSCXII later
            // calls trim() on it.
            sesi.setJsonSCX("");
        }
        // What's-new uses the same clear-if-not-empty rule and the same ten-item cap as the
        // promotions above.
        if (sesi.getJsonWN() != null && sesi.getJsonWN() != "") {
            String WNjsonStr = sesi.getJsonWN();
            try
            {
                JSONObject data = new JSONObject(WNjsonStr);
                JSONArray home = data.getJSONArray("whatsnew");
                int cp = 10;
                if (home.length() > 0){
                    mImageWhatsnew.clear();
                    mKeyWhatsNew.clear();
                    mTitleWhatsnew.clear();
                    mContentWhatsnew.clear();
                }
                if (home.length() > 10){
                    cp = 10;
                }else {
                    cp = home.length();
                }
                for (int i = 0; i < cp; i++)
                {
                    JSONObject c = home.getJSONObject(i);
                    String keyid = c.getString("keyid");
                    String img_path = c.getString("thumbnail");
                    String title = c.getString("title");
                    String cont = c.getString("content");
                    mKeyWhatsNew.add(keyid);
                    mImageWhatsnew.add(img_path);
                    mTitleWhatsnew.add(title);
                    mContentWhatsnew.add(cont);
                }

            }catch (final JSONException e){}
            initRecyclerVieWn();

        }else{
            // Stored as empty for the trim() comparison in GetWN.
            sesi.setJsonWN("");
        }
        // Event-and-promo items come from the "whatson" array. selectWhatsOn searches this same
        // cached JSON when a banner is tapped.
        if (sesi.getJsonEP() != null && sesi.getJsonEP() != "") {
            String EPjsonStr = sesi.getJsonEP();
            try
            {
                JSONObject data = new JSONObject(EPjsonStr);
                JSONArray home = data.getJSONArray("whatson");
                int cp = 10;
                if (home.length() > 0){
                    mImageEventPromo.clear();
                    mKeyEventPromo.clear();
                    mTitleEventPromo.clear();
                    mContentEventPromo.clear();
                }
                if (home.length() > 10){
                    cp = 10;
                }else {
                    cp = home.length();
                }
                for (int i = 0; i < cp; i++)
                {
                    JSONObject c = home.getJSONObject(i);
                    String keyid = c.getString("keyid");
                    String img_path = c.getString("thumbnail");
                    String title = c.getString("title");
                    String cont = c.getString("content");
                    mKeyEventPromo.add(keyid);
                    mImageEventPromo.add(img_path);
                    mTitleEventPromo.add(title);
                    mContentEventPromo.add(cont);
                }
            }catch (final JSONException e){}
            initRecyclerVieEp();
        }else{
            // Stored as empty for the trim() comparison in GetEP.
            sesi.setJsonEP("");
        }
        // Rewards have no cap and no else branch, so a missing reward cache is left as it is.
        if (sesi.getReward()!=null && sesi.getReward() != ""){
            String Rdjsonstr = sesi.getReward();
            try
            {
                JSONObject data = new JSONObject(Rdjsonstr);
                JSONArray home = data.getJSONArray("response");
                if (home.length() > 0){
                    mImageRedeemReward.clear();
                    mNameRedeemReward.clear();
                }
                for (int i = 0; i < home.length(); i++)
                {
                    JSONObject c = home.getJSONObject(i);
                    String img_path = c.getString("urlgambar");
                    String nama = c.getString("nama");
                    mImageRedeemReward.add(img_path);
                    mNameRedeemReward.add(nama);
                }

            }catch (final JSONException e){}
            initRecyclerVieRr();
        }
        // Services are read into five index-aligned lists. The thumbnail list is not filled here;
        // only SerMo fills it.
        if (sesi.getServices() != null && sesi.getServices() != ""){
            String Srjsonstr = sesi.getServices();
            try
            {
                JSONObject data = new JSONObject(Srjsonstr);
                JSONArray home = data.getJSONArray("response");
                if (home.length() > 0){
                    mStitle_service.clear();
                    mSimg_large.clear();
                    mSdesc_service.clear();
                    mSidservice.clear();
                    status.clear();
                }
                for (int i = 0; i < home.length(); i++)
                {
                    JSONObject c = home.getJSONObject(i);
                    String title = c.getString("title_service");
                    String img_large = c.getString("img_large");
                    String desc = c.getString("desc_service");
                    String sidservice = c.getString("idservice");
                    String st = c.getString("st_btn");
                    mStitle_service.add(title);
                    mSimg_large.add(img_large);
                    mSdesc_service.add(desc);
                    mSidservice.add(sidservice);
                    status.add(st);
                }
            }catch (final JSONException e){}
            initRecyclerVieServices();
        }else{
            // Stored as empty for the trim() comparison in SerMo.
            sesi.setServices("");
        }

        // Cached pop-ups are only loaded into item_list here. The dialog itself opens only from
        // getPopUp.
        if(sesi.getPopUp()!=null && sesi.getPopUp()!= ""){
            String readPP1 = sesi.getPopUp();
            try {
                JSONObject json = new JSONObject(readPP1);
                JSONArray promo = json.getJSONArray("response");
                if(promo.length() > 0){
                    item_list.clear();
                }
                for (int i = 0; i < promo.length(); i++) {
                    JSONObject c = promo.getJSONObject(i);
                    String img_thumb = c.getString("img_thumb");
                    String tittle = c.getString("tittle");
                    String descr = c.getString("descr");
                    String nm_modul = c.getString("nm_modul");
                    String urllink = c.getString("urllink");
                    item_list.add(new popUp_Array(img_thumb, tittle, descr, nm_modul, urllink));
                }
            }catch (final JSONException e){

            }
        }

        // The cached profile restores the header values, links and SessionMgr globals, so the
        // buttons work before the network answers. If a key is missing, getString throws and every
        // field after it keeps its earlier value.
        if(sesi.getOthers() != null && sesi.getOthers()!= ""){
            String readAbout = sesi.getOthers();
            try {
                JSONObject json = new JSONObject(readAbout);
                JSONArray data = json.getJSONArray("data");
                JSONObject profdata = data.getJSONObject(0);
                sname = profdata.getString("name");
                scard_desc = profdata.getString("card_desc");
                ssumRedeem = profdata.getString("sumRedeem");
                smobile = profdata.getString("mobile");
                semail = profdata.getString("email");
                sexp_redeem = profdata.getString("exp_redeem");
                sxxi = profdata.getString("xxi");
                slink_Calendar = profdata.getString("calendar");
                slink_XXI = profdata.getString("link_XXI");
                slink_XXI_pre = profdata.getString("link_XXI_pre");
                sparking = profdata.getString("parking");
                slink_faq = profdata.getString("link_faq");
                slink_tnc = profdata.getString("link_tnc");
                slink_pp = profdata.getString("link_pp");
                slink_tncscx = profdata.getString("link_tncscx");
                slink_faqscx = profdata.getString("link_faqscx");
                slastversion_and = profdata.getString("lastversion_and");
                SessionMgr.url_lucky_back = profdata.getString("url_lucky_background");
                SessionMgr.url_lucky_standby = profdata.getString("url_lucky_standby");
                SessionMgr.url_lucky_open = profdata.getString("url_lucky_open");
                SessionMgr.tncsnapurl = profdata.getString("posting_desc");
                SessionMgr.idktp = profdata.getString("valid_idcard");
                SessionMgr.urlcardid = profdata.getString("mycard");
                SessionMgr.backshake = profdata.getString("url_shake_background");
                SessionMgr.kdevent = profdata.getString("eventmenu_code");
                eposting_poin = profdata.getString("eposting_poin");
                updatelist = profdata.getString("desc_update_apps");
                shake = profdata.getString("shake_gift");
                luckygift = profdata.getString("button_gift");
                st_chat = profdata.getString("st_chat");
                slink_games = profdata.getString("games");
                slink_delivery = profdata.getString("url_drivethru");
                slink_magazine = profdata.getString("url_magazine");
                st_qrcode = profdata.getString("st_qrcode");
                // The wheel gift is always off: this and every later profile parse set it to "N".
                wheel = "N";
                // These links are copied into the session so that other screens can read them from
                // there.
                sesi.setTNCSCX(slink_tncscx);
                sesi.setTNCmore(slink_tnc);
                sesi.setFAQSCX(slink_faqscx);
                sesi.setPP(slink_pp);
                sesi.setFAQmore(slink_faq);
                sesi.setPARKING(sparking);
                sesi.setRedeem(ssumRedeem);
                sesi.setEmail(semail);
                sesi.setName(sname);
            }catch (final JSONException err){
            }
        }
        // With no banner cached, the shimmer runs and the real content stays invisible but keeps
        // its layout space. Otherwise the cached content is shown at once.
        if(sampleImages.size() < 1){
            mShimmerViewContainer.startShimmerAnimation();
            mShimmerViewContainer.setVisibility(View.VISIBLE);
            content.setVisibility(View.INVISIBLE);
        }else{
            mShimmerViewContainer.stopShimmerAnimation();
            mShimmerViewContainer.setVisibility(View.INVISIBLE);
            content.setVisibility(View.VISIBLE);
        }

        // Starts the network refresh. checkHTTPS picks the web base URL, then checkDomain picks
        // the API host and requests the profile and rewards.
        new checkHTTPS().execute();
    }
    /**
     * Refetches the profile with a fresh push token and device id, but only while
     * SessionMgr.isHome is true. Both profile tasks set that flag to false once their UI update
     * succeeds.
     */
    private void sesiMgr(){
        if (SessionMgr.isHome){
            final String token = FirebaseInstanceId.getInstance().getToken();
            sesi.setDeviceid(Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID));
            getProfile(sesi.getUsername()+sesi.getMobile(), token, sesi.getDeviceid(),
                    MainActivity.md5(sesi.getPassword()));
        }
    }
    /**
     * Builds the daily security code: the md5 of the username, the integer 267 written as text,
     * and today's date as yyyyMMdd. For username abc, the hashed input is abc267 followed by the
     * eight-digit day, so the code changes at each local midnight.
     */
    private void securityCodes(){
        Calendar c = Calendar.getInstance();
        SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd");
        String formattedDate = df.format(c.getTime());
        String hasil = MainActivity.md5(sesi.getUsername()+267+formattedDate);
        sesi.setSecurityCode(hasil);
    }
    /**
     * Searches the cached "whatson" array in order for the first entry whose keyid equals id. It
     * copies that entry's title, thumbnail and content into the session and opens News. When
     * nothing matches, nothing happens.
     */
    private void selectWhatsOn(String id){
        String SEPjsonStr = sesi.getJsonEP();
        if(SEPjsonStr != null){
            try
            {
                JSONObject data = new JSONObject(SEPjsonStr);
                JSONArray promo = data.getJSONArray("whatson");
                for (int i = 0; i < promo.length(); i++)
                {
                    JSONObject c = promo.getJSONObject(i);
                    String keyid = c.getString("keyid");
                    if(keyid.equals(id)) {
                        String title = c.getString("title");
                        String img_path = c.getString("thumbnail");
                        String cont = c.getString("content");
                        sesi.setTitle(title);
                        sesi.setThumbnail(img_path);
                        sesi.setKonten(cont);
                        startActivity(new Intent(Home.this, News.class));
                        break;
                    }
                }

            }catch (final JSONException e){}
        }
    }

    /**
     * Handlers like this take a View, so the layout can bind them by name. setPage labels the
     * section that the target screen is opened for.
     */
    public void scxmore(View v){
        sesi.setPage("SCX PRIVILEGE");
        startActivity(new Intent(Home.this,SCXGrouping.class));

    }
    public void wnmore(View v){
        sesi.setPage("WHAT'S NEW");
        startActivity(new Intent(Home.this,Detailcontent.class));
    }
    public void epMore(View v){
        sesi.setPage("EVENT & PROMO");
        startActivity(new Intent(Home.this,Detailcontent.class));
    }
    public void rrmore(View v){
        startActivity(new Intent(Home.this,Voucher.class));
    }
    public void Servicesmore(View v){
        sesi.setPage("SERVICES");
        startActivity(new Intent(Home.this,cny.sency.com.senayancity.ServiceMore.class));
    }
    /**
     * Opens the parking entry screen when databaseHelper.checkparking() is false. Otherwise it
     * clears the saved search result and opens the parking detail screen.
     */
    public void coba(View v){
            if (!databaseHelper.checkparking()){
                startActivity(new Intent(Home.this, Parking.class));
            }else {
                SessionMgr.searchresult = "";
                startActivity(new Intent(Home.this, DetailParking.class));
            }
    }
    public void games(View v){
        Intent intent = new Intent(Home.this, ColorSwitch.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }
    /**
     * The route depends on the event code from the profile. An empty code opens the online tenant
     * list, and any other code opens Optional1. Calling calendar() empties the code, so the next
     * tap goes to the tenant list.
     */
    public void delivery(View v){
        // isDelivery is set to "Y" before either route starts.
        SessionMgr.isDelivery = "Y";
        if (SessionMgr.kdevent.equals("")){
            Intent intent = new Intent(Home.this, OnlineTenantActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }else {
            Intent intent = new Intent(Home.this, Optional1.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }

    }
    /**
     * isMagazine "Y" is set here for the e-magazine screen. Every initRecyclerView method and
     * every banner tap set it back to "N".
     */
    public void magazine(View v){
        SessionMgr.isMagazine = "Y";
        sesi.setPage("e-MAGAZINE");
        startActivity(new Intent(Home.this,Detailcontent.class));
    }
    /**
     * Copies both cinema links from the latest profile parse into the session before the XXI
     * screen opens.
     */
    public void xxibtn(View v){
        sesi.setlinkXXI(slink_XXI);
        sesi.setlinkXXIPre(slink_XXI_pre);
        startActivity(new Intent(Home.this, XXI.class));
    }
    /**
     * Both gift flows can start from one tap if both flags are "Y". Each flag is set to "N" after
     * use, and the button is hidden, so the same gift does not open twice before the next profile
     * parse.
     */
    public void supri(View v){
        if(luckygift.equals("Y")){
            LocalBroadcastManager.getInstance(context).registerReceiver(mMessageReceiver, new IntentFilter("custom-event-home"));
            // Starting from the application context needs FLAG_ACTIVITY_NEW_TASK, because that
            // context is not an Activity.
            Intent intent = new Intent(getApplicationContext(), GiftActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            getApplicationContext().startActivity(intent);
            luckygift = "N";
        }
        if(shake.equals("Y")){
            LocalBroadcastManager.getInstance(context).registerReceiver(mMessageReceiver, new IntentFilter("custom-event-home"));
            Intent intent = new Intent(getApplicationContext(), Shaking.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            getApplicationContext().startActivity(intent);
            shake = "N";
        }
        imgsuprise.setVisibility(View.GONE);
    }
    public void chatclick(View v){
        Intent intent = new Intent(getApplicationContext(), ChatActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        getApplicationContext().startActivity(intent);
    }
    /**
     * Clears the shared scan fields so no previous scan carries over. Without camera permission it
     * asks for it with request code 201, and onRequestPermissionsResult opens the scanner once
     * permission is granted.
     */
    public void scanqr(View v){
        SessionMgr.namatenant = "";
        SessionMgr.kdtenat = "";
        SessionMgr.barcodetext = "";
        SessionMgr.namavoucher = "";
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) == PackageManager.PERMISSION_DENIED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 201);
        }else{
            Intent intent = new Intent(getApplicationContext(), ScannedBarcodeActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            getApplicationContext().startActivity(intent);
        }
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == 201) {
            if (permissions.length == 1 && grantResults.length == 1) {
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Intent intent = new Intent(getApplicationContext(), ScannedBarcodeActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    getApplicationContext().startActivity(intent);
                }
            } else if (grantResults.length > 0) {
                throw new RuntimeException("Error on requesting  permission.");
            }
        }
    }
    /**
     * Clearing kdevent here changes the route delivery() takes until the next profile parse sets
     * it again.
     */
    public void calendar(View v){
        SessionMgr.kdevent = "";
        Intent intent = new Intent(getApplicationContext(), CalendarActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        getApplicationContext().startActivity(intent);
    }
    /**
     * Posts the card number and security code to the reward endpoint on a background thread. The
     * raw response is cached only when its "response" array is non-empty, and the parsed lists are
     * copied into the shown lists on the main thread. Afterwards the section is rebound, the
     * security code recomputed, and SerMo started.
     */
    public void getRR(final String cardno, final String securitycode){
        class SendPostReqAsyncTask extends AsyncTask<String, Void, String> {
            /**
             * Stays null if the request or the JSON parse fails before the array is read.
             * onPostExecute uses that to keep the current rewards.
             */
            ArrayList<String> images, names;
            @Override
            protected String doInBackground(String... params) {
                List<NameValuePair> paramspost = new ArrayList<>();
                paramspost.add(new BasicNameValuePair("cardno",cardno));
                paramspost.add(new BasicNameValuePair("securitycode",securitycode));
                try {
                    BasicHttpParams httpParameters = new BasicHttpParams();
                    // Both the connect timeout and the read timeout are 5000 ms.
                    int timeoutConnection = 5000;
                    HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
                    int timeoutSocket = 5000;
                    HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
                    HttpClient client = new DefaultHttpClient(httpParameters);
                    HttpPost post = new HttpPost(SessionMgr.global_urlscx +"/ws_scx/sc_scx.asmx/redeem_get_product_all_json");
                    post.setEntity(new UrlEncodedFormEntity(paramspost));
                    HttpResponse getResponse = client.execute(post);
                    HttpEntity responses = getResponse.getEntity();
                    final String str = EntityUtils.toString(responses);
                    JSONObject objs = new JSONObject(str);
                    JSONArray home = objs.getJSONArray("response");
                    if (home.length() > 0){
                        sesi.setReward(str);
                    }
                    // Created only after the "response" array parses. If a later entry lacks a
                    // key, the items parsed up to that point are still shown.
                    images = new ArrayList<>();
                    names = new ArrayList<>();
                    for (int i = 0; i < home.length(); i++)
                    {
                        JSONObject c = home.getJSONObject(i);
                        String img_path = c.getString("urlgambar");
                        String nama = c.getString("nama");
                        images.add(img_path);
                        names.add(nama);
                    }

                }catch (IOException ex){
                    ex.printStackTrace();

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The returned string is not used by onPostExecute.
                return "oke";
            }

            @Override
            protected void onPostExecute(String str) {
                super.onPostExecute(str);
                if (images != null) {
                    put(mImageRedeemReward, images);
                    put(mNameRedeemReward, names);
                }
                initRecyclerVieRr();
                // The code is recomputed before SerMo runs. SerMo passes sesi.getSecurityCode() to
                // getPopUp at its end.
                securityCodes();
                new SerMo().execute();
            }
        }
        SendPostReqAsyncTask sendPostReqAsyncTask = new SendPostReqAsyncTask();
        sendPostReqAsyncTask.execute();

    }

    /**
     * Every init method makes a new layout manager and adapter over the shared lists, so calling
     * one again after put() fully redraws its section.
     */
    private void initRecyclerView() {
        SessionMgr.isMagazine = "N";
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false);
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recyclerViewHori);
        recyclerView.setLayoutManager(layoutManager);
        RecyclerViewAdapter adapter = new RecyclerViewAdapter(this, mKeyPromotion, mTitlePromotion, mImagePromotion, mContentPromotion);
        recyclerView.setAdapter(adapter);
    }
    private void initRecyclerVieWn() {
        SessionMgr.isMagazine = "N";
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false);
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recyclerViewHoriWn);
        recyclerView.setLayoutManager(layoutManager);
        RecyclerViewAdapter adapter = new RecyclerViewAdapter(this, mKeyWhatsNew, mTitleWhatsnew, mImageWhatsnew, mContentWhatsnew);
        recyclerView.setAdapter(adapter);
    }
    /**
     * Banner carousel with one page per swipe and a dot indicator.
     */
    private void initRecyclerViewBN() {
        SessionMgr.isMagazine = "N";
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false);
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recyclerViewHoriBN);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setLayoutManager(layoutManager);
        SnapHelper snapHelper = new PagerSnapHelper();
        RecyclerViewAdapterBN adapter = new RecyclerViewAdapterBN(this, sampleImages, BannerURL);
        recyclerView.setAdapter(adapter);
        // The snap helper is attached only when no fling listener is set yet, because attaching a
        // second one to the same RecyclerView throws. This keeps repeated calls safe.
        if (recyclerView.getOnFlingListener() == null) {
            snapHelper.attachToRecyclerView(recyclerView);
        }
        // Removes the earlier indicator so repeated calls do not stack dots. A new indicator is
        // added only for two or more images.
        if (recyclerView.getItemDecorationCount() > 0) {
            recyclerView.removeItemDecorationAt(0);
        }
        if (sampleImages.size()>1){
            recyclerView.addItemDecoration(new CirclePagerIndicatorDecoration());
        }

    }
    private void initRecyclerVieEp() {
        SessionMgr.isMagazine = "N";
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false);
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recyclerViewHoriep);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setLayoutManager(layoutManager);
        RecyclerViewAdapter adapter = new RecyclerViewAdapter(this, mKeyEventPromo, mTitleEventPromo, mImageEventPromo, mContentEventPromo);
        recyclerView.setAdapter(adapter);
    }

    private void initRecyclerVieRr() {
        SessionMgr.isMagazine = "N";
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false);
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recyclerViewHorirr);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setLayoutManager(layoutManager);
        RecyclerViewAdapterRR adapter = new RecyclerViewAdapterRR(this, mNameRedeemReward, mImageRedeemReward);
        recyclerView.setAdapter(adapter);
    }
    private void initRecyclerVieServices() {
        SessionMgr.isMagazine = "N";
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false);
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recyclerViewServices);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setLayoutManager(layoutManager);
        RecyclerViewAdapterServHome adapter = new RecyclerViewAdapterServHome(this, mStitle_service, mSimg_large, mSdesc_service, mSidservice, status);
        recyclerView.setAdapter(adapter);
    }

    /**
     * Posts the card number, push token, device id, hashed password and a device description to
     * the profile endpoint. The raw response is cached when "data" has entries, and element 0 is
     * parsed into the header fields and SessionMgr globals. onPostExecute fills the header, sizes
     * and loads the menu images, and sets the icon visibility from the profile flags. It then
     * starts GetBanner, which begins the content chain.
     */
    public void getProfile(final String cardno, final String token, final String deviceid, final String pwd) {
        class SendPostReqAsyncTask extends AsyncTask<String, Void, String> {
            String _response;
            JSONObject code_customer;
            String urlhttps = "";
            @Override
            protected void onPreExecute() {

                super.onPreExecute();
            }

            @Override
            protected String doInBackground(String... params) {
                // Device details joined by ";" in this order: manufacturer, model, SDK level,
                // release name.
                String detail = android.os.Build.MANUFACTURER + ";" + android.os.Build.MODEL + ";" + android.os.Build.VERSION.SDK_INT + ";" +android.os.Build.VERSION.RELEASE;
                List<NameValuePair> paramspost = new ArrayList<>();
                paramspost.add(new BasicNameValuePair("cardno",cardno));
                paramspost.add(new BasicNameValuePair("token", token));
                paramspost.add(new BasicNameValuePair("deviceid", deviceid));
                paramspost.add(new BasicNameValuePair("pwd",pwd));
                paramspost.add(new BasicNameValuePair("detail",detail));
                try {
                    BasicHttpParams httpParameters = new BasicHttpParams();
                    int timeoutConnection = 5000;
                    HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
                    int timeoutSocket = 5000;
                    HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
                    HttpClient client = new DefaultHttpClient(httpParameters);
                    HttpPost post = new HttpPost(SessionMgr.global_urlscx +"/ws_scx/sc_scx.asmx/profile_get_data_rev2_json?");
                    post.setEntity(new UrlEncodedFormEntity(paramspost));
                    HttpResponse getResponse = client.execute(post);
                    HttpEntity responses = getResponse.getEntity();
                    final String str = EntityUtils.toString(responses);
                    JSONObject objs = new JSONObject(str);
                    JSONArray listJSON = objs.getJSONArray("data");
                    if (listJSON.length() > 0) {
                        sesi.setOthers(str);
                    }
                    // An empty "data" array makes getJSONObject(0) throw a JSONException. The
                    // catch below logs it, and all fields keep their earlier values.
                    code_customer = listJSON.getJSONObject(0);
                    String name = code_customer.getString("name");
                    // A name equal to the literal text "null" sends the user back to login and
                    // logs out. Parsing still continues on this background thread.
                    if (name.equals("null")){
                        Intent intent = new Intent(Home.this, MainActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                        SessionMgr.isHome = true;
                        sesi.logout();
                        finish();
                    }

                    sname = code_customer.getString("name");
                    scard_desc = code_customer.getString("card_desc");
                    ssumRedeem = code_customer.getString("sumRedeem");
                    smobile = code_customer.getString("mobile");
                    semail = code_customer.getString("email");
                    sexp_redeem = code_customer.getString("exp_redeem");
                    sxxi = code_customer.getString("xxi");
                    slink_Calendar = code_customer.getString("calendar");
                    slink_XXI = code_customer.getString("link_XXI");
                    slink_XXI_pre = code_customer.getString("link_XXI_pre");
                    sparking = code_customer.getString("parking");
                    slink_faq = code_customer.getString("link_faq");
                    slink_tnc = code_customer.getString("link_tnc");
                    slink_pp = code_customer.getString("link_pp");
                    slink_tncscx = code_customer.getString("link_tncscx");
                    slink_faqscx = code_customer.getString("link_faqscx");
                    slastversion_and = code_customer.getString("lastversion_and");
                    SessionMgr.url_lucky_back = code_customer.getString("url_lucky_background");
                    SessionMgr.url_lucky_standby = code_customer.getString("url_lucky_standby");
                    SessionMgr.url_lucky_open = code_customer.getString("url_lucky_open");
                    SessionMgr.tncsnapurl = code_customer.getString("posting_desc");
                    SessionMgr.idktp = code_customer.getString("valid_idcard");
                    SessionMgr.urlcardid = code_customer.getString("mycard");
                    SessionMgr.backshake = code_customer.getString("url_shake_background");
                    SessionMgr.kdevent = code_customer.getString("eventmenu_code");
                    eposting_poin = code_customer.getString("eposting_poin");
                    updatelist = code_customer.getString("desc_update_apps");
                    shake = code_customer.getString("shake_gift");
                    luckygift = code_customer.getString("button_gift");
                    st_chat = code_customer.getString("st_chat");
                    slink_games = code_customer.getString("games");
                    slink_delivery = code_customer.getString("url_drivethru");
                    slink_magazine = code_customer.getString("url_magazine");
                    st_qrcode = code_customer.getString("st_qrcode");
                    wheel = "N";
                    urlhttps = code_customer.getString("st_https");

                } catch (IOException ex) {
                    Log.e("Error",ex.getMessage());
                    ex.printStackTrace();
                } catch (JSONException e) {
                    Log.e("ErrorJson",e.getMessage());
                    e.printStackTrace();
                }

                // Nothing reads the returned value.
                return "";
            }

            @Override
            protected void onPostExecute(String str) {
                super.onPostExecute(str);
                try{
                    tvName.setText(sname);
                    tvStatus.setText(scard_desc);
                    tvPoint.setText(ssumRedeem);
                    // Integer.parseInt picks the unit word: 0 or 1 gives " POINT", and 2 or more
                    // gives " POINTS". NumberFormatException extends IllegalArgumentException, so
                    // a missing or non-numeric point count jumps to the catch. The rest of this
                    // method, including GetBanner, then does not run.
                    if(Integer.parseInt(ssumRedeem) < 2){
                        textPoints.setText(" POINT");
                    }else {
                        textPoints.setText(" POINTS");
                    }
                    // Takes at most the first ten characters of the expiry and splits them on "-".
                    // A value shaped YYYY-MM-DD is shown as DD.MM.YYYY, and anything with fewer
                    // than three parts leaves the old text.
                    String subexpdate = sexp_redeem.substring(0, Math.min(10, sexp_redeem.length()));
                    String[] arraydate = subexpdate.split("-");
                    if(arraydate.length > 2){
                        tvExpdate.setText(arraydate[2]+"."+arraydate[1]+"."+arraydate[0]);
                    }

                    sesi.setTNCSCX(slink_tncscx);
                    sesi.setTNCmore(slink_tnc);
                    sesi.setFAQSCX(slink_faqscx);
                    sesi.setPP(slink_pp);
                    sesi.setCardno(cardno);
                    sesi.setFAQmore(slink_faq);
                    sesi.setPARKING(sparking);
                    sesi.setRedeem(ssumRedeem);
                    sesi.setEmail(semail);
                    sesi.setName(sname);

                    // each menu button's height is scaled from its width to keep the banner ratio
                    double d_1 = imgxxibtn.getWidth();
                    // The height is the width times this factor, truncated by the int cast: a 1000
                    // px wide button becomes 307 px tall.
                    double img_Height1 = d_1 * 0.3077436582109479;
                    int width_1 = imgxxibtn.getWidth();
                    int height_1 = (int) (img_Height1);
                    ViewGroup.LayoutParams params_1 = imgxxibtn.getLayoutParams();
                    params_1.height = height_1;
                    params_1.width = width_1;
                    imgxxibtn.setLayoutParams(params_1);
                    loadImage(Glide.with(context), sxxi, imgxxibtn);

                    double d_2 = imgparkingbtn.getWidth();
                    double img_Height2 = d_2 * 0.3077436582109479;
                    int width_2 = imgparkingbtn.getWidth();
                    int height_2 = (int) (img_Height2);
                    ViewGroup.LayoutParams params_2 = imgparkingbtn.getLayoutParams();
                    params_2.height = height_2;
                    params_2.width = width_2;
                    imgparkingbtn.setLayoutParams(params_2);
                    loadImage(Glide.with(context), sparking, imgparkingbtn);

                    double d_3 = imggamesbtn.getWidth();
                    double img_Height3 = d_3 * 0.3077436582109479;
                    int width_3 = imggamesbtn.getWidth();
                    int height_3 = (int) (img_Height3);
                    ViewGroup.LayoutParams params_3 = imggamesbtn.getLayoutParams();
                    params_3.height = height_3;
                    params_3.width = width_3;
                    imggamesbtn.setLayoutParams(params_3);
                    loadImage(Glide.with(context), slink_games, imggamesbtn);

                    double d_4 = calendarbtn.getWidth();
                    double img_Height4 = d_4 * 0.3077436582109479;
                    int width_4 = calendarbtn.getWidth();
                    int height_4 = (int) (img_Height4);
                    ViewGroup.LayoutParams params_4 = calendarbtn.getLayoutParams();
                    params_4.height = height_4;
                    params_4.width = width_4;
                    loadImage(Glide.with(context), slink_Calendar, calendarbtn);

                    double d_5 = deliveribtn.getWidth();
                    double img_Height5 = d_5 * 0.3077436582109479;
                    int width_5 = deliveribtn.getWidth();
                    int height_5 = (int) (img_Height5);
                    ViewGroup.LayoutParams params_5 = deliveribtn.getLayoutParams();
                    params_5.height = height_5;
                    params_5.width = width_5;
                    loadImage(Glide.with(context), slink_delivery, deliveribtn);

                    double d_6 = magazinebtn.getWidth();
                    double img_Height6 = d_6 * 0.3077436582109479;
                    int width_6 = magazinebtn.getWidth();
                    int height_6 = (int) (img_Height6);
                    ViewGroup.LayoutParams params_6 = magazinebtn.getLayoutParams();
                    params_6.height = height_6;
                    params_6.width = width_6;
                    loadImage(Glide.with(context), slink_magazine, magazinebtn);

                    // Each of these three flags is "Y" for VISIBLE and anything else for
                    // INVISIBLE, which hides the icon but keeps its space in the toolbar.
                    if(eposting_poin.equals("Y")){
                        imgsnap.setVisibility(View.VISIBLE);
                    }else{
                        imgsnap.setVisibility(View.INVISIBLE);
                    }
                    if(st_chat.equals("Y")){
                        chat.setVisibility(View.VISIBLE);
                    }else{
                        chat.setVisibility(View.INVISIBLE);
                    }
                    if(st_qrcode.equals("Y")){
                        imgqrcode.setVisibility(View.VISIBLE);
                    }else{
                        imgqrcode.setVisibility(View.INVISIBLE);
                    }
                    // Lets sesiMgr know a profile has been shown, so it skips refetching.
                    SessionMgr.isHome = false;
                    // Starts GetBanner, and through it the whole content chain. This happens only
                    // after the header updates without an IllegalArgumentException.
                    new GetBanner().execute();

                }catch (IllegalArgumentException err){
                    Log.e("Error", err.getMessage());

                    err.printStackTrace();
                }

            }
        }
        SendPostReqAsyncTask sendPostReqAsyncTask = new SendPostReqAsyncTask();
        sendPostReqAsyncTask.execute();

    }

    /**
     * Copies the current name, mobile and email into the session before the profile detail screen
     * opens.
     */
    public void fullprofile (View v){
        sesi.setName(sname);
        sesi.setMobile(smobile);
        sesi.setEmail(semail);
        startActivity(new Intent(Home.this,DetailProfile.class));
    }

    /**
     * Colours the first occurrence of word inside text white. For "WHAT'S NEW" and "NEW", indexOf
     * gives 7, so the span covers characters 7 to 10. A word not found gives -1, and setSpan then
     * throws.
     */
    private void customText(TextView textView, String word, String text){
        SpannableString spanString = new SpannableString(text);
        int start = text.indexOf(word);
        ForegroundColorSpan fcs = new ForegroundColorSpan(Color.WHITE); //specify color here
        spanString.setSpan(fcs, start,start+word.length(),Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        textView.setText(spanString);
    }
    @Override
    public void onBackPressed(){
        if(back_pressed + 2000 > System.currentTimeMillis()){
            super.onBackPressed();
        }else{
            Toast.makeText(getApplicationContext(),"Press once again to exit!",Toast.LENGTH_SHORT).show();
        }

        back_pressed = System.currentTimeMillis();
    }

    /**
     * Reads the entity line by line, adding a newline after each line. upload_ket ends up holding
     * the last line, and upload_status1 the full text. Any exception returns "Error" and leaves
     * both fields unchanged.
     */
    public String request(HttpResponse response){
        String result = "";
        try{
            InputStream in = response.getEntity().getContent();
            BufferedReader reader = new BufferedReader(new InputStreamReader(in));
            StringBuilder str = new StringBuilder();
            String line = null;
            while((line = reader.readLine()) != null){
                str.append(line + "\n");
                upload_ket = line;
            }
            in.close();
            result = str.toString();
            upload_status1 = result;
        }catch(Exception ex){
            result = "Error";
        }
        return result;
    }

    /**
     * Reuses the yes/no dialog layout with only the OK button showing, and puts the server's
     * update notes under the heading. OK first tries the market URI. If starting it throws, for
     * example because no app handles that scheme, it opens the web store page instead.
     */
    public void showUpdateDialog(){
        final Dialog dialogMobile = new Dialog(context);
        dialogMobile.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogMobile.setContentView(R.layout.dialog_yesno);
        TextView okebtn = (TextView)dialogMobile.findViewById(R.id.btn_ok);
        TextView rejbtn = (TextView)dialogMobile.findViewById(R.id.btn_no);
        TextView cllbtn = (TextView)dialogMobile.findViewById(R.id.btn_cancel);
        TextView header = (TextView)dialogMobile.findViewById(R.id.header_id);
        okebtn.setText("Update");
        cllbtn.setVisibility(View.GONE);
        rejbtn.setVisibility(View.GONE);
        header.setText("Versi terbaru telah tersedia \r\n\r\n"+updatelist);
        okebtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogMobile.cancel();
                try {
                    Uri uri = Uri.parse("market://details?id=" + getPackageName());
                    Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(goToMarket);
                } catch (Exception e) {
                    Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=cny.sency.com.senayancity");
                    Intent goToMarket = new Intent(Intent.ACTION_VIEW ,uri);
                    startActivity(goToMarket);
                }
            }
        });
        dialogMobile.show();
        // The rounded background is applied after show(), because getWindow() is used only once
        // the dialog is displayed.
        dialogMobile.getWindow().setBackgroundDrawableResource(R.drawable.roundshapebtn);
    }
    @Override
    protected void onPause() {
        mShimmerViewContainer.stopShimmerAnimation();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        mShimmerViewContainer.startShimmerAnimation();
        if (mMessageReceiver != null) {
            LocalBroadcastManager.getInstance(context).unregisterReceiver(mMessageReceiver);
        }
    }

    /**
     * Posts the same request as getProfile, for refreshes triggered by the broadcast receiver. It
     * does not cache the response, reads fewer keys, skips the menu image sizing, and starts no
     * content chain. It does set the surprise button from the gift flags.
     */
    public void getProfile2(final String cardno, final String token, final String deviceid, final String pwd) {
        class SendPostReqAsyncTask extends AsyncTask<String, Void, String> {
            String _response;
            JSONObject code_customer;
            @Override
            protected void onPreExecute() {

                super.onPreExecute();
            }

            @Override
            protected String doInBackground(String... params) {
                String detail = android.os.Build.MANUFACTURER + ";" + android.os.Build.MODEL + ";" + android.os.Build.VERSION.SDK_INT + ";" +android.os.Build.VERSION.RELEASE;
                List<NameValuePair> paramspost = new ArrayList<>();
                paramspost.add(new BasicNameValuePair("cardno",cardno));
                paramspost.add(new BasicNameValuePair("token", token));
                paramspost.add(new BasicNameValuePair("deviceid", deviceid));
                paramspost.add(new BasicNameValuePair("pwd",pwd));
                paramspost.add(new BasicNameValuePair("detail",detail));
                try {
                    BasicHttpParams httpParameters = new BasicHttpParams();
                    int timeoutConnection = 5000;
                    HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
                    int timeoutSocket = 5000;
                    HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
                    HttpClient client = new DefaultHttpClient(httpParameters);
                    HttpPost post = new HttpPost(SessionMgr.global_urlscx +"/ws_scx/sc_scx.asmx/profile_get_data_rev2_json?");
                    post.setEntity(new UrlEncodedFormEntity(paramspost));
                    HttpResponse getResponse = client.execute(post);
                    HttpEntity responses = getResponse.getEntity();
                    final String str = EntityUtils.toString(responses);
                    JSONObject objs = new JSONObject(str);
                    JSONArray listJSON = objs.getJSONArray("data");
                    // An empty "data" array throws here, and the catch keeps every previous field
                    // value.
                    code_customer = listJSON.getJSONObject(0);
                    String name = code_customer.getString("name");
                    if (name.equals("null")){
                        Intent intent = new Intent(Home.this, MainActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                        SessionMgr.isHome = true;
                        sesi.logout();
                        finish();
                    }

                    sname = code_customer.getString("name");
                    scard_desc = code_customer.getString("card_desc");
                    ssumRedeem = code_customer.getString("sumRedeem");
                    smobile = code_customer.getString("mobile");
                    semail = code_customer.getString("email");
                    sexp_redeem = code_customer.getString("exp_redeem");
                    sxxi = code_customer.getString("xxi");
                    slink_Calendar = code_customer.getString("calendar");
                    slink_XXI = code_customer.getString("link_XXI");
                    slink_XXI_pre = code_customer.getString("link_XXI_pre");
                    sparking = code_customer.getString("parking");
                    slink_faq = code_customer.getString("link_faq");
                    slink_tnc = code_customer.getString("link_tnc");
                    slink_pp = code_customer.getString("link_pp");
                    slink_tncscx = code_customer.getString("link_tncscx");
                    slink_faqscx = code_customer.getString("link_faqscx");
                    slastversion_and = code_customer.getString("lastversion_and");
                    SessionMgr.url_lucky_back = code_customer.getString("url_lucky_background");
                    SessionMgr.url_lucky_standby = code_customer.getString("url_lucky_standby");
                    SessionMgr.url_lucky_open = code_customer.getString("url_lucky_open");
                    SessionMgr.tncsnapurl = code_customer.getString("posting_desc");
                    SessionMgr.idktp = code_customer.getString("valid_idcard");
                    SessionMgr.urlcardid = code_customer.getString("mycard");
                    SessionMgr.backshake = code_customer.getString("url_shake_background");
                    SessionMgr.kdevent = code_customer.getString("eventmenu_code");
                    eposting_poin = code_customer.getString("eposting_poin");
                    updatelist = code_customer.getString("desc_update_apps");
                    shake = code_customer.getString("shake_gift");
                    luckygift = code_customer.getString("button_gift");
                    st_chat = code_customer.getString("st_chat");
                    slink_games = code_customer.getString("games");
                    wheel = "N";

                } catch (IOException ex) {
                    Log.e("Error",ex.getMessage());
                    ex.printStackTrace();
                } catch (JSONException e) {
                    Log.e("ErrorJson",e.getMessage());
                    e.printStackTrace();
                }

                // The returned value is ignored.
                return "oke";
            }

            @Override
            protected void onPostExecute(String str) {
                super.onPostExecute(str);
                try{
                    tvName.setText(sname);
                    tvStatus.setText(scard_desc);
                    tvPoint.setText(ssumRedeem);
                    if(Integer.parseInt(ssumRedeem) < 2){
                        textPoints.setText(" POINT");
                    }else {
                        textPoints.setText(" POINTS");
                    }
                    String subexpdate = sexp_redeem.substring(0, Math.min(10, sexp_redeem.length()));
                    String[] arraydate = subexpdate.split("-");
                    if(arraydate.length > 2){
                        tvExpdate.setText(arraydate[2]+"."+arraydate[1]+"."+arraydate[0]);
                    }

                    sesi.setTNCSCX(slink_tncscx);
                    sesi.setTNCmore(slink_tnc);
                    sesi.setFAQSCX(slink_faqscx);
                    sesi.setPP(slink_pp);
                    sesi.setCardno(cardno);
                    sesi.setFAQmore(slink_faq);
                    sesi.setPARKING(sparking);
                    sesi.setRedeem(ssumRedeem);
                    sesi.setEmail(semail);
                    sesi.setName(sname);
                    if(eposting_poin.equals("Y")){
                        imgsnap.setVisibility(View.VISIBLE);
                    }else{
                        imgsnap.setVisibility(View.INVISIBLE);
                    }
                    // The surprise button shows when any gift flag is "Y". If both lucky gift and
                    // shake are "Y", the shake icon wins because it is set last.
                    if(shake.equals("Y") || luckygift.equals("Y") || wheel.equals("Y") ){
                        imgsuprise.setVisibility(View.VISIBLE);
                        if(luckygift.equals("Y")){
                            imgsuprise.setImageResource(R.drawable.gbtn);
                        }
                        if(shake.equals("Y")){
                            imgsuprise.setImageResource(R.drawable.ic_shake_icon);
                        }
                        cekhadiah = true;
                    }else{
                        cekhadiah = false;
                        imgsuprise.setVisibility(View.GONE);
                    }
                    if(st_chat.equals("Y")){
                        chat.setVisibility(View.VISIBLE);
                    }else{
                        chat.setVisibility(View.INVISIBLE);
                    }
                    if(st_qrcode.equals("Y")){
                        imgqrcode.setVisibility(View.VISIBLE);
                    }else{
                        imgqrcode.setVisibility(View.INVISIBLE);
                    }
                    // Cleared so that sesiMgr does not request the profile again.
                    SessionMgr.isHome = false;

                }catch (IllegalArgumentException err){
                    Log.e("Error", err.getMessage());

                    err.printStackTrace();
                }

            }
        }
        SendPostReqAsyncTask sendPostReqAsyncTask = new SendPostReqAsyncTask();
        sendPostReqAsyncTask.execute();
    }

    /**
     * Shows item_list in a dialog as pages swiped horizontally, with a dot indicator when there
     * are two or more items. The adapter also receives the dialog, so its items can close it.
     */
    private void popUpList(){
        final Dialog dialogMobile = new Dialog(context);
        dialogMobile.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogMobile.setContentView(R.layout.popup_dialog);


        final RecyclerView rvpopup = (RecyclerView) dialogMobile.findViewById(R.id.recycler_viewpopup);
        TextView rejbtn = (TextView)dialogMobile.findViewById(R.id.btn_cancel);
        rejbtn.setVisibility(View.VISIBLE);


        RecyclerViewAdapterPopUp adapterPopUp = new RecyclerViewAdapterPopUp(context, item_list, dialogMobile);
        rvpopup.setAdapter(adapterPopUp);

        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(RecyclerView.HORIZONTAL);
        SnapHelper snapHelper = new PagerSnapHelper();

        rvpopup.setLayoutManager(layoutManager);
        // The same guards as the banner carousel stop a second snap helper or a stacked indicator
        // on this RecyclerView.
        if (rvpopup.getOnFlingListener() == null) {
            snapHelper.attachToRecyclerView(rvpopup);
        }
        if (rvpopup.getItemDecorationCount() > 0) {
            rvpopup.removeItemDecorationAt(0);
        }
        if (item_list.size()>1){
            rvpopup.addItemDecoration(new CirclePagerIndicatorDecoration());
        }
        rejbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogMobile.dismiss();
            }
        });

        dialogMobile.show();
        dialogMobile.getWindow().setBackgroundDrawableResource(R.drawable.squareshape);

    }
    /**
     * Downloads the home banners and parses them only when the response differs from the cached
     * string, ignoring surrounding whitespace. On the main thread it replaces the shown lists,
     * caches the JSON and rebinds the carousel. It always continues to GetSCXII, even after a
     * failure.
     */
    private class GetBanner extends AsyncTask<Void, Void, Void> {
        String jsonStr = "";
        /**
         * Filled in the background and read in onPostExecute. AsyncTask makes the background
         * writes visible on the main thread.
         */
        final ArrayList<String> images = new ArrayList<>(), urls = new ArrayList<>();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {
            HttpHandler sh = new HttpHandler();
            // Making a request to url and getting response
            jsonStr = sh.makeServiceCall(URL_Banner);
            if (jsonStr != "") {
                if (!sesi.getbanner().trim().equals(jsonStr.trim())) {
                    try {
                        JSONObject jsonObj = new JSONObject(jsonStr);

                        // Getting JSON Array node
                        JSONArray banner = jsonObj.getJSONArray("homebanner");

                        for (int i = 0; i < banner.length(); i++) {
                            JSONObject c = banner.getJSONObject(i);
                            String img_path = c.getString("mobile");
                            images.add(img_path);
                            String url_path = c.getString("url");
                            // The same key extraction as LoadData: strip the whatson prefix and
                            // keep the text before the first "-".
                            String path = url_path.replaceAll("https://mall.example/whatson/", "")
                                    .replaceAll("http://mall.example/whatson/", "");
                            String arrays[] = path.split("-");
                            urls.add(arrays[0]);
                        }
                    } catch (final JSONException e) {
                        Log.e(TAG, "Json parsing error: " + e.getMessage());
                    }
                }
            }

            return null;
        }


        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // An unchanged, empty or unparsable response leaves images empty, and the carousel is
            // not touched.
            if (images.size() > 0){
                if (!sesi.getbanner().trim().equals(jsonStr.trim())){
                    put(sampleImages, images);
                    put(BannerURL, urls);
                    sesi.setBanner(jsonStr);
                    initRecyclerViewBN();
                }
            }

            new GetSCXII().execute();
        }
    }
    /**
     * Refreshes the promotion section the same way GetBanner refreshes the banners, then starts
     * GetWN.
     */
    private class GetSCXII extends AsyncTask<Void, Void, Void> {
        final ArrayList<String> keys = new ArrayList<>(), images = new ArrayList<>(), titles = new ArrayList<>(), contents = new ArrayList<>();
        String jsonStr = "";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {
            HttpHandler sh = new HttpHandler();
            // Making a request to url and getting response
            jsonStr = sh.makeServiceCall(url_scx);
            if (jsonStr != "") {
                if (!sesi.getJsonSCX().trim().equals(jsonStr.trim())) {
                    try {
                        JSONObject jsonObj = new JSONObject(jsonStr);

                        // Getting JSON Array node
                        JSONArray promo = jsonObj.getJSONArray("promotion");
                        // Always asks for indexes 0 to 9. With fewer entries, getJSONObject throws
                        // at the first missing index, and the catch keeps what was parsed, so 7
                        // entries give 7 items and 15 give 10.
                        for (int i = 0; i < 10; i++) {
                            JSONObject c = promo.getJSONObject(i);
                            String keyid = c.getString("keyid");
                            String img_path = c.getString("thumbnail");
                            String title = c.getString("title");
                            String cont = c.getString("content");
                            keys.add(keyid);
                            images.add(img_path);
                            titles.add(title);
                            contents.add(cont);
                        }
                    } catch (final JSONException e) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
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
            // Items are replaced only when something parsed and the response differs from the
            // cache. The cache is written afterward, so the same response does not trigger another
            // redraw.
            if (images.size() > 0){
                if (!sesi.getJsonSCX().trim().equals(jsonStr.trim())){
                    put(mKeyPromotion, keys);
                    put(mImagePromotion, images);
                    put(mTitlePromotion, titles);
                    put(mContentPromotion, contents);
                    sesi.setJsonSCX(jsonStr);
                    initRecyclerView();
                }
            }
            new GetWN().execute();
        }
    }

    /**
     * Refreshes the what's-new section, stopping at ten items as GetSCXII does, then starts GetEP.
     */
    private class GetWN extends AsyncTask<Void, Void, Void> {
        final ArrayList<String> keys = new ArrayList<>(), images = new ArrayList<>(), titles = new ArrayList<>(), contents = new ArrayList<>();
        String jsonStr ="";
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {
            HttpHandler sh = new HttpHandler();
            // Making a request to url and getting response
            jsonStr = sh.makeServiceCall(url_wn);
            if (jsonStr != "") {
                if (!sesi.getJsonWN().trim().equals(jsonStr.trim())) {
                    try {
                        JSONObject jsonObj = new JSONObject(jsonStr);

                        // Getting JSON Array node
                        JSONArray whatsnew = jsonObj.getJSONArray("whatsnew");
                        // Reads at most ten entries. A shorter array ends the loop through the
                        // caught JSONException, keeping the entries read so far.
                        for (int i = 0; i < 10; i++) {
                            JSONObject c = whatsnew.getJSONObject(i);
                            String img_path = c.getString("thumbnail");
                            String keyid = c.getString("keyid");
                            String title = c.getString("title");
                            String cont = c.getString("content");
                            images.add(img_path);
                            keys.add(keyid);
                            titles.add(title);
                            contents.add(cont);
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
            if (images.size() > 0){
                if (!sesi.getJsonWN().trim().equals(jsonStr.trim())){
                    put(mKeyWhatsNew, keys);
                    put(mImageWhatsnew, images);
                    put(mTitleWhatsnew, titles);
                    put(mContentWhatsnew, contents);
                    sesi.setJsonWN(jsonStr);
                    initRecyclerVieWn();
                }
            }

            new GetEP().execute();
        }
    }

    /**
     * Refreshes the event-and-promo section and ends the profile-driven chain by revealing the
     * screen.
     */
    private class GetEP extends AsyncTask<Void, Void, Void> {
        final ArrayList<String> keys = new ArrayList<>(), images = new ArrayList<>(), titles = new ArrayList<>(), contents = new ArrayList<>();
        String jsonStr = "";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {
            HttpHandler sh = new HttpHandler();
            // Making a request to url and getting response
            jsonStr = sh.makeServiceCall(url_ep);
            if (jsonStr!= "") {
                if (!sesi.getJsonEP().trim().equals(jsonStr.trim())) {
                    try {
                        JSONObject jsonObj = new JSONObject(jsonStr);

                        // Getting JSON Array node
                        JSONArray eventpromo = jsonObj.getJSONArray("whatson");
                        // Reads at most ten entries. A shorter array ends the loop through the
                        // caught JSONException, keeping the entries read so far.
                        for (int i = 0; i < 10; i++) {
                            JSONObject c = eventpromo.getJSONObject(i);
                            String img_path = c.getString("thumbnail");
                            String keyid = c.getString("keyid");
                            String title = c.getString("title");
                            String cont = c.getString("content");
                            images.add(img_path);
                            keys.add(keyid);
                            titles.add(title);
                            contents.add(cont);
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
            if (images.size() > 0){
                if (!sesi.getJsonEP().trim().equals(jsonStr.trim())){
                    put(mKeyEventPromo, keys);
                    put(mImageEventPromo, images);
                    put(mTitleEventPromo, titles);
                    put(mContentEventPromo, contents);
                    sesi.setJsonEP(jsonStr);
                    initRecyclerVieEp();
                }
            }

            // Runs whether or not any section changed. It stops the refresh spinner, removes the
            // shimmer for good, shows the content, and sets the surprise button from the gift
            // flags.
            swipe.setRefreshing(false);
            mShimmerViewContainer.stopShimmerAnimation();
            mShimmerViewContainer.setVisibility(View.GONE);
            content.setVisibility(View.VISIBLE);
            wheel = "N";
            // wheel was just set to "N", so only shake or lucky gift can show the button. If both
            // are "Y", the shake icon is used because it is set last.
            if(shake.equals("Y") || luckygift.equals("Y") || wheel.equals("Y")){
                imgsuprise.setVisibility(View.VISIBLE);
                if(luckygift.equals("Y")){
                    imgsuprise.setImageResource(R.drawable.gbtn);
                }
                if(shake.equals("Y")){
                    imgsuprise.setImageResource(R.drawable.ic_shake_icon);
                }
                cekhadiah = true;
            }else{
                cekhadiah = false;
                imgsuprise.setVisibility(View.GONE);
            }
        }
    }
    /**
     * Refreshes the services section from the API host. Unlike the other sections, it also fills
     * the thumbnail list. It always calls getPopUp at the end, which ends the reward-driven chain.
     */
    private class SerMo extends AsyncTask<Void,Void,Void> {
        String jsonStr = "";
        final ArrayList<String> ids = new ArrayList<>(), titles = new ArrayList<>(), descs = new ArrayList<>(),
                thumbs = new ArrayList<>(), larges = new ArrayList<>(), states = new ArrayList<>();
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }
        @Override
        protected Void doInBackground(Void... arg0) {
            HttpHandler sh = new HttpHandler();
            // Making a request to url and getting response
            jsonStr = sh.makeServiceCall(SessionMgr.global_urlscx +"/ws_scx/sc_scx.asmx/get_list_service_json");
            if (jsonStr != ""){
                if (!sesi.getServices().trim().equals(jsonStr.trim())){
                    try {
                        JSONObject jsonObj = new JSONObject(jsonStr);
                        // Getting JSON Array node
                        JSONArray list = jsonObj.getJSONArray("response");
                        // There is no cap here: every service in the response is read.
                        for (int i = 0; i<list.length(); i++){
                            JSONObject c = list.getJSONObject(i);
                            String sidservice = c.getString("idservice");
                            String st = c.getString("st_btn");
                            String title = c.getString("title_service");
                            String desc = c.getString("desc_service");
                            String img_thumb = c.getString("img_thumb");
                            String img_large = c.getString("img_large");
                            ids.add(sidservice);
                            states.add(st);
                            titles.add(title);
                            descs.add(desc);
                            thumbs.add(img_thumb);
                            larges.add(img_large);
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
            // The shown lists, the cache and the section change only when at least one service
            // parsed and the response differs from the cached string.
            if (ids.size() > 0){
                if (!sesi.getServices().trim().equals(jsonStr.trim())){
                    put(mSidservice, ids);
                    put(mStitle_service, titles);
                    put(mSdesc_service, descs);
                    put(mSimg_thumb, thumbs);
                    put(mSimg_large, larges);
                    put(status, states);
                    sesi.setServices(jsonStr);
                    initRecyclerVieServices();
                }
            }
            // Uses the security code that getRR's onPostExecute recomputed just before starting
            // this task.
            getPopUp(sesi.getUsername()+sesi.getMobile(), sesi.getSecurityCode());
        }

    }

    /**
     * Posts the card number and security code to the pop-up endpoint. On the main thread it
     * replaces item_list when the "response" array parsed. It shows the pop-up dialog when there
     * are items, and shows the update dialog when the server's Android version differs from
     * SessionMgr.versi. Both dialogs are skipped while this activity is finishing.
     */
    public void getPopUp (final String cardno, final String securitycode){
        class SendPostReqAsyncTask extends AsyncTask<String, Void, String> {

            final String url = SessionMgr.global_urlscx +"/ws_scx/sc_scx.asmx/get_pop_promo_rev_json?";
            final String jsonStr = "";
            /**
             * Stays null when the request fails or the response has no "response" array.
             * onPostExecute then keeps the existing item_list.
             */
            JSONArray data;
            final ArrayList<popUp_Array> items = new ArrayList<>();
            @Override
            protected void onPreExecute() {
                super.onPreExecute();

            }

            @Override
            protected String doInBackground(String... params) {
                List<NameValuePair> paramspost = new ArrayList<>();
                paramspost.add(new BasicNameValuePair("cardno", cardno));
                paramspost.add(new BasicNameValuePair("securitycode", securitycode));

                try {
                    HttpHandler sh = new HttpHandler();
                    BasicHttpParams httpParameters = new BasicHttpParams();
                    int timeoutConnection = 5000;
                    HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
                    int timeoutSocket = 5000;
                    HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
                    HttpClient client = new DefaultHttpClient(httpParameters);
                    HttpPost post = new HttpPost(url);
                    post.setEntity(new UrlEncodedFormEntity(paramspost));
                    HttpResponse getResponse = client.execute(post);
                    HttpEntity responses = getResponse.getEntity();
                    final String str = EntityUtils.toString(responses);

                    JSONObject objs = new JSONObject(str);
                    data = objs.getJSONArray("response");
                    for (int i = 0; i < data.length(); i++) {
                        JSONObject c = data.getJSONObject(i);
                        String img_thumb = c.getString("img_thumb");
                        String tittle = c.getString("tittle");
                        String descr = c.getString("descr");
                        String nm_modul = c.getString("nm_modul");
                        String urllink = c.getString("urllink");
                        items.add(new popUp_Array(img_thumb, tittle, descr, nm_modul, urllink));
                    }

                } catch (IOException ex) {
                    Log.e("Error",ex.getMessage());
                    ex.printStackTrace();
                } catch (JSONException e) {
                    Log.e("ErrorJson",e.getMessage());
                    e.printStackTrace();
                }
                return "oke";
            }

            @Override
            protected void onPostExecute(String str) {
                super.onPostExecute(str);
                // When the request failed, item_list still holds any pop-ups LoadData read from
                // the cache, so the dialog can still appear with those.
                if (data != null) {
                    put(item_list, items);
                }
                if(item_list.size() > 0){
                    // Clearing the cached pop-ups keeps LoadData from reloading the same items on
                    // the next launch.
                    sesi.setPopUp("");
                    if(!((Activity) context).isFinishing())
                    {
                        popUpList();
                    }
                }
                // Any version text different from SessionMgr.versi, older or newer, opens the
                // update dialog. It is skipped only while no profile has been parsed yet.
                if(slastversion_and != null && !slastversion_and.equals(SessionMgr.versi)){
                    try {
                        if(!((Activity) context).isFinishing())
                        {
                            showUpdateDialog();
                        }
                    } catch (IllegalStateException e) {
                        Log.e("Error", e.getMessage());
                    }

                }

            }
        }
        SendPostReqAsyncTask sendPostReqAsyncTask = new SendPostReqAsyncTask();
        sendPostReqAsyncTask.execute();

    }

    /**
     * Probes the about endpoint over HTTPS. A non-empty answer keeps the HTTPS base, and anything
     * else switches to plain HTTP. The five static endpoints and every section URL stored in the
     * session are rebuilt from the chosen base. These static writes happen on the background
     * thread, before onPostExecute starts checkDomain.
     */
    private class checkHTTPS extends AsyncTask<Void,Void,Void> {
        String jsonStr = "";
        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            checkDomain();
        }
        @Override
        protected Void doInBackground(Void... arg0) {
            HttpHandler sh = new HttpHandler();
            // Making a request to url and getting response
            jsonStr = sh.makeServiceCall("https://mall.example/api/v6/about.php");
                    if (jsonStr != "") {
                        SessionMgr.global_url = "https://mall.example";
                        url_scx = SessionMgr.global_url + "/api/v8/scxapi.php?api=scxpromotion";
                        URL_Banner = SessionMgr.global_url + "/api/v7/home.php";
                        url_wn = SessionMgr.global_url + "/api/v1/whatsnew.php";
                        url_ep = SessionMgr.global_url + "/api/v2/whatson.php";
                        sesi.setUrl_banner(URL_Banner);
                        sesi.setUrl_scx(url_scx);
                        sesi.setUrl_event(url_ep);
                        sesi.setUrl_whatson(url_wn);
                        sesi.setUrl_about(SessionMgr.global_url + "/api/v6/about.php");
                        sesi.setUrl_contact(SessionMgr.global_url + "/api/v3/contact.php");
                        sesi.setUrl_categ(SessionMgr.global_url + "/api/v5/category.php");
                        sesi.setUrl_SCXcateg(SessionMgr.global_url + "/api/v8/scxapi.php?api=scxcategories");
                        sesi.setUrl_dir(SessionMgr.global_url + "/api/v5/directory.php");
                        sesi.setUrl_Magazine(SessionMgr.global_url + "/api/v12/magazines.php?type=magazines");
                        sesi.setUrl_pdf(SessionMgr.global_url + "/media/files/magazines/");
                    } else {
                        SessionMgr.global_url = "http://mall.example";
                        url_scx = SessionMgr.global_url + "/api/v8/scxapi.php?api=scxpromotion";
                        URL_Banner = SessionMgr.global_url + "/api/v7/home.php";
                        url_wn = SessionMgr.global_url + "/api/v1/whatsnew.php";
                        url_ep = SessionMgr.global_url + "/api/v2/whatson.php";
                        sesi.setUrl_banner(URL_Banner);
                        sesi.setUrl_scx(url_scx);
                        sesi.setUrl_event(url_ep);
                        sesi.setUrl_whatson(url_wn);
                        sesi.setUrl_about(SessionMgr.global_url + "/api/v6/about.php");
                        sesi.setUrl_contact(SessionMgr.global_url + "/api/v3/contact.php");
                        sesi.setUrl_categ(SessionMgr.global_url + "/api/v5/category.php");
                        sesi.setUrl_SCXcateg(SessionMgr.global_url + "/api/v8/scxapi.php?api=scxcategories");
                        sesi.setUrl_dir(SessionMgr.global_url + "/api/v5/directory.php");
                        sesi.setUrl_Magazine(SessionMgr.global_url + "/api/v12/magazines.php?type=magazines");
                        sesi.setUrl_pdf(SessionMgr.global_url + "/media/files/magazines/");
                    }
            return null;
        }
    }

    /**
     * Asks the primary API host for its status. A readable "result" of any non-empty value keeps
     * the primary host, and a network or JSON failure switches SessionMgr.global_urlscx to the
     * secondary host. All later profile, reward, service and pop-up requests go to the chosen
     * host.
     */
    public void checkDomain (){
        class SendPostReqAsyncTask extends AsyncTask<String, Void, String> {
            String str_status = "";
            @Override
            protected void onPreExecute() {

                super.onPreExecute();
            }

            @Override
            protected String doInBackground(String... params) {
                try {
                    BasicHttpParams httpParameters = new BasicHttpParams();
                    int timeoutConnection = 5000;
                    HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
                    int timeoutSocket = 5000;
                    HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
                    HttpClient client = new DefaultHttpClient(httpParameters);

                    HttpPost post = new HttpPost("http://api.mall.example/ws_scx/sc_scx.asmx/server_check_json");
                    HttpResponse getResponse = client.execute(post);
                    HttpEntity responses = getResponse.getEntity();
                    String str = EntityUtils.toString(responses);
                    JSONObject objs = new JSONObject(str);
                    JSONArray listJson = objs.getJSONArray("data");
                    JSONObject obj = listJson.getJSONObject(0);
                    str_status = obj.getString("result");
                } catch (IOException  e) {
                    // An empty status marks the host as unreachable for onPostExecute.
                    str_status = "";
                }catch (JSONException e) {
                    str_status = "";
                }

                return "oke";
            }

            @Override
            protected void onPostExecute(String str) {
                super.onPostExecute(str);
                if(str_status != ""){
                    SessionMgr.global_urlscx = "http://api.mall.example";
                }else {
                    SessionMgr.global_urlscx = "http://api2.mall.example";
                }
                // Stores the device id and the current push token, then requests the profile with
                // them.
                sesi.setDeviceid(Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID));
                final String token = FirebaseInstanceId.getInstance().getToken();
                sesi.setToken(token);
                getProfile(sesi.getUsername()+sesi.getMobile(), token, sesi.getDeviceid(),
                        MainActivity.md5(sesi.getPassword()));
                // The surprise button stays hidden until GetEP or getProfile2 decides from the
                // gift flags.
                imgsuprise.setVisibility(View.GONE);
                // The security code is recomputed before SessionMgr and getRR read it, so both use
                // today's code.
                securityCodes();
                // Publishes the card number and security code through SessionMgr for other
                // screens.
                SessionMgr.cardno = sesi.getUsername() + sesi.getMobile();
                SessionMgr.securitycode = sesi.getSecurityCode();
                String img = SessionMgr.global_urlscx+"/ws_scx/card/member/"+sesi.getUsername()+".jpg?";
                loadImage2(Glide.with(context), img, imgprofHome);
                getRR(sesi.getUsername() + sesi.getMobile(), sesi.getSecurityCode());

            }
        }
        SendPostReqAsyncTask sendPostReqAsyncTask = new SendPostReqAsyncTask();
        sendPostReqAsyncTask.execute();

    }

    /**
     * Plain Glide load with default caching. Used for the menu button images taken from the
     * profile.
     */
    static void loadImage(RequestManager glide, String url, ImageView imageView){
        glide.load(url)
                .into(imageView);
    }
    /**
     * Shows the user drawable while loading and on failure. It also skips the memory and disk
     * caches, so each call downloads the image again and a changed avatar appears.
     */
    static void loadImage2(RequestManager requestManage, String url, ImageView imageView){
        requestManage.load(url)
                .apply(new RequestOptions().placeholder(R.drawable.user).error(R.drawable.user))
                .apply(RequestOptions.skipMemoryCacheOf(true))
                .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.NONE ))
                .into(imageView);

    }
    /** Puts what a task parsed in the background into the list an adapter shows, on the main thread. */
    private static <T> void put(ArrayList<T> shown, ArrayList<T> parsed) {
        // Clearing first keeps the same list object that the adapter holds: replacing 8 shown
        // items with 3 parsed ones leaves exactly 3.
        shown.clear();
        shown.addAll(parsed);
    }
    @Override
    public Resources getResources(){
        if (res == null) {
            res = new Res(super.getResources());
        }
        return res;
    }
}
