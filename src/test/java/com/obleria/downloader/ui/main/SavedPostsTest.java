/*
 * Robolectric tests that drive four screens against records inserted through the app's DAO and
 * small files written into the app's files directory: the saved-posts list, the detail pager, the
 * frequent-accounts list and the local gallery. Static helpers build records and files, host
 * fragments, press the shared "confirm_dialog", force RecyclerView layout and pump the main
 * looper. setUp clears FileProvider's static path cache and the MemoryManager cache so nothing
 * leaks between tests, then builds a resumed AppCompatActivity that every list test hosts its
 * fragment in. Work that finishes on background threads is awaited with settle, which polls a
 * condition while advancing the looper. The nested Media provider is registered under the
 * MediaStore authority so the gallery can query rows by media kind.
 */
package com.obleria.downloader.ui.main;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;
import app.platform.SocialPlatform;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.kstake.downloader.R;
import com.obleria.downloader.InsApplication;
import com.obleria.downloader.bean.InsBeanDao;
import com.sun.net.httpserver.HttpServer;
import com.syrovio.framework.view.activity.image.ImageAllActivity;
import com.syrovio.framework.view.activity.image.ImageViewActivity;
import common.base.core.manager.MemoryManager;
import com.obleria.downloader.bean.DownloadRecord;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import javax.imageio.ImageIO;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/** The saved-posts list (MultiFragment) on records saved through the app's DAO. */
@RunWith(RobolectricTestRunner.class)
public class SavedPostsTest {

    static final String P = "https://www.instagram.com/p/";

    /**
     * Runs the tasks already due on the main looper without moving its clock, so posted work runs
     * but delayed work stays pending; the tests that need delayed work call idleFor instead.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static InsApplication app() {
        return InsApplication.getInsApplication();
    }

    static InsBeanDao dao() {
        return app().getDaoSession().getInsBeanDao();
    }

    /**
     * Every record is an Instagram record with userId set to user + "_id", the status argument as
     * its type, and paths as the resource; tests join several paths with "BreakChar" or pass null
     * or plain text. The content is wrapped in <b> tags and the label has a trailing space, and
     * the assertions expect "text of x" and "#tag", so the screens show both without markup or
     * padding. Tests compare getRecordId of the returned record with what the list shows.
     */
    public static DownloadRecord save(String user, int status, String paths, String url) {
        DownloadRecord r = new DownloadRecord();
        r.setUserName(user);
        r.setUserId(user + "_id");
        r.setPlatformCode(SocialPlatform.INSTAGRAM.getPlatformId());
        r.setType(status);
        r.setResource(paths);
        r.setSourceUrl(P + url + "/");
        r.setContent("<b>text of " + user + "</b>");
        r.setLabel("#tag ");
        dao().insert(r);
        return r;
    }

    /**
     * Creates or overwrites the named file with three bytes and returns its path; only the file's
     * existence matters to the screens under test, except where a test compares downloaded bytes.
     */
    public static String file(String name) throws Exception {
        File f = new File(app().getFilesDir(), name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(new byte[]{1, 2, 3});
        }
        return f.getPath();
    }

    /**
     * Runs at most 100 rounds and stops early once the condition holds. Each round sleeps 20 ms of
     * real time so background threads can progress, then moves the looper clock 50 ms so their
     * posted and delayed results run. The worst case is about 2 s of wall time and 5 s of looper
     * time. The final idle runs whatever the last round posted.
     */
    public static void settle(BooleanSupplier done) throws Exception {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        idle();
    }

    /**
     * commitNow attaches the fragment synchronously, so its view exists on return. Hosting again
     * adds another fragment to the same container, and a newly hosted list reads the DAO as it is
     * at that moment.
     */
    static <T extends Fragment> T host(FragmentActivity a, T f) {
        a.getSupportFragmentManager().beginTransaction().add(android.R.id.content, f).commitNow();
        idle();
        return f;
    }

    /**
     * The leading idle lets a dialog that was shown through a posted transaction get attached
     * before it is looked up by tag. Text is typed into the input field only when non-null. If no
     * dialog is showing, the cast target is null and the test fails there.
     */
    static void confirm(FragmentActivity a, String text) {
        idle();
        DialogFragment d = (DialogFragment) a.getSupportFragmentManager().findFragmentByTag("confirm_dialog");
        if (text != null) {
            ((TextView) d.requireView().findViewById(R.id.et_dialog_input)).setText(text);
        }
        d.requireView().findViewById(R.id.tv_dialog_confirm).performClick();
        idle();
    }

