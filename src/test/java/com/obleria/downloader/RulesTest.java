package com.obleria.downloader;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;

import com.mt.downloader.utils.KuaishouParser;
import com.obleria.downloader.bean.InsBeanDao;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import common.base.core.manager.MemoryManager;
import core.framework.base.store.StorageConfig;
import com.obleria.downloader.bean.DownloadRecord;
import media.core.util.AddressInfo;
import media.core.util.MediaDownloader;
import media.core.util.ResponseParser;
import media.core.util.UrlUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rules the jobs rest on: store and cache, downloader, URL helpers, DAO, parsers. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    private static final byte[] BODY = new byte[100_000];
    private HttpServer server;
    private String base;

    @Before
    public void setUp() throws Exception {
        MemoryManager.getInstance().getCache().clear();
        Arrays.fill(BODY, (byte) 7);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            String p = ex.getRequestURI().getPath();
            if (p.equals("/go") || p.equals("/s/abc")) {
                ex.getResponseHeaders().add("Location", p.equals("/go") ? "/media.mp4" : "/post/1");
                ex.sendResponseHeaders(302, -1);
            } else if (p.equals("/media.mp4")) {
                ex.sendResponseHeaders(200, BODY.length);
                ex.getResponseBody().write(BODY);
            } else {
                ex.sendResponseHeaders(p.equals("/post/1") ? 200 : 404, -1);
            }
            ex.close();
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    @Test
    public void storePersistsTypedValuesAndCacheKeepsObjects() {
        Application app = RuntimeEnvironment.getApplication();
        MemoryManager.Store store = MemoryManager.getInstance().getStore();
        List<String> list = new ArrayList<>();
        store.put("t_bool", true);
        store.put("t_int", 7);
        store.put("t_long", 8L);
        store.put("t_float", 1.5f);
        store.put("t_str", "s");
        store.put("t_list", list);
        SharedPreferences prefs = app.getSharedPreferences(StorageConfig.PREF_NAME, Context.MODE_PRIVATE);
        assertTrue(prefs.getBoolean("t_bool", false));
        assertEquals(7, prefs.getInt("t_int", 0));
        assertEquals(8L, prefs.getLong("t_long", 0));
        assertEquals("s", prefs.getString("t_str", null));
        assertFalse(prefs.contains("t_list"));
        assertSame(list, store.get("t_list"));

        store.init(app, StorageConfig.PREF_NAME);
        assertTrue(store.get("t_bool", false));
        assertEquals(7, store.get("t_int", 0));
        assertEquals(8L, store.get("t_long", 0L));
        assertEquals(1.5f, store.get("t_float", 0f), 0f);
        assertEquals("s", store.get("t_str", "d"));
        assertEquals(3, store.get("t_str", 3));
        assertEquals("d", store.get("missing", "d"));
        store.put("t_str", null);
        assertFalse(prefs.contains("t_str"));

        MemoryManager.Cache cache = MemoryManager.getInstance().getCache();
        cache.put("k", list);
        assertTrue(cache.contains("k"));
        assertSame(list, cache.get("k"));
        cache.clear();
        assertFalse(cache.contains("k"));
    }

    @Test
    public void downloaderFollowsRedirectAndLeavesNoFileOn404() throws Exception {
        List<Integer> progress = new ArrayList<>();
        String url = base + "/go";
        Object[] ok = download(url, progress);
        String path = MediaDownloader.buildFilePath(url, 2, "mp4");
        assertEquals(Boolean.TRUE, ok[0]);
        assertEquals(path, ok[1]);
        assertTrue(path.startsWith(AddressInfo.getAddress()));
        assertArrayEquals(BODY, Files.readAllBytes(new File(path).toPath()));
        assertEquals(Integer.valueOf(100), progress.get(progress.size() - 1));

        Object[] failed = download(base + "/none.mp4", progress);
        assertEquals(Boolean.FALSE, failed[0]);
        assertFalse(new File((String) failed[1]).exists());
        assertFalse(new File(failed[1] + ".part").exists());
    }

    private Object[] download(String url, List<Integer> progress) throws InterruptedException {
        Object[] result = new Object[2];
        MediaDownloader.download(2, url, MediaDownloader.buildFilePath(url, 2, "mp4"),
                new AddressInfo.DownloadCallback() {
                    public void onDownloadProgress(int p) { progress.add(p); }
                    public void onDownloadStatus(boolean success, String path) { result[0] = success; result[1] = path; }
                    public void onFakeDownload() { }
                });
        for (int i = 0; i < 1000 && result[0] == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return result;
    }

    @Test
    public void urlHelpersFindAndResolveShareLinks() {
        assertEquals("https://v.kuaishou.com/aB3", UrlUtils.extractUrl("看看这个https://v.kuaishou.com/aB3 复制打开"));
        assertEquals("", UrlUtils.extractUrl("no link here"));
        assertTrue(UrlUtils.isShortUrl("https://v.kuaishou.com/aB3"));
        assertTrue(UrlUtils.isShortUrl("https://www.kuaishou.com/f/X5"));
        assertFalse(UrlUtils.isShortUrl("https://www.kuaishou.com/short-video/3x"));
        assertFalse(UrlUtils.isShortUrl("<html><a href=\"https://v.kuaishou.com/aB3\"></a></html>"));
        assertEquals(base + "/post/1", UrlUtils.parseUrl(base + "/s/abc"));
    }

    private static List<Object> fields(DownloadRecord r) {
        return Arrays.asList(r.getRecordId(), r.getPlatformCode(), r.getSourceUrl(), r.getUserId(), r.getUserName(),
                r.getUserAvatar(), r.getContent(), r.getLabel(), r.getType(), r.getCover(), r.getQuality(),
                r.getResource(), r.getProfileUrl(), r.getExtra(), r.getTimestamp(), r.getExtraJson());
    }

    private static DownloadRecord record() {
        return new DownloadRecord(null, 6, "https://www.kuaishou.com/short-video/1", "u1", "Ann", "http://a/av.jpg",
                "text", "#tag", 2, "http://a/c.jpg", 1, "http://a/v.mp4BreakChar/sd/v.mp4", "title", "1",
                1700000000000L, "kwai://u1");
    }

    @Test
    public void daoRoundTripsAllFieldsAndCloneCopies() {
        Application app = RuntimeEnvironment.getApplication();
        InsBeanDao dao = ((InsApplication) app).getDaoSession().getInsBeanDao();
        assertTrue(app.getDatabasePath("ins_download").exists());
        DownloadRecord r = record();
        long id = dao.insert(r);
        assertEquals(Long.valueOf(id), r.getRecordId());
        dao.detachAll();
        DownloadRecord loaded = dao.load(id);
        assertNotSame(r, loaded);
        assertEquals(fields(r), fields(loaded));
        List<DownloadRecord> byUrl = dao.queryRaw("where " + InsBeanDao.Properties.Url.columnName + "=?",
                r.getSourceUrl());
        assertEquals(fields(r), fields(byUrl.get(0)));
        loaded.setResource("/sd/v.mp4");
        loaded.setExtra("2");
        dao.update(loaded);
        dao.detachAll();
        assertEquals(fields(loaded), fields(dao.load(id)));

        DownloadRecord copy = loaded.clone();
        assertNotSame(loaded, copy);
        copy.setResource("other");
        copy.setType(4);
        assertEquals("/sd/v.mp4", loaded.getResource());
        assertEquals(2, loaded.getType());
    }

    @Test
    public void kuaishouParserReadsVideoAndImagePages() throws Exception {
        DownloadRecord video = KuaishouParser.parse("""
                <html><head><meta name="keywords" content="Alice,kuaishou"></head><body>
                <video id="video-player" poster="http://h/c.jpg" src="http://h/w.mp4" alt="hi #cat fun #dog"></video>
                <div class="auth-avatar" style="background:url(http://h/a.jpg)"></div>
                <div class="auth-info-container"><div class="auth-name" data-scheme-url="kwai://profile/u42">Al</div></div>
                <script>window.pageData={"video": {"src": "http://h/w.mp4", "srcNoMark": "http://h/n.mp4"}}</script>
                </body></html>""");
        assertEquals(Arrays.asList(6, 2, "http://h/n.mp4BreakCharhttp://h/w.mp4", "http://h/c.jpg", "Alice", "u42",
                "http://h/a.jpg", "hi  fun", "#cat #dog", "kwai://profile/u42"),
                Arrays.asList(video.getPlatformCode(), video.getType(), video.getResource(), video.getCover(),
                        video.getUserName(), video.getUserId(), video.getUserAvatar(), video.getContent(),
                        video.getLabel(), video.getExtraJson()));
        // Without a keywords tag, or without a comma in it, the author block names the user.
        for (String head : new String[]{"", "<meta name=\"keywords\" content=\"Alice\">"}) {
            DownloadRecord bare = KuaishouParser.parse("<html><head>" + head + "</head><body>"
                    + "<video id=\"video-player\" src=\"http://h/w.mp4\"></video><div class=\"item follow\"></div>"
                    + "<div class=\"auth-info-container\"><div class=\"auth-name\" data-scheme-url=\"kwai://u9\">Al</div></div></body></html>");
            assertEquals(Arrays.asList("Al", "u9"), Arrays.asList(bare.getUserName(), bare.getUserId()));
        }

        DownloadRecord images = KuaishouParser.parse("""
                <html><head><meta name="description" content="pics #sun"></head><body>
                <img class="object-fit-cover" src="//h/1.jpg"><img class="object-fit-cover" src="//h/2.jpg">
                <div class="play-poster-img" style="background-image:url(http://h/p.jpg)"></div>
                <div class="user"><div class="avatar" style="background:url(http://h/b.jpg)"></div>
                <div class="info"><div class="name">Bob</div><div class="txt">ID: b 7</div></div></div>
                <div class="item comment open-or-download-app" data-scheme-url="kwai://profile/b7"></div>
                </body></html>""");
        assertEquals(Arrays.asList(1, "https://h/1.jpgBreakCharhttps://h/2.jpg", "http://h/p.jpg", "Bob", "b7",
                "http://h/b.jpg", "pics", "#sun", "kwai://profile/b7"),
                Arrays.asList(images.getType(), images.getResource(), images.getCover(), images.getUserName(),
                        images.getUserId(), images.getUserAvatar(), images.getContent(), images.getLabel(),
                        images.getExtraJson()));
    }

    @Test
    public void snackParserReadsVideoObject() {
        DownloadRecord snack = ResponseParser.parseSnack("""
                <html><body><script type="application/ld+json">{"@type": "VideoObject",
                "contentUrl": "http://h/s.mp4", "thumbnailUrl": "http://h/s.jpg", "description": "dance #fun",
                "creator": {"name": "Sam", "url": "https://www.snackvideo.com/@sam7"}}</script></body></html>""");
        assertEquals(Arrays.asList(9, 2, "http://h/s.mp4", "http://h/s.jpg", "Sam", "sam7", "dance", "#fun"),
                Arrays.asList(snack.getPlatformCode(), snack.getType(), snack.getResource(),
                        snack.getCover(), snack.getUserName(), snack.getUserId(), snack.getContent(),
                        snack.getLabel()));
        assertEquals(4, ResponseParser.parseSnack("<html></html>").getType());
    }
}
