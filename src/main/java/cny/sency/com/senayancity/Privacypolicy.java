/*
 * Shows the privacy policy in a WebView, with a radio group that switches between two pages:
 * pp.htm and its _english variant. onCreate binds the views, sets the text size, JavaScript and
 * DOM storage, and loads the default page. Each radio change then reloads through renderWebPage,
 * which installs fresh clients and loads the chosen URL.
 */
package cny.sency.com.senayancity;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.appcompat.app.AppCompatActivity;

import butterknife.BindView;
import butterknife.ButterKnife;

public class Privacypolicy extends AppCompatActivity{
    private static final String TAG = "TNC";
    public SessionManager sesi;
    @BindView(R.id.webViewpp)                       WebView web;
    @BindView(R.id.rg_pp)                           RadioGroup rg;
    @BindView(R.id.rbind_pp)                        RadioButton bhs;
    @BindView(R.id.rbeng_pp)                        RadioButton eng;

    private Context mContext;
    final Context context = this;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacypolicy);
        
        sesi = new SessionManager(context);
        // Binding must follow setContentView, or the view lookups find nothing.
        ButterKnife.bind(this);

        WebSettings webSettings = web.getSettings();
        webSettings.setTextSize(WebSettings.TextSize.SMALLEST);
        webSettings.setDefaultFontSize(10);
        // renderWebPage replaces this client on every load, starting with the first one below.
        web.setWebViewClient(new WebViewClient());
        web.getSettings().setJavaScriptEnabled(true);
        web.getSettings().setDomStorageEnabled(true);

        web.getSettings().setMinimumFontSize(12);
        web.getSettings().setSupportZoom(true);
        web.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);

        final String ind = SessionMgr.global_url+"/apps/pages/pp.htm";
        // replaceAll applies only to the literal before concatenation, so global_url is left as it
        // is. The regex ".htm" matches only the ending, turning "/apps/pages/pp.htm" into
        // "/apps/pages/pp_english.htm". Within onCreate this local eng hides the RadioButton field
        // of the same name.
        final String eng = SessionMgr.global_url+"/apps/pages/pp.htm".replaceAll(".htm","_english.htm");

        // The default page loads before the user makes any choice.
        renderWebPage(ind);

        rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Any checked change that leaves bhs unchecked loads the English page.
                if (bhs.isChecked()) {
                    renderWebPage(ind);
                }
                else {
                    renderWebPage(eng);

                }
            }
        });

    }

    public void back2um(View view) {
        finish();
    }

    private void renderWebPage(String urlToRender) {
        // With a WebViewClient set, links open inside this WebView instead of handing off to
        // another app. The callbacks here do nothing.
        web.setWebViewClient(new WebViewClient() {
            public void onPageFinished(WebView view, String url) {
            }
            public void onPageStarted(WebView view, String url, Bitmap favicon) {

            }
        });
        web.setWebChromeClient(new WebChromeClient() {
            public void onProgressChanged(WebView view, int progress) {
            }
        });
        web.getSettings().setJavaScriptEnabled(true);
        web.loadUrl(urlToRender);

    }
}
