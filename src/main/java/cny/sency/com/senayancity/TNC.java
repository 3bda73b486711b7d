/*
 * Shows a titled web page in a WebView, choosing the page and title from the page key stored in
 * SessionManager when the activity is created. onCreate configures the WebView, then one helper
 * per key loads the first URL and shows or hides the language radio group, history buttons and
 * language bar. renderWebPage installs fresh clients on every load, so the progress bar appears
 * when a page starts and hides at 100 percent. The title string judul is shared state: leaving the
 * screen sends a local "custom-event-notif" broadcast only when it equals "NOTIFICATION".
 */
package cny.sency.com.senayancity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import butterknife.BindView;
import butterknife.ButterKnife;

import cny.sency.com.senayancity.Activity.Notification;

public class TNC extends AppCompatActivity {

    @BindView(R.id.rg_tnc)
    RadioGroup rg;
    @BindView(R.id.rbind_tnc)
    RadioButton bhs;
    @BindView(R.id.rbeng_tnc)
    RadioButton eng;
    @BindView(R.id.webViewtnc)
    WebView web;
    @BindView(R.id.lay_lang)
    RelativeLayout lay;
    @BindView(R.id.jdl_web)
    TextView jdlPage;
    @BindView(R.id.backprof)
    Button bback;
    @BindView(R.id.previous)
    Button previous;
    @BindView(R.id.forward)
    Button forward;

    private static final String TAG = "TNC";
    public SessionManager sesi;
    /**
     * Page title set by every branch of the switch in onCreate, including the default; both exit
     * paths read it to decide whether to broadcast.
     */
    String judul;
    final Context context = this;
    private Context mContext;

    private ProgressBar mProgressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tnc);
        sesi=new SessionManager(context);

        // Must run after setContentView and before any bound field is used; web is read on the
        // next line.
        ButterKnife.bind(this);
        WebSettings webSettings=web.getSettings();
        webSettings.setTextSize(WebSettings.TextSize.SMALLEST);
        webSettings.setDefaultFontSize(10);

        // A plain client keeps link navigation inside the WebView; renderWebPage later replaces it
        // with one that also drives the progress bar.
        web.setWebViewClient(new WebViewClient());
        web.getSettings().setJavaScriptEnabled(true);
        web.getSettings().setDomStorageEnabled(true);
        web.getSettings().setMinimumFontSize(12);
        web.getSettings().setSupportZoom(true);
        web.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        web.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

        // Looked up directly rather than bound, and must be set before renderWebPage runs, because
        // its clients use it.
        mProgressBar = (ProgressBar) findViewById(R.id.pb);

        // getPage must not return null, since a switch on a null String throws
        // NullPointerException; an unknown key leaves the title empty and loads nothing.
        switch (sesi.getPage()){
            case "tncmore":
                judul="TERMS & CONDITIONS";
                Gettnmore();
                break;
            case "tncscx":
                judul="TERMS & CONDITIONS";
                Gettncscx();
                break;
            case "htu":
                judul="How to use";
                // This case hides the whole language bar and sets no radio listener, so there is
                // no language switch.
                renderWebPage(SessionMgr.tncsnapurl);
                lay.setVisibility(View.GONE);
                break;
            case "emagMore":
                judul="e-MAGAZINE";
                Getemagmore();
                break;
            case "Notification":
                judul="NOTIFICATION";
                Getnotif();
                break;
                default:
                    judul="";
                    break;
        }
        jdlPage.setText(judul);
        // Back and forward move through the WebView's own history; Getemagmore is the only path
        // here that makes these buttons visible.
        previous.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                web.goBack();
            }
        });
        forward.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                web.goForward();
            }
        });
    }

    /**
     * Loads the magazines path under the global base URL, shows the history buttons and hides the
     * language choice while keeping the bar, recolored.
     */
    private void Getemagmore() {
        String url=SessionMgr.global_url+"/magazines";

        renderWebPage(url);
        lay.setBackgroundColor(getResources().getColor(R.color.nav));
        rg.setVisibility(View.GONE);
        previous.setVisibility(View.VISIBLE);
        forward.setVisibility(View.VISIBLE);
    }

    private void Getnotif() {
        // The saved inbox URL is used only when the static URL is empty, so a URL set elsewhere
        // before this screen opens takes priority.
        if (SessionMgr.urladdress.equals("")){
            SessionMgr.urladdress=sesi.getUrlinbox();
        }
        renderWebPage(SessionMgr.urladdress);
        lay.setVisibility(View.GONE);
        rg.setVisibility(View.GONE);

        // On this page the back button opens the Notification screen with isHome cleared; the
        // other pages set no listener on it here.
        bback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SessionMgr.isHome=false;
                Intent intent = new Intent(TNC.this, Notification.class);
                startActivity(intent);
            }
        });
    }

    private void Gettncscx() {
        // Both URLs are computed once and captured by the listener; for example a page ending in
        // tnc.htm gives one ending in tnc_english.htm.
        final String ind=sesi.getTNCSCX();
        final String eng=sesi.getTNCSCX().replaceAll(".htm","_english.htm");

        renderWebPage(ind);

        // The listener checks bhs rather than checkedId, so any change that leaves bhs unchecked
        // loads the English URL.
        rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (bhs.isChecked()){
                    renderWebPage(ind);
                }else{
                    renderWebPage(eng);
                }
            }
        });
    }

    /**
     * Same pattern as Gettncscx, with the base URL taken from getTNCmore.
     */
    private void Gettnmore() {
        final String ind=sesi.getTNCmore();
        final String eng=sesi.getTNCmore().replaceAll(".htm","_english.htm");

        renderWebPage(ind);

        rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (bhs.isChecked()){
                    renderWebPage(ind);
                }else{

                    renderWebPage(eng);
                }
            }
        });
    }

    /**
     * Each call replaces both clients before loading, so the progress-handling WebViewClient
     * always replaces the one set in onCreate.
     */
    private void renderWebPage(String urlToRender)  {
        web.setWebViewClient(new WebViewClient() {
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                mProgressBar.setVisibility(View.VISIBLE);
            }

            public void onPageFinished(WebView view, String url) {

            }
        });
        web.setWebChromeClient(new WebChromeClient() {
            public void onProgressChanged(WebView view, int progress) {
                mProgressBar.setProgress(progress);
                // The bar is hidden when WebChromeClient reports 100 and shown again by the next
                // onPageStarted.
                if (progress == 100) {
                    mProgressBar.setVisibility(View.GONE);
                }
            }
        });
        web.getSettings().setJavaScriptEnabled(true);
        web.loadUrl(urlToRender);
    }
    /**
     * finish() only schedules closing, so sendMessage still runs afterwards and the broadcast is
     * sent while this activity is finishing.
     */
    @Override
    public void onBackPressed() {
        finish();

        if (judul.equals("NOTIFICATION")){
            sendMessage();
        }
    }

    /**
     * Takes a View as a layout onClick handler does, and follows the same exit path as
     * onBackPressed.
     */
    public void back2um(View view) {
        finish();
        if (judul.equals("NOTIFICATION")){
            sendMessage();
        }
    }

    /**
     * Receivers registered with LocalBroadcastManager for "custom-event-notif" get this in-process
     * intent; the extra carries fixed text.
     */
    private void sendMessage() {
        Log.d("sender", "Broadcasting message");
        Intent intent = new Intent("custom-event-notif");
        // You can also include some extra data.
        intent.putExtra("message", "This is my message!");
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }
}
