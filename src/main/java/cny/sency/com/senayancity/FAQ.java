package cny.sency.com.senayancity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.appcompat.app.AppCompatActivity;

import butterknife.ButterKnife;

/**
 * Shows the FAQ page chosen by sesi.getPage() in a WebView: "faqscx" (from the profile) or
 * "faqmore" (from More), with radio buttons switching to the page's _english variant as TNC does.
 */
public class FAQ extends AppCompatActivity {
    // Bound by FAQ_ViewBinding.
    WebView web;
    RadioGroup rg;
    RadioButton bhs;
    RadioButton eng;
    public SessionManager sesi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_faq);
        sesi = new SessionManager(this);
        ButterKnife.bind(this);

        web.setWebViewClient(new WebViewClient());
        web.getSettings().setJavaScriptEnabled(true);
        web.getSettings().setDomStorageEnabled(true);

        String url = "";
        switch (sesi.getPage()) {
            case "faqscx":
                url = sesi.getFAQSCX();
                break;
            case "faqmore":
                url = sesi.getFAQmore();
                break;
        }
        final String ind = url;
        final String english = url.replaceAll(".htm", "_english.htm");
        web.loadUrl(ind);

        rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                web.loadUrl(bhs.isChecked() ? ind : english);
            }
        });
    }

    public void back2um(View view) {
        finish();
    }
}
