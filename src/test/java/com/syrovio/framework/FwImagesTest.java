/*
 * Robolectric tests that start the image screens through intents and the shared MemoryManager
 * store, then press their buttons and check pages, dialogs and result intents. Every test gets its
 * screen from start, which runs the full lifecycle and then drains the main looper. The store is a
 * process-wide singleton that all screens read and write, so clearStore empties its three keys
 * before each test. The final test also covers UpPhotoAdapter's cells and clicks and the top bar
 * of the two ShuyuVideoView constructors.
 */
package com.syrovio.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Looper;
import android.util.TypedValue;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.kstake.downloader.R;
import com.obleria.downloader.ui.main.ImageFragment;
import com.syrovio.framework.utils.upload.UpPhotoAdapter;
import com.syrovio.framework.view.activity.image.ImageAllActivity;
import com.syrovio.framework.view.activity.image.ImageClipActivity;
import com.syrovio.framework.view.activity.image.ImageDeleteActivity;
import com.syrovio.framework.view.activity.image.ImageViewActivity;
import com.syrovio.framework.view.widget.ShuyuVideoView;

import common.base.core.manager.MemoryManager;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import lib.common.app.data.image.bean.ImageItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** Framework image screens, the upload adapter and the video view. */
@RunWith(RobolectricTestRunner.class)
public class FwImagesTest {

    /**
     * Application context, used to point intents at each screen, to format expected strings and to
     * find the cache directory for the clip test.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void clearStore() {
        // The store outlives each test; without nulling these keys, urls or the image_chosen_list
        // written by one test would leak into the next.
        MemoryManager.Store store = MemoryManager.getInstance().getStore();
        for (String key : new String[]{"key_intent_urls", "image_list", "image_chosen_list"}) {
            store.put(key, null);
        }
    }

    /**
     * Sets the intent's component to cls and runs setup(), then idles the main looper so work the
     * screen posted (pager and fragment setup) has run before any assertion.
     */
    private <T extends Activity> T start(Class<T> cls, Intent intent) {
        T a = Robolectric.buildActivity(cls, intent.setClass(app, cls)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return a;
    }

    @Test
    public void deleteOneOfThree() {
        // Position 1 of three urls is the second page, so the one-based indicator reads "2/3".
        ImageDeleteActivity a = start(ImageDeleteActivity.class, new Intent()
                .putExtra("key_intent_urls", new String[]{"/p/a.jpg", "/p/b.jpg", "/p/c.jpg"})
                .putExtra("key_intent_position", 1));
        assertEquals("2/3", ((TextView) a.findViewById(R.id.indicator)).getText().toString());
        // Deleting removes the current page, b, which leaves two pages.
        a.findViewById(R.id.image_browse_delete_tv).performClick();
        assertEquals(2, a.mAdapter.getCount());
        // Back finishes the screen and returns the remaining urls in their original order.
        a.findViewById(R.id.image_browse_back_tv).performClick();
        assertTrue(a.isFinishing());
        assertEquals(Arrays.asList("/p/a.jpg", "/p/c.jpg"),
                shadowOf(a).getResultIntent().getStringArrayListExtra("image_list"));

        // A start outside the list shows and deletes the first image; recreation keeps deletions and page.
        ActivityController<ImageDeleteActivity> c = Robolectric.buildActivity(ImageDeleteActivity.class, new Intent(app, ImageDeleteActivity.class)
                .putExtra("key_intent_urls", new String[]{"/p/a.jpg", "/p/b.jpg", "/p/c.jpg"})
                .putExtra("key_intent_position", 7)).setup();
        // Position 7 lies outside the three urls, so the first image is shown and the delete
        // removes a; paging to index 1 afterwards means the recreated screen should show "2/2".
        c.get().findViewById(R.id.image_browse_delete_tv).performClick();
        ((ViewPager) c.get().findViewById(R.id.pager)).setCurrentItem(1);
        // recreate rebuilds the activity, so the asserts below show that the deletion and the page
        // survive recreation.
        a = c.recreate().get();
        assertEquals(2, a.mAdapter.getCount());
        assertEquals("2/2", ((TextView) a.findViewById(R.id.indicator)).getText().toString());
    }

    @Test
    public void viewModeDeleteReportsOperateAndPosition() {
        // In view mode the urls come from the store, not from an intent extra.
        MemoryManager.getInstance().getStore().put("key_intent_urls", new String[]{"/p/a.jpg", "/p/b.jpg"});
        ImageViewActivity a = start(ImageViewActivity.class, new Intent().putExtra("key_intent_position", 1));
        // Each page's fragment carries its position in its arguments, which is how the page-1
        // fragment is found among all hosted fragments.
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (f.requireArguments().getInt("key_intent_position") == 1) {
                f.requireView().findViewById(R.id.image_page_delete_iv).performClick();
            }
        }
        assertTrue(a.isFinishing());
        Intent result = shadowOf(a).getResultIntent();
        // Operate 3 together with position 1 tells the caller which image was deleted.
        assertEquals(3, result.getIntExtra("key_intent_operate", 0));
        assertEquals(1, result.getIntExtra("key_intent_position", -1));
    }

