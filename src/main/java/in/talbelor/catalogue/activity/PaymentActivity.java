/*
 * Shows the gateway page from the "PaymentURL" extra in a WebView and checks every URL the page
 * starts or is asked to follow. A URL containing "payment_status=Credit" closes the screen with
 * result code 4. The back button closes it with no result set.
 */
package in.talbelor.catalogue.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;

import androidx.appcompat.app.AppCompatActivity;

import in.talbelor.catalogue.R;

/**
 * Loads the gateway's "PaymentURL". When the gateway sends the browser back with
 * "payment_status=Credit" (paid), the screen closes with result 4; any other answer page stays
 * on screen until the buyer goes back.
 */
public class PaymentActivity extends AppCompatActivity {

    WebView webview;
    ImageButton imbt_back;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment);
        webview = findViewById(R.id.webwiew);
        imbt_back = findViewById(R.id.imbt_back);
        imbt_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The client has to be set before loadUrl so that the very first page is also checked.
        webview.setWebViewClient(new myWebClient());
        webview.getSettings().setJavaScriptEnabled(true);
        webview.loadUrl(getIntent().getStringExtra("PaymentURL"));
    }

    /**
     * Returning true makes shouldOverrideUrlLoading cancel the load of the paid answer page.
     * Returning false lets the WebView load the URL itself.
     */
    private boolean checkReturn(String url) {
        if (!url.contains("payment_status=Credit")) {
            return false;
        }
        setResult(4);
        finish();
        return true;
    }

    public class myWebClient extends WebViewClient {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // Also checked here because loadUrl does not call shouldOverrideUrlLoading, so a page
            // opened directly is only seen here.
            checkReturn(url);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return checkReturn(url);
        }
    }
}
