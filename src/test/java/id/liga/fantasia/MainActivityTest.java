/*
 * Robolectric tests that start MainActivity through the package's launcher intent and then drive
 * its WebView by calling the installed WebViewClient, WebChromeClient and DownloadListener
 * directly, so page events, errors, downloads and file picks happen without a network. Each test
 * gets a fresh activity from launchFromManifest. Online or offline state is switched through the
 * ConnectivityManager shadow. Expected outcomes are read from view visibility, warning text,
 * dialogs, toasts and the DownloadManager shadow.
 */
package id.liga.fantasia;

import static org.junit.Assert.*;
import static org.mockito.Mockito.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.content.pm.*;
import android.net.*;
import android.view.View;
import android.webkit.*;
import android.widget.TextView;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private static final String HOME = "https://soccergame.example/";
    private static final String PAGE = HOME + "liga";

    private Application app = RuntimeEnvironment.getApplication();
    private ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
    /**
     * Captured once at construction so that setOnline(true) can put back the original active
     * network after setOnline(false) has cleared it.
     */
    private NetworkInfo network = connectivity.getActiveNetworkInfo();
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private ShadowWebView web;
    private WebViewClient client;

    @Before
    public void launchFromManifest() {
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // Fails early if the manifest's launcher entry stops pointing at MainActivity, instead of
        // testing some other activity.
        assertEquals(MainActivity.class.getName(), launcher.getComponent().getClassName());
        // setup() takes the activity through create, start and resume, so the lifecycle test
        // begins from a resumed activity.
        controller = Robolectric.buildActivity(MainActivity.class, launcher).setup();
        activity = controller.get();
        web = shadowOf((WebView) activity.findViewById(R.id.webview));
        // Calling this client's callbacks stands in for real WebView events.
        client = web.getWebViewClient();
    }

    private void setOnline(boolean online) {
        // A null active network makes the app see the device as offline.
        shadowOf(connectivity).setActiveNetworkInfo(online ? network : null);
    }

    private int visibility(int id) {
        return activity.findViewById(id).getVisibility();
    }

    private void assertWarning(String label) {
        assertEquals(View.GONE, visibility(R.id.webview));
        assertEquals(View.VISIBLE, visibility(R.id.layoutWarning));
        assertEquals(label, ((TextView) activity.findViewById(R.id.labelWarning)).getText().toString());
    }

    private void retry() {
        activity.findViewById(R.id.buttonWarning).performClick();
    }

    @Test
    public void startsAppThenMainActivityOnBaseUrl() {
        assertTrue(app instanceof App);
        assertEquals(View.GONE, visibility(R.id.layoutWarning));
        assertEquals(HOME, web.getLastLoadedUrl());
    }

    @Test
    public void pageStartShowsIndicatorOnceAndFinishOnlineShowsPage() {
        client.onPageStarted(null, PAGE, null);
        // The second start event must not open another dialog, because getShownDialogs counts
        // every dialog ever shown.
        client.onPageStarted(null, PAGE, null);
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        client.onPageFinished(null, PAGE);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(View.VISIBLE, visibility(R.id.webview));
        assertEquals(View.GONE, visibility(R.id.layoutWarning));
    }

    @Test
    public void offlineFinishWarnsAndRetriesOnlyOnceOnline() {
        setOnline(false);
        client.onPageFinished(null, PAGE);
        assertWarning("Koneksi internet bermasalah!");
        // While offline, retry must load nothing new, so the last loaded URL stays the HOME loaded
        // at launch.
        retry();
        assertEquals(HOME, web.getLastLoadedUrl());
        setOnline(true);
        // Once online, retry reloads PAGE, the URL whose load finished offline.
        retry();
        assertEquals(PAGE, web.getLastLoadedUrl());
    }

    @Test
    public void pageErrorLabelTellsOfflineFromFailedPage() {
        WebResourceRequest request = mock(WebResourceRequest.class);
        WebResourceError error = mock(WebResourceError.class);
        when(request.getUrl()).thenReturn(Uri.parse(PAGE));
        when(error.getDescription()).thenReturn("gagal");
        // isForMainFrame is unstubbed here, so Mockito returns false and a subresource error must
        // leave the page visible.
        client.onReceivedError(null, request, error);
        assertEquals(View.VISIBLE, visibility(R.id.webview));

        when(request.isForMainFrame()).thenReturn(true);
        client.onReceivedError(null, request, error);
        assertWarning("Halaman gagal dimuat. Cek koneksi internet Anda!");
        // After a main-frame failure while online, retry reloads the failing URL, PAGE.
        retry();
        assertEquals(PAGE, web.getLastLoadedUrl());

        setOnline(false);
        // Through the older four-argument callback, an error while offline must show the offline
        // label, not the failed-page one.
        client.onReceivedError(null, -2, "gagal", HOME + "x");
        assertWarning("Koneksi internet bermasalah!");
    }

    @Test
    public void downloadGoesToDownloadManagerUnlessItIsDisabled() {
        PackageInfo downloads = new PackageInfo();
        downloads.packageName = "com.android.providers.downloads";
        // Installs the downloads provider package so the app can look up its enabled state.
        shadowOf(app.getPackageManager()).installPackage(downloads);
        DownloadManager manager = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        DownloadListener download = web.getDownloadListener();
        download.onDownloadStart(HOME + "jadwal.pdf", "", null, "application/pdf", 9);
        assertEquals(1, shadowOf(manager).getRequestCount());
        assertEquals("File telah didownload", ShadowToast.getTextOfLatestToast());

        app.getPackageManager().setApplicationEnabledSetting(downloads.packageName, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, 0);
        download.onDownloadStart(HOME + "jadwal.pdf", "", null, "application/pdf", 9);
        // The count stays at 1: no second request is enqueued once the provider is disabled.
        assertEquals(1, shadowOf(manager).getRequestCount());
        assertEquals("Download manager dinonaktifkan. File gagal didownload", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void pickedFileReachesPage() {
        WebChromeClient.FileChooserParams params = mock(WebChromeClient.FileChooserParams.class);
        when(params.createIntent()).thenReturn(new Intent(Intent.ACTION_GET_CONTENT));
        Uri file = Uri.parse("content://media/1");
        // A one-slot holder, because the lambda below can only capture an effectively final local.
        Uri[][] received = new Uri[1][];
        web.getWebChromeClient().onShowFileChooser(null, value -> received[0] = value, params);
        // Returns the picker intent that the chrome client started to the activity as RESULT_OK
        // carrying the file's URI, which must reach the callback as a one-element array.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(file));
        assertEquals(file, received[0][0]);
    }

    @Test
    public void lifecycleReachesWebView() {
        // ShadowWebView records onPause, onResume and destroy calls, so each lifecycle step is
        // checked against the WebView.
        controller.pause();
        assertTrue(web.wasOnPauseCalled());
        controller.resume();
        assertTrue(web.wasOnResumeCalled());
        controller.destroy();
        assertTrue(web.wasDestroyCalled());
    }
}
