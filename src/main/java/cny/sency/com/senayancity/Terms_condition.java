/*
 * Shows the mobile terms page under the global_urlscx base in a WebView, with a radio group
 * switching between the base page and its "_english" variant. onCreate finds the views, sets the
 * back button to finish, applies the same WebView settings as the TNC screen and loads the base
 * page first. Each checked change reloads according to rbind: when it is checked mobiletnc.htm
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
    private WebView webView;
    Button bcu;
    RadioGroup rg;
    RadioButton rbeng,rbind;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_terms_condition);

        rg = (RadioGroup)findViewById(R.id.rg);
        rbeng= (RadioButton)findViewById(R.id.rbeng);
        rbind= (RadioButton)findViewById(R.id.rbind);
        bcu=(Button)findViewById(R.id.backcu);

        bcu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });


        webView=(WebView)findViewById(R.id.webView);
        WebSettings webSettings=webView.getSettings();
        webSettings.setTextSize(WebSettings.TextSize.SMALLEST);
        webSettings.setDefaultFontSize(10);

        // The plain client keeps pages opened from links inside this WebView instead of handing
        // them to another app.
        webView.setWebViewClient(new WebViewClient());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setMinimumFontSize(12);
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        // LOAD_NO_CACHE fetches every page from the network, so each language switch gets the
        // current text.
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.loadUrl(SessionMgr.global_urlscx+"/ws_scx/files/mobiletnc.htm");
        rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (rbind.isChecked()) {
                    webView.loadUrl(SessionMgr.global_urlscx+"/ws_scx/files/mobiletnc.htm");
                } else {
                    webView.loadUrl(SessionMgr.global_urlscx+"/ws_scx/files/mobiletnc_english.htm");
                }
            }
        });
    }
}
