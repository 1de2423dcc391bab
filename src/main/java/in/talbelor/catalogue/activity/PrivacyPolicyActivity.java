/*
 * Shows the privacy policy page in a WebView, loading it only when the device reports a network
 * connection. A pull on the SwipeRefreshLayout repeats the same check and reload. myWebClient
 * drives the refresh spinner from page start to page finish. Links tapped inside the page are not
 * followed, so the view stays on the policy address.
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

public class PrivacyPolicyActivity extends AppCompatActivity {

    WebView webview;
    ImageButton imbt_back;
    SwipeRefreshLayout swipe_layout;

    ConnectionDetector conn;

    String url= Url.PRIVACY_POLICY;
    boolean value=false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy_policy);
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
                checkInternet();
            }
        });
    }

    public void setUI(){
        webview=findViewById(R.id.webwiew);
        imbt_back=findViewById(R.id.imbt_back);
        swipe_layout=findViewById(R.id.swipe_layout);
        conn=new ConnectionDetector(PrivacyPolicyActivity.this);
    }
    /**
     * Without a connection, only a toast is shown and the WebView keeps whatever it last
     * displayed.
     */
    public void checkInternet(){
        value=conn.isConnectingToInternet();
        if(!value){
            Toast.makeText(getApplicationContext(),"Internet Connection Failure! Please check your internet connection!", Toast.LENGTH_LONG).show();
        }else{

            loadURL();
        }
    }
    /**
     * Runs on every refresh, installing the client and cookie settings again before reloading the
     * same address.
     */
    public void loadURL(){
        webview.setWebViewClient(new myWebClient());
        webview.getSettings().setJavaScriptEnabled(true);

        CookieManager.getInstance().setAcceptCookie(true);

        // Third-party cookie control exists only from API 21 (Lollipop). Older versions just get
        // the general cookie flag set again.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            CookieManager.getInstance().setAcceptThirdPartyCookies(webview,true);
        } else {
            CookieManager.getInstance().setAcceptCookie(true);
        }
        webview.loadUrl(url);
    }
    public class myWebClient extends WebViewClient
    {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
           swipe_layout.setRefreshing(true);

        }
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            swipe_layout.setRefreshing(false);
        }
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return true;
        }
    }

}
