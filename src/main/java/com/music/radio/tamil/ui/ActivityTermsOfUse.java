/*
 * Shows one of four bundled HTML pages in a WebView, picked by the intent's "show" string extra,
 * sets a matching title in a bold asset font, and closes when the home image is tapped.
 */
package com.music.radio.tamil.ui;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.music.radio.tamil.R;

/**
 * This Class Activity Terms Of Use.
 **/

public class ActivityTermsOfUse extends AppCompatActivity {

    public String licence = "file:///android_asset/html/LICENSE.html";
    public String app_info = "file:///android_asset/html/app_info.html";
    public String features = "file:///android_asset/html/features.html";
    public String disclaimer = "file:///android_asset/html/disclaimer.html";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_terms_of_use);

        Bundle extras = getIntent().getExtras();
        // The launching intent must carry extras with a "show" string; without them the lookup or
        // the equals calls below throw.
        String show = extras.getString("show");

        ImageView imageView = findViewById(R.id.img_home);

        WebView webView = findViewById(R.id.webView);

        TextView textView = findViewById(R.id.title);

        Typeface heading = Typeface.createFromAsset(this.getAssets(), "MetaPro-Bold.otf");

        textView.setTypeface(heading);

        // Only three exact values are matched; any other string, case differences included, shows
        // the features page.
        if (show.equals("activity_terms_of_use")) {
            webView.loadUrl(licence);
            textView.setText("Terms Of Use");
        } else if (show.equals("disclaimer")) {
            webView.loadUrl(disclaimer);
            textView.setText("Disclaimer");
        } else if (show.equals("app_info")) {
            webView.loadUrl(app_info);
            textView.setText("Application Release Information");
        } else {
            webView.loadUrl(features);
            textView.setText("Features");
        }

        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Finishing returns to whatever screen started this one.
                finish();
            }
        });
    }
}
