/*
 * Drives MainActivity through its URL field, the clipboard and its resume, and the web dialog,
 * then checks the records stored through the app's DAO, files written under DCIM, toasts, the
 * persisted download queue and fragment views. No page is loaded in the WebView: feed() calls the
 * dialog's java_obj interface with hand-written HTML, while media URLs found in that HTML are
 * fetched from the local server, whose handler counts requests per path, redirects /s/ links and
 * fails /bad ones. Background work runs on real threads, so await and idle both advance the main
 * looper and sleep in real time. setUp swaps HttpsURLConnection's default socket factory for one
 * trusting the test certificate; tearDown restores it and stops the server.
 */
package com.obleria.downloader.ui.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.kstake.downloader.R;
import com.obleria.downloader.InsApplication;
import com.obleria.downloader.MainActivity;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

import app.download.UrlChecker;
import common.base.core.manager.MemoryManager;
import util.GsonHolder;
import com.obleria.downloader.bean.DownloadRecord;

/**
 * A Kuaishou link pasted in MainFragment is downloaded end to end. Media and pages are
 * served over HTTPS by a 127.0.0.1 server (KuaishouParser writes image sources as https).
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF) // the JDK's own TLS for the test server
public class DownloadFlowTest {

    /**
     * Built on first use and kept for the rest of the JVM, so keytool runs once for all tests.
     */
    private static SSLContext sTls;
    private HttpsServer server;
    private SSLSocketFactory savedFactory;
    private String base;
    /**
     * Request count per path; written by the server's handler thread and read by the test thread,
     * hence the concurrent map.
     */
    private final Map<String, Integer> hits = new ConcurrentHashMap<>();
    /**
     * Replaced by each call to start(); the restart tests build a second controller over the same
     * fields.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    /** A self-signed certificate for 127.0.0.1 made by the JDK's keytool, trusted by the client. */
    private static SSLContext tls() throws Exception {
        if (sTls == null) {
            File ks = new File(Files.createTempDirectory("dl").toFile(), "k.p12");
            char[] pw = "secret12".toCharArray();
            new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-alias", "s",
                    "-keyalg", "RSA", "-dname", "CN=127.0.0.1", "-ext", "san=ip:127.0.0.1", "-validity", "2",
                    "-storetype", "PKCS12", "-keystore", ks.getPath(), "-storepass", "secret12")
                    .inheritIO().start().waitFor();
            // JDK providers are named explicitly for loading the key store and building the
            // factories.
            KeyStore store = KeyStore.getInstance("PKCS12", "SUN");
            try (FileInputStream in = new FileInputStream(ks)) {
                store.load(in, pw);
            }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
            kmf.init(store, pw);
            // The same store serves as trust store: the self-signed certificate is its own anchor,
            // so the client accepts this server's certificate.
            TrustManagerFactory tmf = TrustManagerFactory.getInstance("PKIX", "SunJSSE");
            tmf.init(store);
            SSLContext context = SSLContext.getInstance("TLS", "SunJSSE");
            // A null random source lets the context use its default.
            context.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);
            sTls = context;
        }
        return sTls;
    }

    @Before
    public void setUp() throws Exception {
        MemoryManager.getInstance().getCache().clear();
        // Storage permissions are granted up front; only the permission test denies them again.
        shadowOf(InsApplication.getInsApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Port 0 takes a free port; base below is built from the port actually bound.
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(tls()));
        server.createContext("/", ex -> {
            String path = ex.getRequestURI().getPath();
            // Every request is counted, redirects included, so three tries at /bad.jpg leave 3.
            hits.merge(path, 1, Integer::sum);
            // The body names its own path, e.g. /a.jpg gives "data:/a.jpg", so a saved file's
            // content shows which URL it came from.
            byte[] body = ("data:" + path).getBytes();
            if (path.startsWith("/s/")) { // a short link
                // A short link redirects with a relative Location: /s/x/v1 keeps "/x/v1" after
                // substring(2) and points to /photo/x/v1.
                ex.getResponseHeaders().add("Location", "/photo" + path.substring(2));
                // -1 declares that the response has no body.
                ex.sendResponseHeaders(302, -1);
            } else if (path.startsWith("/bad")) {
                ex.sendResponseHeaders(500, -1);
            } else {
                ex.sendResponseHeaders(200, body.length);
                try (OutputStream out = ex.getResponseBody()) {
                    out.write(body);
                }
            }
            ex.close();
        });
        server.start();
        // The previous default is kept for tearDown; the new one trusts the test certificate for
        // every HttpsURLConnection that uses the default factory.
        savedFactory = HttpsURLConnection.getDefaultSSLSocketFactory();
        HttpsURLConnection.setDefaultSSLSocketFactory(tls().getSocketFactory());
        base = "https://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void tearDown() {
        HttpsURLConnection.setDefaultSSLSocketFactory(savedFactory);
        server.stop(0);
    }

    private void start() {
        // setup runs the activity through create, start and resume and makes it visible.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        // Background threads work in real time: the main looper's clock follows it for up to 20 s.
        for (long end = System.nanoTime() + 20_000_000_000L; !done.getAsBoolean() && System.nanoTime() < end; ) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
        // Fails here if the condition was still false after 20 s.
        assertTrue(done.getAsBoolean());
    }

    private static void idle() throws InterruptedException {
        // 20 rounds of 25 ms: 500 ms of looper time and about as much real time.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(25));
            Thread.sleep(25);
        }
    }

    private <T extends Fragment> T page(Class<T> cls) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            // The first fragment of that class wins; none at all fails the test with the class
            // name.
            if (cls.isInstance(f)) return cls.cast(f);
        }
        throw new AssertionError(cls.getName());
    }

    /**
     * Fills the URL field and taps tv_paste, the tests' way of submitting that text.
     */
    private void paste(String text) {
        ((EditText) page(MainFragment.class).getView().findViewById(R.id.et_url)).setText(text);
        page(MainFragment.class).getView().findViewById(R.id.tv_paste).performClick();
    }

    private static void clip(String text) {
        ((ClipboardManager) InsApplication.getInsApplication().getSystemService(Context.CLIPBOARD_SERVICE))
                .setPrimaryClip(ClipData.newPlainText("", text));
    }

    private WebDialogFragment dialog() {
        // Null once the web dialog is dismissed, which later steps wait for.
        return (WebDialogFragment) activity.getSupportFragmentManager().findFragmentByTag("web_dialog");
    }

    /** Waits for the web dialog and hands the page back through its java_obj bridge. */
    private void feed(String html) throws InterruptedException {
        await(() -> dialog() != null && dialog().getDialog() != null);
        // The interface object is called directly, as the page's script would, so no page is
        // loaded or run.
        WebView web = dialog().getDialog().findViewById(R.id.web_view);
        ((WebDialogFragment.InJavaScriptLocalObj) shadowOf(web).getJavascriptInterface("java_obj")).getSource(html);
    }

    private List<DownloadRecord> records() {
        return InsApplication.getInsApplication().getDaoSession().getInsBeanDao().loadAll();
    }

    /**
     * The script data holds both the marked and the unmarked source; the author name carries its
     * id at the end of its scheme URL.
     */
    private String videoPage(String noMark, String marked) {
        return "<html><head><meta name=\"keywords\" content=\"Ann,kuaishou\"></head><body>"
                + "<video id=\"video-player\" poster=\"" + base + "/cover.jpg\" src=\"" + marked + "\" alt=\"hello #tag1 world\"></video>"
                + "<div class=\"auth-avatar\" style=\"background:url(" + base + "/av.jpg)\"></div>"
                + "<div class=\"auth-info-container\"><div class=\"auth-name\" data-scheme-url=\"kwai://profile/77\">Ann</div></div>"
                + "<script>window.pageData={\"video\":{\"src\":\"" + marked + "\",\"srcNoMark\":\"" + noMark + "\"}}</script>"
                + "</body></html>";
    }

    /** An image post in the older layout; sources are scheme-relative, as on the site. */
    private String imagePage(String... images) {
        StringBuilder page = new StringBuilder("<html><head><meta name=\"description\" content=\"pics #tag2\"></head><body>");
        for (String image : images) {
            page.append("<img class=\"object-fit-cover\" src=\"").append(base.substring(6)).append(image).append("\">");
        }
        // The user id is written as "ID: 88" text; the test expects just 88.
        return page.append("<div class=\"user\"><div class=\"info\"><div class=\"name\">Bob</div><div class=\"txt\">ID: 88</div></div></div>")
                .append("<div class=\"item comment open-or-download-app\" data-scheme-url=\"kwai://work\"></div></body></html>").toString();
    }

    private static String read(String path) throws Exception {
        // Uses the platform default charset; every body here is ASCII.
        return new String(Files.readAllBytes(new File(path).toPath()));
    }

    @Test
    public void downloadsVideoThenImagePost() throws Exception {
        start();
        // The link is surrounded by other words and is a short link, so the record's source should
        // be the redirect target.
        paste("look " + base + "/s/kuaishou.com/v1 share");
        feed(videoPage(base + "/nomark.mp4", base + "/mark.mp4"));
        await(() -> records().size() == 1);
        DownloadRecord video = records().get(0);
        assertEquals(base + "/photo/kuaishou.com/v1", video.getSourceUrl());
        // The test expects type 2 for the video and 1 for the image post below.
        assertEquals(2, video.getType());
        assertEquals("Ann", video.getUserName());
        assertEquals("77", video.getUserId());
        assertEquals("data:/nomark.mp4", read(video.getResource())); // the unwatermarked source only
        assertNull(hits.get("/mark.mp4"));

        // The second link is pasted only after the first dialog has closed.
        await(() -> dialog() == null);
        paste(base + "/s/kuaishou.com/p2");
        feed(imagePage("/a.jpg", "/b.jpg"));
        await(() -> records().size() == 2);
        DownloadRecord images = records().get(1);
        assertEquals(1, images.getType());
        assertEquals("Bob", images.getUserName());
        assertEquals("88", images.getUserId());
        // Several files of one record are joined with the literal separator BreakChar.
        String[] paths = images.getResource().split("BreakChar");
        assertEquals(2, paths.length);
        assertEquals("data:/a.jpg", read(paths[0]));
        assertEquals("data:/b.jpg", read(paths[1]));
        assertTrue(ShadowToast.showedToast(activity.getString(R.string.tip_download_success)));
        assertEquals(android.view.View.VISIBLE, page(FrequentVisit.class).getView() // the post's preview card
                .findViewById(R.id.layout_small_view).getVisibility());

        // The history list fills asynchronously; once it holds both records, the newer image post
        // comes first.
        await(() -> ((BaseQuickAdapter<?, ?>) ((RecyclerView) page(MultiFragment.class).getView()
                .findViewById(R.id.recycler_view)).getAdapter()).getData().size() == 2);
        List<?> shown = ((BaseQuickAdapter<?, ?>) ((RecyclerView) page(MultiFragment.class).getView()
                .findViewById(R.id.recycler_view)).getAdapter()).getData();
        assertEquals(images.getRecordId(), ((DownloadRecord) shown.get(0)).getRecordId());

        // The files land under DCIM; the test plays the media scanner that indexes DCIM on a device.
        File dcim = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        List<String> saved = new ArrayList<>(Arrays.asList(paths));
        saved.add(video.getResource());
        // SavedPostsTest.Media is registered under the media store authority, and each file found
        // under DCIM is inserted as video if it ends in .mp4, otherwise as image.
        Robolectric.setupContentProvider(SavedPostsTest.Media.class, MediaStore.AUTHORITY);
        try (Stream<Path> files = Files.walk(dcim.toPath())) {
            files.filter(Files::isRegularFile).forEach(f -> SavedPostsTest.media(f.toString().endsWith(".mp4")
                    ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI : MediaStore.Images.Media.EXTERNAL_CONTENT_URI, f.toString(), 1));
        }
        controller.pause().stop().destroy(); // the gallery reads the media store when it opens
        start();
        idle();
        RecyclerView gallery = SavedPostsTest.lay(page(ImageFragment.class).getView().findViewById(R.id.recycler_view));
        // Two images plus one video give three gallery items.
        assertEquals(3, gallery.getAdapter().getItemCount());
        // Opening an item stores every gallery path under key_intent_urls; the paths are compared
        // as sets, so their order is not checked.
        gallery.findViewHolderForAdapterPosition(0).itemView.performClick();
        String[] listed = (String[]) MemoryManager.getInstance().getStore().get("key_intent_urls");
        assertEquals(new HashSet<>(saved), new HashSet<>(Arrays.asList(listed)));
        for (String path : saved) {
            assertTrue(path, path.startsWith(dcim.getPath() + "/"));
        }
    }

    @Test
    public void failingMediaIsTriedThreeTimesThenKeptAsItsUrl() throws Exception {
        start();
        paste(base + "/s/kuaishou.com/p3");
        // A load error reloads the page once; a lasting error is not reloaded again and again.
        await(() -> dialog() != null && dialog().getDialog() != null);
        WebViewClient client = shadowOf((WebView) dialog().getDialog().findViewById(R.id.web_view)).getWebViewClient();
        WebView first = new WebView(activity);
        WebView again = new WebView(activity);
        // Separate views are passed so the reload shows up on the first view alone; the client's
        // own state, not the view, decides that the second error is not reloaded.
        client.onReceivedError(first, WebViewClient.ERROR_CONNECT, "offline", base);
        client.onReceivedError(again, WebViewClient.ERROR_CONNECT, "offline", base);
        assertNotNull(shadowOf(first).getLastLoadedUrl());
        assertNull(shadowOf(again).getLastLoadedUrl());
        feed(imagePage("/a.jpg", "/bad.jpg"));
        await(() -> records().size() == 1);
        String[] paths = records().get(0).getResource().split("BreakChar");
        assertEquals("data:/a.jpg", read(paths[0]));
        // The failing image is kept as its URL, with the https scheme added to the scheme-relative
        // source.
        assertEquals(base + "/bad.jpg", paths[1]);
        // Three requests in all: the first try and two more, each answered with 500.
        assertEquals(3, (int) hits.get("/bad.jpg"));
        assertTrue(ShadowToast.showedToast(activity.getString(R.string.tip_download_fail)));
    }

    private String storedQueue() {
        // The queue is saved as a JSON list under download_task; "" means it was never written.
        return MemoryManager.getInstance().getStore().get("download_task", "");
    }

    @Test
    public void queueTakesALinkOnceAndIsRestoredAfterRestart() throws Exception {
        start();
        String first = base + "/s/kuaishou.com/q1";
        String second = base + "/s/kuaishou.com/q2";
        paste(first);
        // While the first link is being processed, copying it again to the clipboard must not
        // queue it a second time, so the list still holds it once.
        await(() -> dialog() != null);
        clip("see " + first); // the clipboard is read on resume
        controller.pause().resume();
        idle();
        assertEquals(GsonHolder.getGson().toJson(Arrays.asList(first)), storedQueue());
        assertTrue(ShadowToast.showedToast(activity.getString(R.string.tip_link_add_download_queue)));
        clip(second);
        controller.pause().resume();
        idle();
        // The clipboard is emptied once its link has been taken into the queue.
        assertEquals("", common.app.downloader.util.ClipboardUtils.getText());
        assertEquals(GsonHolder.getGson().toJson(Arrays.asList(first, second)), storedQueue());

        controller.pause().stop(); // the process ends with the task unfinished
        start();
        await(() -> dialog() != null); // the unfinished head starts again
        // The field shows the redirect target of the first link; replacing https by http makes the
        // comparison independent of the scheme.
        assertEquals("http://127.0.0.1:" + server.getAddress().getPort() + "/photo/kuaishou.com/q1",
                ((EditText) page(MainFragment.class).getView().findViewById(R.id.et_url)).getText().toString()
                        .replace("https", "http"));
        // The toast counts the two links still in the queue.
        assertTrue(ShadowToast.showedToast(activity.getString(R.string.tip_download_task_left, 2)));
    }

    @Test
    public void emptyUnsupportedAndSavedLinksStartNoDownload() throws Exception {
        // A record already stored with the redirect target of the d1 link, so that link counts as
        // downloaded.
        DownloadRecord saved = new DownloadRecord();
        saved.setSourceUrl(base + "/photo/kuaishou.com/d1");
        saved.setUserName("Cy");
        saved.setType(4);
        InsApplication.getInsApplication().getDaoSession().getInsBeanDao().insert(saved);
        start();
        // Each rejected input shows its own toast without writing the queue, which stays ""
        // throughout.
        paste("");
        idle();
        assertTrue(ShadowToast.showedToast(activity.getString(R.string.tip_empty_link)));
        paste("https://www.instagram.com/p/1");
        idle();
        assertTrue(ShadowToast.showedToast(activity.getString(R.string.tip_link_not_supported)));
        paste("https://www.kwai.com/v/1");
        idle();
        assertTrue(ShadowToast.showedToast("Download GooglePlay First!")); // goAppDetail without Play Store
        assertEquals("", storedQueue());

        paste(base + "/s/kuaishou.com/d1");
        // The short link is resolved and matched against the saved record, so no web dialog opens
        // and no record is added, while the queue is written and left empty.
        await(() -> ShadowToast.showedToast(activity.getString(R.string.tip_download_yet)));
        assertNull(dialog());
        assertEquals(1, records().size());
        assertEquals("[]", storedQueue());
    }

    @Test
    public void urlCheckerRoutesKuaishouLinksToExecuteNext() {
        List<String> calls = new ArrayList<>();
        // Logs the callbacks in call order, with executeNext logging the URL it receives.
        UrlChecker.CheckListener listener = new UrlChecker.CheckListener() {
            public void beforeCheck() {
                calls.add("before");
            }

            public void afterCheck() {
                calls.add("after");
            }

            public void executeNext(String url) {
                calls.add(url);
            }
        };
        clip("see https://v.kuaishou.com/k1 now");
        // An empty argument falls back to the clipboard link, extracted from its surrounding text;
        // the three calls together log exactly the entries below, and only the first returns
        // false.
        assertFalse(new UrlChecker().checkAndRoute("", listener));
        assertTrue(new UrlChecker().checkAndRoute("", listener)); // the clipboard link is used once
        assertTrue(new UrlChecker().checkAndRoute("https://www.instagram.com/p/1", listener));
        assertEquals(Arrays.asList("before", "https://v.kuaishou.com/k1", "before", "after"), calls);
    }

    /**
     * Sets what shouldShowRequestPermissionRationale reports for each permission, which decides
     * between the plain-denial and the denied-for-good paths below.
     */
    private void rationale(String[] permissions, boolean show) {
        for (String permission : permissions) {
            shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(permission, show);
        }
    }

    @Test
    public void storagePermissionIsAskedAndADenialEndsTheTask() throws Exception {
        String[] storage = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        shadowOf(InsApplication.getInsApplication()).denyPermissions(storage);
        start();
        paste(base + "/s/kuaishou.com/g1");
        idle();
        // With storage denied, no web dialog opens; both permissions are requested instead, in
        // this order.
        assertNull(dialog());
        assertEquals(Arrays.asList(storage), Arrays.asList(shadowOf(activity).getLastRequestedPermission().requestedPermissions));
        clip(base + "/s/kuaishou.com/g2"); // a second link waits in the queue
        controller.pause().resume();
        idle();
        // A plain denial ends the task, and the next link asks again, with the rationale.
        rationale(storage, true);
        // The result is delivered straight to MainFragment; -1 in each slot is
        // PackageManager.PERMISSION_DENIED.
        page(MainFragment.class).onRequestPermissionsResult(1001, storage, new int[]{-1, -1});
        idle();
        assertTrue(ShadowToast.showedToast(activity.getString(R.string.tip_download_fail)));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // Denied for good: turning down the settings prompt ends that task too.
        rationale(storage, false);
        page(MainFragment.class).onRequestPermissionsResult(1001, storage, new int[]{-1, -1});
        idle();
        ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("confirm_dialog"))
                .getDialog().findViewById(R.id.tv_dialog_cancel).performClick();
        idle();
        // Both tasks ended, so the saved queue is an empty JSON list.
        assertEquals("[]", storedQueue());
    }
}
