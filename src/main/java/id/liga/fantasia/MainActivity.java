/*
 * Hosts an AdvancedWebView that loads a fixed site, shows a spinner HUD while each page loads, and
 * swaps the web view for a warning panel with a retry button when a load fails or the device is
 * offline. Two callback paths drive the panel: the library Listener, which handles page start,
 * finish, error and downloads, and a WebViewClient that catches main-frame load errors. Each
 * failure path installs a new click listener on the single retry button, so the most recent
 * failure decides what the button retries. Activity results and lifecycle calls are passed on to
 * the web view.
 */
package id.liga.fantasia;

import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.kaopiz.kprogresshud.KProgressHUD;

import im.delight.android.webview.AdvancedWebView;

public class MainActivity extends AppCompatActivity {

    private static final String BASE_URL = "https://soccergame.example/";

    private KProgressHUD progressHUD;
    private LinearLayout layoutWarning;
    private TextView labelWarning;
    private Button buttonWarning;
    private AdvancedWebView mWebView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Built once and reused for every load; the isShowing checks in the callbacks keep show
        // and dismiss from being called twice.
        progressHUD = KProgressHUD.create(this)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setDimAmount(0.6f)
                .setLabel("Memuat Halaman");

        layoutWarning = findViewById(R.id.layoutWarning);
        labelWarning = findViewById(R.id.labelWarning);
        buttonWarning = findViewById(R.id.buttonWarning);
        // Hidden at start; it only appears after a failed load or when the network is gone.
        layoutWarning.setVisibility(View.GONE);

        mWebView = findViewById(R.id.webview);
        // Client and listener are attached before loadUrl so that the first page's callbacks reach
        // them.
        mWebView.setWebViewClient(new MyWebviewClient());
        mWebView.setListener(this, listener);
        mWebView.loadUrl(BASE_URL);
    }

    private AdvancedWebView.Listener listener = new AdvancedWebView.Listener() {
        @Override
        public void onPageStarted(String url, Bitmap favicon) {
            // A new load hides any earlier warning, but the web view itself becomes visible again
            // only in onPageFinished, and only if the network is up.
            layoutWarning.setVisibility(View.GONE);
            if (!progressHUD.isShowing()) {
                progressHUD.show();
            }
        }

        @Override
        public void onPageFinished(final String url) {
            // Connectivity is checked again when the page finishes, because a page can finish
            // while offline. In that case the panel replaces the web view, and a tap reloads this
            // same url only once the network is back; while still offline, taps do nothing.
            if (App.getInstance().haveNetworkConnection()) {
                mWebView.setVisibility(View.VISIBLE);
            } else {
                mWebView.setVisibility(View.GONE);
                layoutWarning.setVisibility(View.VISIBLE);
                labelWarning.setText("Koneksi internet bermasalah!");
                buttonWarning.setText("Muat Ulang");
                buttonWarning.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!App.getInstance().haveNetworkConnection()) {
                            return;
                        }
                        mWebView.loadUrl(url);
                    }
                });
            }
            if (progressHUD.isShowing()) {
                progressHUD.dismiss();
            }
        }

        @Override
        public void onPageError(int errorCode, String description, final String failingUrl) {
            if (progressHUD.isShowing()) {
                progressHUD.dismiss();
            }
            mWebView.setVisibility(View.GONE);
            layoutWarning.setVisibility(View.VISIBLE);
            if (!App.getInstance().haveNetworkConnection()) {
                labelWarning.setText("Koneksi internet bermasalah!");
            } else {
                labelWarning.setText("Halaman gagal dimuat. Cek koneksi internet Anda!");
            }
            buttonWarning.setText("Muat Ulang");
            buttonWarning.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!App.getInstance().haveNetworkConnection()) {
                        return;
                    }
                    // Retries the exact URL that failed rather than the base URL.
                    mWebView.loadUrl(failingUrl);
                }
            });
        }

        @Override
        public void onDownloadRequested(String url, String suggestedFilename, String mimeType, long contentLength, String contentDisposition, String userAgent) {
            // The boolean result of handleDownload decides which toast is shown.
            if (AdvancedWebView.handleDownload(MainActivity.this, url, suggestedFilename)) {
                Toast.makeText(MainActivity.this, "File telah didownload", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(MainActivity.this, "Download manager dinonaktifkan. File gagal didownload", Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onExternalPageRequest(String url) {

        }
    };

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Passed on so the web view receives the results of activities it started.
        mWebView.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mWebView.onResume();
    }

    @Override
    protected void onPause() {
        // The web view is paused before the activity, and on destroy it is torn down before the
        // activity.
        mWebView.onPause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        mWebView.onDestroy();
        super.onDestroy();
    }

    private class MyWebviewClient extends WebViewClient {

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, final String failingUrl) {
            mWebView.setVisibility(View.GONE);
            layoutWarning.setVisibility(View.VISIBLE);
            labelWarning.setText("Koneksi internet bermasalah!");
            buttonWarning.setText("Muat Ulang");
            buttonWarning.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!App.getInstance().haveNetworkConnection()) {
                        return;
                    }
                    mWebView.reload();
                }
            });
            if (progressHUD.isShowing()) {
                progressHUD.dismiss();
            }
        }

        @TargetApi(Build.VERSION_CODES.M)
        @Override
        public void onReceivedError(WebView view, WebResourceRequest req, WebResourceError rerr) {
            // Only main-frame failures are passed on, so a broken image or script does not replace
            // the whole page with the warning. Newer platforms call this overload, which delegates
            // to the older one so both share one handler.
            if (req.isForMainFrame()) {
                onReceivedError(view, rerr.getErrorCode(), rerr.getDescription().toString(), req.getUrl().toString());
            }
        }
    }
}
