package cny.sency.com.senayancity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;

/**
 * Shows the one item its caller left in the session (title, thumbnail, content). For a magazine
 * (SessionMgr.isMagazine "Y") a button opens the PDF sesi.getUrl_pdf() + SessionMgr.urldownloadfile
 * in the browser.
 */
public class News extends AppCompatActivity {

    public SessionManager sesi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news);
        sesi = new SessionManager(this);
        TextView title = findViewById(R.id.tv_title_news);
        TextView konten = findViewById(R.id.tv_konten_news);
        ImageView image = findViewById(R.id.img_news);
        Button download = findViewById(R.id.btn_download);

        title.setText(sesi.getTitle());
        // The content carries HTML entities and line breaks; both are kept.
        konten.setText(Html.fromHtml(sesi.getKonten().replaceAll("\r\n|\r|\n", "<br>")));
        Glide.with(this).load(sesi.getThumbnail()).into(image);

        if (SessionMgr.isMagazine.equals("Y")) {
            download.setVisibility(View.VISIBLE);
            download.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(sesi.getUrl_pdf() + SessionMgr.urldownloadfile)));
                }
            });
        }
    }

    public void back(View v) {
        finish();
    }
}