    @Test
    public void pickTwoWithinALimitOfOne() {
        // Three items with matching url and index, read by the pick screen from image_list.
        List<ImageItem> items = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            ImageItem item = new ImageItem();
            item.url = "/p/" + i + ".jpg";
            item.index = i;
            items.add(item);
        }
        MemoryManager.getInstance().getStore().put("image_list", items);
        // Action 1 opens pick mode; can_add and max_add of 1 allow a single selection.
        ImageViewActivity a = start(ImageViewActivity.class, new Intent().putExtra("key_intent_action", 1)
                .putExtra("can_add_image_size", 1).putExtra("max_add_image_size", 1));
        TextView num = a.findViewById(R.id.tv_img_num);
        // The first tap selects image 0, and the counter shows the selection count "1".
        num.performClick();
        assertEquals("1", num.getText().toString());
        ((androidx.viewpager.widget.ViewPager) a.findViewById(R.id.pager)).setCurrentItem(2);
        // A second pick on page 2 would exceed the limit of one, so a dialog with the forbid
        // message formatted with 1 appears and the counter stays unselected.
        num.performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(app.getString(R.string.picture_add_tip_forbid, 1),
                shadowOf(dialog).getMessage().toString());
        assertFalse(num.isSelected());

        // Confirming returns the chosen url, the remaining room 1 - 1 = 0 and the chosen items,
        // which are also written to image_chosen_list.
        a.findViewById(R.id.tv_add).performClick();
        Intent result = shadowOf(a).getResultIntent();
        assertEquals(Arrays.asList("/p/0.jpg"), result.getStringArrayListExtra("image_list"));
        assertEquals(0, result.getIntExtra("can_add_image_size", -1));
        assertEquals(1, ((List<?>) MemoryManager.getInstance().getStore().get("image_chosen_list")).size());