    /**
     * The width spec is EXACTLY at the screen width, while the height spec 0 means UNSPECIFIED.
     * Layout then gives the list 4000 px of height so rows get view holders; without this pass
     * findViewHolderForAdapterPosition returns null under Robolectric.
     */
    public static RecyclerView lay(RecyclerView rv) {
        int width = rv.getResources().getDisplayMetrics().widthPixels;
        rv.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY), 0);
        rv.layout(0, 0, width, 4000);
        return rv;
    }

    /**
     * An id of 0 means v itself is the TextView to read.
     */
    static String text(View v, int id) {
        return ((TextView) (id == 0 ? v : v.findViewById(id))).getText().toString();
    }

    /**
     * Returns the list the detail viewer reads from the shared in-memory cache under
     * EXTRA_DATA_LIST; the record list travels there, not in the intent.
     */
    static List<?> cached() {
        return (List<?>) MemoryManager.getInstance().getCache().get(DetailActivity.EXTRA_DATA_LIST);
    }

    /**
     * Each call pops one started-activity intent from the application's queue, and returns null
     * when nothing was started since the last call.
     */
    static Intent next() {
        return shadowOf(app()).getNextStartedActivity();
    }

    /**
     * Reads the first item of the primary clip; the call fails if nothing was copied.
     */
    static String clip() {
        ClipboardManager m = (ClipboardManager) app().getSystemService(Context.CLIPBOARD_SERVICE);
        return m.getPrimaryClip().getItemAt(0).getText().toString();
    }

    private AppCompatActivity mActivity;
    private MultiFragment mFragment;

    @Before
    public void setUp() throws Exception {
        // sCache is a private static field, so it is reached through reflection and read with a
        // null receiver.
        Field paths = FileProvider.class.getDeclaredField("sCache");
        paths.setAccessible(true); // FileProvider keeps the first test's folders
        ((Map<?, ?>) paths.get(null)).clear();
        // The detail list cached by a previous test would otherwise still be visible here, and the
        // process-death test depends on the cache being empty.
        MemoryManager.getInstance().getCache().clear();
        // setup runs create, start and resume, so hosted fragments reach the resumed state.
        mActivity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
    }

    /**
     * Lays the list out again on every call so the holder for position exists after the data has
     * changed.
     */
    private View row(int position, int id) {
        RecyclerView rv = lay(mFragment.getView().findViewById(R.id.recycler_view));
        return rv.findViewHolderForAdapterPosition(position).itemView.findViewById(id);
    }

    /** A row action, checked to be laid out at its full width within the row's scroll range. */
    private View action(int id) {
        TextView v = (TextView) row(0, id);
        // Needed width is the text measured with the view's own paint plus left and right padding.
        // The view must be at least that wide, and its right edge must stay inside its parent's
        // width. Under NATIVE graphics mode these widths come from real fonts.
        float own = v.getPaint().measureText(v.getText().toString()) + v.getPaddingLeft() + v.getPaddingRight();
        assertTrue(v.getText() + " squeezed", v.getWidth() >= own && v.getRight() <= ((View) v.getParent()).getWidth());
        return v;
    }

    /**
     * This is the adapter's live backing list, so changing an element changes what that row uses
     * when it is clicked.
     */
    private List<DownloadRecord> shown() {
        return mFragment.getMultiAdapter().getData();
    }

    /**
     * Covers the empty view, the default order by newest save, name sorting with per-user headers,
     * insertion of a new record and narrowing to one post.
     */
    @Test
    public void listSortsGroupsAndShowsEmptyView() throws Exception {
        mFragment = host(mActivity, MultiFragment.getInstance(true, false));
        // No records exist yet, so the empty text must show.
        assertEquals(View.VISIBLE, mFragment.getView().findViewById(R.id.tv_empty).getVisibility());

        DownloadRecord b1 = save("bob", 1, file("b1.jpg"), "b1");
        save("amy", 2, file("a1.mp4"), "a1");
        DownloadRecord b2 = save("bob", 1, file("b2.jpg"), "b2");
        mFragment = host(mActivity, MultiFragment.getInstance(true, false));
        assertEquals(View.GONE, mFragment.getView().findViewById(R.id.tv_empty).getVisibility());
        // b2 was saved last, so the default order puts it first.
        assertEquals(b2.getRecordId(), shown().get(0).getRecordId());

        // The sort flag is read when a list is created, so a new instance is hosted after setting
        // it.
        MemoryManager.getInstance().getStore().put("sort_by_user_name", true);
        mFragment = host(mActivity, MultiFragment.getInstance(true, false));
        assertEquals("amy", shown().get(0).getUserName());
        // Rows 1 and 2 are both bob's: only the first of a run of the same user shows the header.
        assertEquals(View.VISIBLE, row(1, R.id.ll_header).getVisibility());
        assertEquals(View.GONE, row(2, R.id.ll_header).getVisibility());
        assertEquals("text of bob", text(row(1, R.id.tv_content), 0));

        DownloadRecord added = save("cat", 1, file("c.jpg"), "c");
        mFragment.addData(added);
        // addData puts cat first even though name order would place it after bob.
        assertEquals("cat", shown().get(0).getUserName());

        // showPost narrows the list to the single given record.
        mFragment.showPost(b1);
        assertEquals(1, shown().size());
        assertEquals(b1.getSourceUrl(), shown().get(0).getSourceUrl());
    }

    /**
     * 360 dp at xhdpi gives a 720 px wide screen, so action() checks that the row's buttons fit a
     * phone-sized row.
     */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // real text widths
    public void rowActionsDeleteRenameDetailCopyShareRepostOriginAvatar() throws Exception {
        String kept = file("keep.jpg");
        save("dan", 1, kept, "d");
        String gone = file("gone.jpg");
        save("eve", 1, gone, "e");
        mFragment = host(mActivity, MultiFragment.getInstance(true, false));

        // Row 0 is eve's record because it was saved last; deleting it removes both the file and
        // the DAO row.
        action(R.id.iv_delete).performClick();
        confirm(mActivity, null);
        assertFalse(new File(gone).exists());
        assertEquals(1, dao().count());
        assertEquals("dan", shown().get(0).getUserName());

        // theme_delete is set before rename; the final delete in this test then leaves the renamed
        // file on disk.
        MemoryManager.getInstance().getPreferences().put("theme_delete", true);
        action(R.id.iv_rename).performClick();
        confirm(mActivity, "new.jpg");
        // The new name is applied in the same folder as the original file, and the DAO resource is
        // updated to that path.
        String renamed = new File(new File(kept).getParent(), "new.jpg").getPath();
        assertTrue(new File(renamed).exists());
        assertEquals(renamed, dao().loadAll().get(0).getResource());
        // get(0) is the first broadcast sent during this test, here the media scan request for the
        // renamed file.
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, shadowOf(app()).getBroadcastIntents().get(0).getAction());

        action(R.id.iv_detail).performClick();
        idle();
        assertNotNull(mActivity.getSupportFragmentManager().findFragmentByTag("confirm_dialog"));

        // The copy joins content and trimmed label with a newline.
        action(R.id.iv_copy).performClick();
        assertEquals("text of dan\n#tag", clip());

        action(R.id.iv_share).performClick();
        // The share action starts a chooser, so the ACTION_SEND intent is read from its
        // EXTRA_INTENT.
        Intent share = next().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertNotNull(share.getParcelableExtra(Intent.EXTRA_STREAM));

        action(R.id.iv_repost).performClick();
        Intent repost = next();
        assertEquals(SocialPlatform.INSTAGRAM.getShareActivity(), repost.getComponent().getClassName());
        assertNotNull(repost.getParcelableExtra(Intent.EXTRA_STREAM));

        action(R.id.iv_origin).performClick();
        Intent origin = next();
        assertEquals(P + "d/", origin.getDataString());
        assertEquals(SocialPlatform.INSTAGRAM.getPackageName(), origin.getComponent().getPackageName());

        // The avatar opens the poster's profile through a VIEW intent built from the user name.
        row(0, R.id.iv_avatar).performClick();
        Intent profile = next();
        assertEquals(Intent.ACTION_VIEW, profile.getAction());
        assertEquals("http://instagram.com/_u/dan", profile.getDataString());

        // Deleting the last record brings the empty view back and empties the DAO.
        action(R.id.iv_delete).performClick();
        confirm(mActivity, null);
        assertTrue(new File(renamed).exists());
        assertEquals(0, dao().count());
        assertEquals(View.VISIBLE, mFragment.getView().findViewById(R.id.tv_empty).getVisibility());
    }

    @Test
    public void shareWithoutFileSendsPageUrlAndPhotoOpensDetailAtIndex() throws Exception {
        // fay's record has type 3 and no file, so sharing it can only send the post's page URL as
        // text.
        save("fay", 3, null, "f0");
        save("gus", 1, file("g1.jpg") + "BreakChar" + file("g2.jpg"), "g1");
        save("gus", 1, file("g3.jpg"), "g2");
        mFragment = host(mActivity, MultiFragment.getInstance(true, false));
        // A one-element array lets the lambda write the flag.
        boolean[] purchase = new boolean[1];
        mFragment.setMediaMultiActionListener(() -> purchase[0] = true);

        // Newest first gives gus g2, gus g1, then fay at row 2.
        row(2, R.id.iv_share).performClick();
        Intent share = next().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(P + "f0/", share.getStringExtra(Intent.EXTRA_TEXT));

        // The avatar of a post whose platform app is missing offers that app from the market.
        shadowOf(app()).checkActivities(true);
        // The change reaches the row because shown() is the adapter's live list.
        shown().get(2).setPlatformCode(SocialPlatform.KUAISHOU.getPlatformId());
        row(2, R.id.iv_avatar).performClick();
        idle();
        DialogFragment market = (DialogFragment) mActivity.getSupportFragmentManager().findFragmentByTag("confirm_dialog");
        assertEquals(app().getString(R.string.text_confirm_go_market, SocialPlatform.KUAISHOU.getDisplayName()),
                text(market.requireView(), R.id.tv_dialog_message));
        market.dismissAllowingStateLoss();
        shadowOf(app()).checkActivities(false);

        // Row 0 is gus's latest record. Opening the viewer completes asynchronously, so settle
        // polls for the started intent.
        row(0, R.id.iv_image).performClick();
        Intent[] detail = new Intent[1];
        settle(() -> (detail[0] = next()) != null);
        assertEquals(DetailActivity.class.getName(), detail[0].getComponent().getClassName());
        // The viewer gets index 2 and a cached list of two records, not all three saved ones.
        assertEquals(2, detail[0].getIntExtra(DetailActivity.EXTRA_DATA_INDEX, -1));
        assertEquals(2, cached().size());

        // receiveResult delivers the viewer's result to the hosting activity; the purchase flag in
        // it must reach the listener set above.
        shadowOf(mActivity).receiveResult(detail[0], Activity.RESULT_OK, new Intent().putExtra(DetailActivity.INTENT_ACTION_PURCHASE, true));
        assertTrue(purchase[0]);
    }

    /**
     * Kept so a test can recreate, pause or resume the viewer it opened.
     */
    private ActivityController<DetailActivity> mDetail;

    /**
     * Puts a mutable copy of the records into the cache before the activity starts, because the
     * viewer reads its list from there; the index extra picks the first page shown.
     */
    private DetailActivity openDetail(int index, DownloadRecord... records) {
        MemoryManager.getInstance().getCache().put(DetailActivity.EXTRA_DATA_LIST, new ArrayList<>(Arrays.asList(records)));
        Intent intent = new Intent(app(), DetailActivity.class).putExtra(DetailActivity.EXTRA_DATA_INDEX, index);
        mDetail = Robolectric.buildActivity(DetailActivity.class, intent).setup();
        DetailActivity a = mDetail.get();
        idle();
        return a;
    }

    /**
     * Selecting the page first makes the pager create its fragment, then the fragment for i is
     * taken from the adapter.
     */
    private static MediaFragment page(DetailActivity a, int i) {
        ViewPager pager = a.findViewById(R.id.pager);
        pager.setCurrentItem(i);
        idle();
        return ((DetailActivity.ImagePagerAdapter) pager.getAdapter()).getItem(i);
    }

    @Test
    public void detailPagesAdsButtonsAndPurchase() throws Exception {
        // With ad_display_success set, the pager reports four pages for two media files plus one
        // text record; page 3 is the extra page.
        MemoryManager.getInstance().getSettings().put("ad_display_success", true);
        DownloadRecord post = save("hal", 1, file("h1.jpg") + "BreakChar" + file("h2.mp4"), "h");
        DownloadRecord text = save("hal", 4, "<b>plain words</b>", "t");
        DetailActivity a = openDetail(0, post, text);
        ViewPager pager = a.findViewById(R.id.pager);
        assertEquals(4, pager.getAdapter().getCount());

        // These buttons act on the record of the page shown, page 0 of hal's post.
        a.findViewById(R.id.iv_copy).performClick();
        assertEquals("text of hal\n#tag", clip());
        a.findViewById(R.id.iv_share).performClick();
        assertNotNull(((Intent) next().getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM));
        a.findViewById(R.id.iv_origin).performClick();
        assertEquals(P + "h/", next().getDataString());
        a.findViewById(R.id.iv_repost).performClick();
        assertEquals(SocialPlatform.INSTAGRAM.getShareActivity(), next().getComponent().getClassName());
        a.findViewById(R.id.iv_info).performClick();
        idle();
        assertNotNull(a.getSupportFragmentManager().findFragmentByTag("confirm_dialog"));
        ((DialogFragment) a.getSupportFragmentManager().findFragmentByTag("confirm_dialog")).dismissAllowingStateLoss();

        // Page 1 is h2.mp4, so the video view shows.
        assertEquals(View.VISIBLE, page(a, 1).getView().findViewById(R.id.video_view).getVisibility());
        // Page 2 is the text record, shown without its markup.
        assertEquals("plain words", ((TextView) page(a, 2).getView().findViewById(R.id.tv_content)).getText().toString());
        page(a, 3);
        // On page 3 share is hidden, and the title opens a confirm dialog whose confirmation
        // finishes the viewer.
        assertEquals(View.GONE, a.findViewById(R.id.iv_share).getVisibility());
        a.findViewById(R.id.tv_title).performClick();
        confirm(a, null);
        assertTrue(a.isFinishing());
        assertTrue(shadowOf(a).getResultIntent().getBooleanExtra(DetailActivity.INTENT_ACTION_PURCHASE, false));
        // The result marks a purchase and, with the default true, proves INTENT_PAGE_AD was put as
        // false.
        assertFalse(shadowOf(a).getResultIntent().getBooleanExtra(DetailActivity.INTENT_PAGE_AD, true));

        // The detail fragment can also be hosted alone with plain text and another platform's id.
        InsDetailFragment note = host(mActivity, InsDetailFragment.newInstance("plain note", SocialPlatform.KUAISHOU.getPlatformId()));
        assertEquals("plain note", text(note.requireView(), R.id.tv_content));
    }

    @Test
    public void recreatedDetailDownloadsOnItsShownPageAndClosesWithoutItsList() throws Exception {
        DownloadRecord post = save("max", 1, file("m1.jpg") + "BreakChar" + file("m2.jpg"), "m");
        // Opens on page 1, then recreate rebuilds the activity from its saved state.
        openDetail(1, post);
        DetailActivity a = mDetail.recreate().get();
        idle();
        ViewPager pager = a.findViewById(R.id.pager);
        // The adapter must hand back the fragment the FragmentManager restored, since the
        // assertion requires it to be added.
        MediaFragment shown = ((DetailActivity.ImagePagerAdapter) pager.getAdapter()).getItem(pager.getCurrentItem());
        assertTrue(shown.isAdded());
        // Download acts on the page shown, whose progress bar appears.
        a.findViewById(R.id.iv_download).performClick();
        assertEquals(View.VISIBLE, shown.requireView().findViewById(R.id.progress_bar).getVisibility());

        // After the process was ended the list is gone from memory: the viewer closes.
        MemoryManager.getInstance().getCache().clear();
        Intent intent = new Intent(app(), DetailActivity.class).putExtra(DetailActivity.EXTRA_DATA_INDEX, 1);
        // A non-null saved state takes the restore path; with the cache empty the viewer has no
        // list and finishes during create.
        assertTrue(Robolectric.buildActivity(DetailActivity.class, intent).create(new Bundle()).get().isFinishing());
    }

    @Test
    public void missingFileIsDownloadedAgainAndClipboardClosesViewer() throws Exception {
        // Port 0 lets the system choose a free port; the handler answers every path with the same
        // JPEG.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        ByteArrayOutputStream tall = new ByteArrayOutputStream();
        // A 20 by 400 image is tall enough for the page to use the tiled image view.
        ImageIO.write(new BufferedImage(20, 400, BufferedImage.TYPE_INT_RGB), "jpg", tall);
        server.createContext("/", ex -> {
            byte[] body = tall.toByteArray();
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        server.start();
        try {
            String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/m/pic.jpg";
            DownloadRecord first = save("ivy", 1, file("i1.jpg"), "i1");
            // first contributes page 0 and second contributes pages 1 and 2, so index 2 opens
            // straight on the remote item.
            DownloadRecord second = save("ivy", 1, file("i2.jpg") + "BreakChar" + url, "i2");
            DetailActivity a = openDetail(2, first, second);
            // Waits until the viewer has replaced the URL in the DAO resource with a local path,
            // keeping the first path and the separator layout.
            settle(() -> !dao().load(second.getRecordId()).getResource().contains("http"));
            String[] paths = dao().load(second.getRecordId()).getResource().split("BreakChar");
            assertEquals(2, paths.length);
            assertTrue(paths[0].endsWith("i2.jpg"));
            assertArrayEquals(tall.toByteArray(), Files.readAllBytes(new File(paths[1]).toPath()));
            // The downloaded file is what the page shows: a tall image goes to the tiled view.
            idle();
            // SubsamplingScaleImageView keeps its source in a private field, read here to see
            // which file the page loaded.
            Field source = SubsamplingScaleImageView.class.getDeclaredField("uri");
            source.setAccessible(true);
            assertEquals("file://" + paths[1], String.valueOf(source.get(page(a, 2).requireView().findViewById(R.id.iv_scale))));

            ((ClipboardManager) a.getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText("l", "see https://www.instagram.com/p/new/"));
            // Pausing and resuming makes the viewer check the clipboard; a new post link there
            // finishes it.
            mDetail.pause().resume();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2)); // the clipboard check is delayed
            assertTrue(a.isFinishing());
        } finally {
            // Stops the server even when an assertion fails, with no delay for open exchanges.
            server.stop(0);
        }
    }

    /**
     * jon has two saves and kim one; the list settles at seven entries, including demo accounts
     * such as demo_account_1 at position 2.
     */
    @Test
    public void frequentAccountsCountTapAndPreview() throws Exception {
        save("jon", 1, file("j1.jpg"), "j1");
        save("kim", 1, file("k1.jpg"), "k1");
        save("jon", 1, file("j2.jpg"), "j2");
        FrequentVisit f = host(mActivity, FrequentVisit.getInstance());
        RecyclerView rv = f.getView().findViewById(R.id.recycler_view);
        settle(() -> rv.getAdapter().getItemCount() == 7);
        lay(rv);
        View jon = rv.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("jon", text(jon, R.id.tv_visit_name));
        // The count shows how many records each user has.
        assertEquals("2", text(jon, R.id.tv_count));
        View demo = rv.findViewHolderForAdapterPosition(2).itemView;
        assertEquals("demo_account_1", text(demo, R.id.tv_visit_name));
        assertNotNull(((ImageView) demo.findViewById(R.id.iv_visit_avatar)).getDrawable());

        // The real-time sleep lets the background lookup finish before its posted result and
        // delayed dialog are run by idleFor.
        demo.performClick(); // no saved post: the query dialog must not stay up
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNull(next());
        assertFalse(ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());

        jon.performClick();
        Intent[] detail = new Intent[1];
        settle(() -> (detail[0] = next()) != null);
        assertEquals(DetailActivity.class.getName(), detail[0].getComponent().getClassName());
        // jon's click opens the viewer at index 0 with his two records.
        assertEquals(0, detail[0].getIntExtra(DetailActivity.EXTRA_DATA_INDEX, -1));
        assertEquals(2, cached().size());

        DownloadRecord lee = save("lee", 1, file("l1.jpg"), "l1");
        f.showPost(lee);
        // showPost adds one entry to the list and fills the small preview card.
        assertEquals(8, rv.getAdapter().getItemCount());
        View card = f.getView().findViewById(R.id.layout_small_view);
        assertEquals(View.VISIBLE, card.getVisibility());
        assertEquals("lee", text(card, R.id.tv_name));
        assertEquals("text of lee", text(card, R.id.tv_content));
        assertEquals("#tag", text(card, R.id.tv_tags));
        card.performClick();
        assertEquals(DetailActivity.class.getName(), next().getComponent().getClassName());
        // The card opens the viewer with the very same record instance first in the cache.
        assertSame(lee, cached().get(0));

        // Leaving while a query runs: its result and the delayed dialog are dropped.
        lay(rv).findViewHolderForAdapterPosition(0).itemView.performClick();
        Thread.sleep(300);
        mActivity.getSupportFragmentManager().beginTransaction().remove(f).commitNow();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNull(next());
        assertFalse(ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
    }

    /** The MediaStore under Robolectric: rows kept in SQLite, queried with the caller's filter. */
    public static class Media extends ContentProvider {
        private SQLiteDatabase mDb;

        public boolean onCreate() {
            // A null path creates an in-memory database that lasts as long as this provider.
            mDb = SQLiteDatabase.create(null);
            mDb.execSQL("create table m(_id integer primary key, _data text, date_added integer, kind text)");
            return true;
        }

        public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
            // The second path segment of the MediaStore URI, images or video, selects rows of that
            // kind, and the caller's selection is and-ed on when present.
            String kind = "kind='" + u.getPathSegments().get(1) + "'";
            return mDb.query("m", p, s == null ? kind : kind + " and " + s, a, null, null, o);
        }

        public Uri insert(Uri u, ContentValues v) {
            // Rows are tagged with the same segment that query filters on.
            v.put("kind", u.getPathSegments().get(1));
            return ContentUris.withAppendedId(u, mDb.insert("m", null, v));
        }

        /**
         * Type, delete and update are not used by the gallery under test; they return null or 0.
         */
        public String getType(Uri u) { return null; }

        public int delete(Uri u, String s, String[] a) { return 0; }

        public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    /**
     * Inserts a row with a file path and a DATE_ADDED value through the registered provider.
     */
    static void media(Uri uri, String path, long date) {
        ContentValues v = new ContentValues();
        v.put(MediaStore.MediaColumns.DATA, path);
        v.put(MediaStore.MediaColumns.DATE_ADDED, date);
        app().getContentResolver().insert(uri, v);
    }

    @Test
    public void localGalleryOpensViewerAndDropsDeletedItem() throws Exception {
        // Registers Media under the MediaStore authority so the gallery's queries reach it; the
        // storage permissions are granted for the same reason.
        Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
        shadowOf(app()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Uri images = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        media(images, "/sdcard/Ins/a.jpg", 1);
        media(images, "/sdcard/Ins/b.jpg", 2);
        media(images, "/sdcard/Other/c.jpg", 3);
        media(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "/sdcard/Ins/d.mp4", 4);
        // Only items under /sdcard/Ins are shown, so c.jpg in another folder is left out and three
        // items remain.
        Intent start = new Intent().putExtra(ImageFragment.KEY_PHOTO_DISPLAY_PATH, "/sdcard/Ins").putExtra(ImageFragment.KEY_MEDIA_DISPLAY_TYPE, new int[]{1, 2});
        FragmentActivity a = Robolectric.buildActivity(ImageAllActivity.class, start).setup().get();
        idle();
        RecyclerView rv = a.findViewById(R.id.recycler_view);
        lay(rv);
        assertEquals(3, rv.getAdapter().getItemCount());
        // Position 2 holds the video d.mp4, so its play icon shows.
        assertEquals(View.VISIBLE, rv.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.iv_play).getVisibility());

        rv.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent view = next();
        assertEquals(ImageViewActivity.class.getName(), view.getComponent().getClassName());
        assertEquals(1, view.getIntExtra("key_intent_position", -1));
        // The viewer gets its paths through the MemoryManager store, not the intent; position 1 is
        // a.jpg.
        String[] urls = (String[]) MemoryManager.getInstance().getStore().get("key_intent_urls");
        assertEquals("/sdcard/Ins/a.jpg", urls[1]);

        // A result with operate code 3 for position 1 makes the gallery drop that item, leaving
        // two rows.
        shadowOf(a).receiveResult(view, Activity.RESULT_OK, new Intent().putExtra("key_intent_operate", 3).putExtra("key_intent_position", 1));
        idle();
        lay(rv);
        assertEquals(2, rv.getChildCount());
        rv.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertEquals("/sdcard/Ins/d.mp4", ((String[]) MemoryManager.getInstance().getStore().get("key_intent_urls"))[1]);
        // After the drop, position 1 is the video, and the viewer is started with media type 2.
        assertEquals(2, next().getIntExtra(ImageViewActivity.MEDIA_TYPE, 0));
    }
}
