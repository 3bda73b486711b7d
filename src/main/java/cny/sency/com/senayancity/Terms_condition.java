/*
 * Shows the mobile terms page under the global_urlscx base in a WebView, with a radio group
 * switching between the base page and its "_english" variant. onCreate finds the views, sets the
 * back button to finish, applies the same WebView settings as the TNC screen and loads the base
 * page first. Each checked change reloads according to rbindpp: when it is checked mobiletnc.htm
 * loads, otherwise mobiletnc_english.htm.
 */
package cny.sency.com.senayancity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.appcompat.app.AppCompatActivity;

public class Terms_condition extends AppCompatActivity {
    private WebView webviewpp;
    Button bcu;
    RadioGroup rgpp;
    RadioButton rbengpp,rbindpp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_terms_condition);

        rgpp = (RadioGroup)findViewById(R.id.rg);
        rbengpp= (RadioButton)findViewById(R.id.rbeng);
        rbindpp= (RadioButton)findViewById(R.id.rbind);
        bcu=(Button)findViewById(R.id.backcu);

        bcu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });


        webviewpp=(WebView)findViewById(R.id.webView);
        WebSettings webSettings=webviewpp.getSettings();
        webSettings.setTextSize(WebSettings.TextSize.SMALLEST);
        webSettings.setDefaultFontSize(10);

        // The plain client keeps pages opened from links inside this WebView instead of handing
        // them to another app.
        webviewpp.setWebViewClient(new WebViewClient());
        webviewpp.getSettings().setJavaScriptEnabled(true);
        webviewpp.getSettings().setDomStorageEnabled(true);
        webviewpp.getSettings().setMinimumFontSize(12);
        webviewpp.getSettings().setSupportZoom(true);
        webviewpp.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        // LOAD_NO_CACHE fetches every page from the network, so each language switch gets the
        // current text.
        webviewpp.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webviewpp.loadUrl(SessionMgr.global_urlscx+"/ws_scx/files/mobiletnc.htm");
        rgpp.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (rbindpp.isChecked()) {
                    webviewpp.loadUrl(SessionMgr.global_urlscx+"/ws_scx/files/mobiletnc.htm");
                } else {
                    webviewpp.loadUrl(SessionMgr.global_urlscx+"/ws_scx/files/mobiletnc_english.htm");
                }
            }
        });
    }
}
