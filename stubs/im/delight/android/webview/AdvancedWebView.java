// Stand-in for the AdvancedWebView library (no registry here serves it): a WebView that hands page
// events, downloads and file inputs to a Listener, with only the members that the app calls.
package im.delight.android.webview;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.util.AttributeSet;
import android.webkit.*;

public class AdvancedWebView extends WebView {

    public interface Listener {
        void onPageStarted(String url, Bitmap favicon);
        void onPageFinished(String url);
        void onPageError(int errorCode, String description, String failingUrl);
        void onDownloadRequested(String url, String suggestedFilename, String mimeType, long contentLength, String contentDisposition, String userAgent);
        void onExternalPageRequest(String url);
    }

    private static final int REQUEST_CODE_FILE_PICKER = 51426;

    private Activity activity;
    private Listener listener;
    private WebViewClient customClient = new WebViewClient();
    private ValueCallback<Uri[]> fileCallback;

    public AdvancedWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        super.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // The listener is called without a null check, so an event before setListener
                // throws here, unlike the library, which skips a missing listener.
                listener.onPageStarted(url, favicon);
                customClient.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                listener.onPageFinished(url);
                customClient.onPageFinished(view, url);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                customClient.onReceivedError(view, errorCode, description, failingUrl);
                listener.onPageError(errorCode, description, failingUrl);
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                customClient.onReceivedError(view, request, error);
                if (request.isForMainFrame()) {
                    listener.onPageError(error.getErrorCode(), error.getDescription().toString(), request.getUrl().toString());
                }
            }
        });
        setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onShowFileChooser(WebView view, ValueCallback<Uri[]> callback, FileChooserParams params) {
                fileCallback = callback;
                activity.startActivityForResult(params.createIntent(), REQUEST_CODE_FILE_PICKER);
                return true;
            }
        });
        setDownloadListener((url, userAgent, disposition, mimeType, length) -> listener.onDownloadRequested(
                url, URLUtil.guessFileName(url, disposition, mimeType), mimeType, length, disposition, userAgent));
    }

    public void setListener(Activity activity, Listener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    @Override
    public void setWebViewClient(WebViewClient client) {
        customClient = client;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (requestCode == REQUEST_CODE_FILE_PICKER && fileCallback != null) {
            Uri picked = resultCode == Activity.RESULT_OK && intent != null ? intent.getData() : null;
            fileCallback.onReceiveValue(picked == null ? null : new Uri[] {picked});
            fileCallback = null;
        }
    }

    /**
     * Only destroys the view, whereas the library first tries to remove the view from its parent
     * and remove its child views.
     */
    public void onDestroy() {
        destroy();
    }

    public static boolean handleDownload(Context context, String url, String suggestedFilename) {
        try {
            int state = context.getPackageManager().getApplicationEnabledSetting("com.android.providers.downloads");
            if (state > PackageManager.COMPONENT_ENABLED_STATE_ENABLED) {
                return false;
            }
            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, suggestedFilename);
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
            ((DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE)).enqueue(request);
            return true;
        } catch (RuntimeException e) {
            return false;
        }
    }
}