        // No limit extras this time; image_list from the earlier put is still in the store because
        // clearStore runs only before each test, so all 3 items come back.
        a = start(ImageViewActivity.class, new Intent().putExtra("key_intent_action", 1));
        a.launchForward();
        assertEquals(3, ((List<?>) shadowOf(a).getResultIntent().getSerializableExtra("image_list")).size());
    }

    @Test
    public void clipReturnsAFileOfTheFramesSize() throws Exception {
        // A real 400x300 PNG on disk, since the clip screen loads it from the given path.
        File photo = new File(app.getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ImageClipActivity a = start(ImageClipActivity.class, new Intent()
                .putExtra("key_intent_url", photo.getPath()).putExtra("key_clip_type", 0));
        View layout = a.findViewById(R.id.clip_photo_layout);
        // 20dp in pixels; the expected side is the layout's shorter edge minus this margin on both
        // sides, e.g. a 320x480 layout at density 1 gives 320 - 40 = 280.
        int margin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20,
                a.getResources().getDisplayMetrics());
        int side = Math.min(layout.getWidth(), layout.getHeight()) - 2 * margin;
        // Guards against an unmeasured layout, where a side of zero or less would make the size
        // check meaningless.
        assertTrue(side > 0);
        a.findViewById(R.id.clip_photo_confirm_tv).performClick();
        String path = shadowOf(a).getResultIntent().getStringExtra("key_intent_url");
        BitmapFactory.Options o = new BitmapFactory.Options();
        // Decodes only the bounds of the written file, enough to compare its width and height with
        // the frame's side.
        o.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, o);
        assertEquals(side, o.outWidth);
        assertEquals(side, o.outHeight);
    }

    @Test
    public void galleryHostAdapterAndVideoView() {
        ImageAllActivity all = start(ImageAllActivity.class, new Intent()
                .putExtra(ImageAllActivity.KEY_PHOTO_DISPLAY_PATH, "/p")
                .putExtra(ImageAllActivity.KEY_MEDIA_DISPLAY_TYPE, new int[]{1}));
        // The gallery screen hosts an ImageFragment and hands it the display path through the
        // fragment's arguments.
        Fragment hosted = all.getSupportFragmentManager().findFragmentById(R.id.simple_fragment);
        assertTrue(hosted instanceof ImageFragment);
        assertEquals("/p", hosted.requireArguments().getString(ImageAllActivity.KEY_PHOTO_DISPLAY_PATH));

        UpPhotoAdapter adapter = new UpPhotoAdapter(all);
        adapter.setAddPicFlag(true);
        adapter.setMaxImgCount(3);
        adapter.setList(new ArrayList<>(Arrays.asList("/p/a.jpg", "/p/b.jpg")));
        // Two photos plus the add cell allowed by the add flag and a maximum of 3 give a count of
        // 3.
        assertEquals(3, adapter.getCount());
        List<Object> clicks = new ArrayList<>();
        adapter.setItemClickListener((action, data) -> clicks.add(action + ":" + data[0]));
        FrameLayout parent = new FrameLayout(all);
        // Position 2 is the add cell: it has no delete button, and tapping it reports
        // TYPE_LOOK_OR_ADD with position 2.
        View add = adapter.getView(2, null, parent);
        assertEquals(View.GONE, add.findViewById(R.id.delete_photo_ib).getVisibility());
        add.findViewById(R.id.photo_iv).performClick();
        View second = adapter.getView(1, null, parent);
        // Two quick taps on the second cell's delete are recorded as a single TYPE_DELETE for
        // position 1.
        second.findViewById(R.id.delete_photo_ib).performClick();
        second.findViewById(R.id.delete_photo_ib).performClick(); // a double tap counts once
        assertEquals(Arrays.asList(UpPhotoAdapter.TYPE_LOOK_OR_ADD + ":2", UpPhotoAdapter.TYPE_DELETE + ":1"), clicks);
        assertEquals("/p/a.jpg", adapter.getItem(0));
        // getItem returns the path for photo cells and the add drawable's id for the add cell.
        assertEquals(R.drawable.btn_add_photo_bg, adapter.getItem(2));
        // With a null list, position 0 is the add cell and its delete button stays hidden.
        adapter.setList(null);
        assertEquals(View.GONE, adapter.getView(0, null, parent).findViewById(R.id.delete_photo_ib).getVisibility());

        int[] top = new int[2];
        // The anonymous subclasses' initializer blocks run after the constructor and can read the
        // protected mTopContainer; the one-argument constructor leaves it INVISIBLE, the true flag
        // makes it VISIBLE.
        new ShuyuVideoView(all) {{ top[0] = mTopContainer.getVisibility(); }};
        new ShuyuVideoView(all, true) {{ top[1] = mTopContainer.getVisibility(); }};
        assertEquals(View.INVISIBLE, top[0]);
        assertEquals(View.VISIBLE, top[1]);
    }
}
