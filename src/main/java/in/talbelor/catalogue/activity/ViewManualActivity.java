/*
 * Shows a manual whose path and title come from the starting intent, loading the base URL plus
 * that path in a WebView. myWebClient shows the progress bar when a page starts or a link is
 * tapped and hides it when a page finishes. Links open inside the same WebView. getIntentValue
 * must run before loadURL, since it sets url.
 */
package in.talbelor.catalogue.activity;

import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import in.talbelor.catalogue.R;
import in.talbelor.catalogue.constant.Url;
import in.talbelor.catalogue.utility.ConnectionDetector;

public class ViewManualActivity extends AppCompatActivity {
    WebView webview;
    /**
     * Filled from the URL and NAME extras; a missing URL extra leaves url null, and string
     * concatenation then appends the text "null".
     */
    String url = "",name = "";
    boolean value = false;
    ConnectionDetector conn;
    ProgressBar progress_bar;
    /**
     * Counts finished pages, starting at 1.
     */
    int pageFinishedCount = 1;
    ImageButton imbt_back;
    TextView tx_name;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_manual);
        setUI();
        getIntentValue();
        // The path is appended straight to Url.BASE_URL, e.g. "files/m.pdf" gives BASE_URL
        // followed by "files/m.pdf".
        loadURL(Url.BASE_URL + url);
        imbt_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }

    public void setUI() {
        webview = findViewById(R.id.webwiew);
        tx_name = findViewById(R.id.tx_name);
        imbt_back = findViewById(R.id.imbt_back);
        progress_bar = findViewById(R.id.progress);
        conn = new ConnectionDetector(ViewManualActivity.this);

    }

    public void getIntentValue() {
        url = getIntent().getStringExtra("URL");
        name =  getIntent().getStringExtra("NAME");
        tx_name.setText(name);

    }

    public void loadURL(String base_url) {
        webview.setWebViewClient(new myWebClient());
        webview.getSettings().setJavaScriptEnabled(true);
        // Built-in controls and zoom support are both enabled so the manual can be zoomed.
        webview.getSettings().setBuiltInZoomControls(true);
        webview.getSettings().setSupportZoom(true);
        CookieManager.getInstance().setAcceptCookie(true);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            CookieManager.getInstance().setAcceptThirdPartyCookies(webview, true);
        } else {
            CookieManager.getInstance().setAcceptCookie(true);
        }
        // The manual document is shown through the Google Docs viewer
        webview.loadUrl("https://docs.google.com/gview?embedded=true&url=" + base_url);


    }

    public class myWebClient extends WebViewClient {

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            progress_bar.setVisibility(View.VISIBLE);
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            // Links load in this same WebView; returning true tells the WebView the load has been
            // handled here.
            progress_bar.setVisibility(View.VISIBLE);
            view.loadUrl(url);

            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);

            // Every finished page hides the bar that onPageStarted or a tapped link showed.
            pageFinishedCount += 1;
            progress_bar.setVisibility(View.GONE);

        }


    }
}
