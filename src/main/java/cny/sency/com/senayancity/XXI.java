/*
 * Shows one of two web links stored in SessionManager in a WebView, with a progress bar and
 * back/forward buttons that move through the WebView's history. onCreate configures the WebView
 * and loads the getlinkXXI link. The radio group then switches between that link and
 * getlinkXXIPre, and each switch goes through renderWebPage, which reinstalls the clients that
 * drive the progress bar. Two controls open Home.
 */
package cny.sency.com.senayancity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.appcompat.app.AppCompatActivity;

import cny.sency.com.senayancity.Activity.Home;

public class XXI extends AppCompatActivity {
    final Context context = this;
    public SessionManager sesi;
    RadioButton rbengxxi, rbindxxi;
    RadioGroup rgxxi;
    Button previous, forward;
    LinearLayout toHome;
    private ProgressBar mProgressBar;
    private WebView webviewxxi;
    private Context mContext;
    private Activity mActivity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_xxi);
        mContext = getApplicationContext();
        mActivity = XXI.this;
        sesi = new SessionManager(context);
        previous = (Button) findViewById(R.id.previous);
        forward = (Button) findViewById(R.id.forward);
        toHome = (LinearLayout) findViewById(R.id.backtohome);
        // Starts Home on top of this screen without finishing it, so this activity stays on the
        // back stack.
        toHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(XXI.this, Home.class);
                startActivity(i);
            }
        });
        mProgressBar = (ProgressBar) findViewById(R.id.pb);
        rgxxi = (RadioGroup) findViewById(R.id.rg);
        rbengxxi = (RadioButton) findViewById(R.id.rbeng);
        rbindxxi = (RadioButton) findViewById(R.id.rbind);
        webviewxxi = (WebView) findViewById(R.id.webView);
        WebSettings seting = webviewxxi.getSettings();
        // setMinimumFontSize(12) further down raises any text that would fall below 12, including
        // text at the default size of 10.
        seting.setTextSize(WebSettings.TextSize.SMALLEST);
        seting.setDefaultFontSize(10);
        // The first renderWebPage call replaces this client. A plain WebViewClient keeps followed
        // links inside the WebView instead of handing them to a browser.
        webviewxxi.setWebViewClient(new WebViewClient());
        webviewxxi.getSettings().setJavaScriptEnabled(true);
        webviewxxi.getSettings().setDomStorageEnabled(true);
        webviewxxi.getSettings().setMinimumFontSize(12);
        webviewxxi.getSettings().setSupportZoom(true);
        webviewxxi.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        // LOAD_NO_CACHE makes every load, including back and forward, fetch from the network.
        webviewxxi.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        final String xxi = sesi.getlinkXXI();
        final String pre = sesi.getlinkXXIPre();
        renderWebPage(xxi);
        rgxxi.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // When rbind is checked the getlinkXXI link loads; any other checked button,
                // including rbeng, loads the getlinkXXIPre link.
                if (rbindxxi.isChecked()) {
                    renderWebPage(xxi);
                } else {
                    renderWebPage(pre);
                }
            }
        });

        previous.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                webviewxxi.goBack();
            }
        });

        forward.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                webviewxxi.goForward();
            }
        });
    }

    /**
     * Installs fresh page and chrome clients on every call before loading, so the progress bar is
     * wired to whichever page loads last.
     */
    private void renderWebPage(String urlToRender) {
        webviewxxi.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                mProgressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {

            }
        });

        webviewxxi.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onProgressChanged(WebView view, int newProgress) {

                mProgressBar.setProgress(newProgress);

                // Progress runs from 0 to 100. The bar is shown when a page starts and hidden only
                // when progress reaches 100.
                if (newProgress == 100) {
                    mProgressBar.setVisibility(View.GONE);
                }
            }
        });

        webviewxxi.getSettings().setJavaScriptEnabled(true);

        webviewxxi.loadUrl(urlToRender);
    }

    /**
     * Opens Home in the same way as the backtohome click handler, leaving this screen on the back
     * stack.
     */
    public void back2um(View v) {
        Intent i = new Intent(XXI.this, Home.class);
        startActivity(i);
    }
}
