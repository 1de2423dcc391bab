/*
 * Shows the terms page from a fixed URL in a WebView, with a swipe layout as the loading
 * indicator. checkInternet gates every load, at start and on each pull-to-refresh. loadURL sets
 * the client and cookie options before loading. myWebClient turns the spinner on when a page
 * starts and off when it finishes.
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
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import in.talbelor.catalogue.R;
import in.talbelor.catalogue.constant.Url;
import in.talbelor.catalogue.utility.ConnectionDetector;

public class TermsActivity extends AppCompatActivity {
    WebView webview;
    String url = Url.TERMSCONDITIONS;
    boolean value = false;
    ConnectionDetector conn;
    ImageButton imbt_back;
    SwipeRefreshLayout swipe_layout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_terms);
        setUI();
        checkInternet();
        imbt_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        swipe_layout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Reloads the same fixed url through the same path as the first load.
                checkInternet();

            }
        });
    }

    public void setUI() {
        webview = findViewById(R.id.webwiew);
        imbt_back = findViewById(R.id.imbt_back);
        swipe_layout = findViewById(R.id.swipe_layout);
        conn = new ConnectionDetector(TermsActivity.this);

    }

    public void checkInternet(){
        value = conn.isConnectingToInternet();
        if(!value){
            Toast.makeText(getApplicationContext(),"Internet Connection Failure! Please check your internet connection!",Toast.LENGTH_LONG).show();
        }else{
            loadURL();

        }
    }

    public void loadURL() {
        // The client and settings are applied on every call before loadUrl, so even the first load
        // has them.
        webview.setWebViewClient(new myWebClient());
        webview.getSettings().setJavaScriptEnabled(true);
        CookieManager.getInstance().setAcceptCookie(true);
        // From API 21, third-party cookies are allowed for this WebView; older versions only get
        // the plain cookie switch again.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            CookieManager.getInstance().setAcceptThirdPartyCookies(webview, true);
        } else {
            CookieManager.getInstance().setAcceptCookie(true);
        }
        webview.loadUrl(url);
    }

    public class myWebClient extends WebViewClient {

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // Keeps the spinner on while the page loads, including the first load, which no pull
            // started.
            swipe_layout.setRefreshing(true);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            swipe_layout.setRefreshing(false);
        }

        // Links inside the terms page are not followed
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return true;
        }


    }
}
