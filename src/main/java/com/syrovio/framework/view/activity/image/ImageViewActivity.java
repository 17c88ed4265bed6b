/*
 * Shows a full-screen, swipeable image gallery on a fragment pager, in a view-only or a
 * view-and-pick mode chosen by the "key_intent_action" extra. Image URLs and ImageItem lists are
 * read from the MemoryManager store, not from intent extras. In pick mode the number badge toggles
 * selection of the current ImageItem, keeping mChosenList, each item's number and mCanAddCount in
 * step. finish() builds the result: a fresh intent in view mode; in pick mode it writes both lists
 * back to the store and adds the remaining count to mPickResult, which actionAdd or launchForward
 * may already have filled.
 */
package com.syrovio.framework.view.activity.image;

import androidx.fragment.app.FragmentStatePagerAdapter;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import lib.common.app.R;
import lib.common.app.data.image.bean.ImageItem;
import common.base.core.manager.MemoryManager;
import lib.core.framework.util.ViewUtils;
import lib.common.app.view.fragment.ImageFragment;
import lib.common.ui.dialog.DialogUtils;

import com.syrovio.framework.view.activity.BaseActivity;
import com.syrovio.uilibrary.senab.photoview.HackyViewPager;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ImageViewActivity extends BaseActivity {
    public static final String MEDIA_TYPE = "key_intent_type";
    private ImagePagerAdapter mAdapter;
    private HackyViewPager mPager;
    private int mCurrentIndex;
    private int mImgAction;//0：仅查看照片，1:查看并获取照片
    private TextView indicator;
    /**
     * Maximum picture count, used only in the limit dialog's text; defaults to 6 when the extra is
     * absent.
     */
    private int mMaxImgCounts;
    /**
     * Slots still free: decremented on select, incremented on deselect, and selection is refused
     * once it reaches 0.
     */
    private int mCanAddCount;
    /**
     * One URL per pager page; in pick mode it is rebuilt from mItemList, so page j shows
     * mItemList.get(j).
     */
    private String[] urls;
    private List<ImageItem> mItemList = new ArrayList<>();
    private List<ImageItem> mChosenList = new ArrayList<>();//已选图片
    private TextView mNumView;
    private TextView mAddView;
    private int mMediaType;
    /**
     * Set by a fragment's callback and returned as "key_intent_operate" in view mode; stays 0 if
     * the gallery is closed any other way.
     */
    private int mTempOperateType = 0;
    private final Intent mPickResult = new Intent();// pick mode result: actionAdd's or launchForward's list, then finish's count
    /**
     * Each page fragment gets this listener; it keeps the type, ignores operate, and closes so
     * finish() can return the type.
     */
    private ImageFragment.ResultListener mParentResultListener = new ImageFragment.ResultListener() {
        @Override
        public void onResult(int type, int operate) {
            mTempOperateType = type;
            finish();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setInitStatusBar(false);
        // Full screen with the screen kept on, so the display does not dim while images are
        // viewed.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_pager);

        mCurrentIndex = getIntent().getIntExtra("key_intent_position", 0);
        // May be null; the adapter then reports zero pages until setUrls supplies an array.
        urls = (String[]) MemoryManager.getInstance().getStore().get("key_intent_urls");
        mImgAction = getIntent().getIntExtra("key_intent_action", 0);
        mMediaType = getIntent().getIntExtra(MEDIA_TYPE, 0);
        // After recreation the position saved by onSaveInstanceState overrides the intent's
        // starting page.
        if (savedInstanceState != null) {
            mCurrentIndex = savedInstanceState.getInt("key_intent_position");
        }

        mPager = (HackyViewPager) findViewById(R.id.pager);
        mAdapter = new ImagePagerAdapter(getSupportFragmentManager(), urls);
        mPager.setAdapter(mAdapter);
        indicator = (TextView) findViewById(R.id.indicator);
        /**
         * 监听显示状态
         */
        mPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int arg0) {
                mCurrentIndex = arg0;
                // The indicator is 1-based, e.g. index 2 of 5 pages is formatted with 3 and 5.
                String text = getString(R.string.image_gallery_indicator, arg0 + 1, mPager.getAdapter().getCount());
                indicator.setText(text);
                if (mImgAction == 1) setViewNum(mCurrentIndex);
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
        });

        if (mImgAction == 1) {
            findViewById(R.id.tv_add).setVisibility(View.VISIBLE);
            mItemList = (List<ImageItem>) MemoryManager.getInstance().getStore().get("image_list");
            if (mItemList == null) mItemList = new ArrayList<>();
            mChosenList = (List<ImageItem>) MemoryManager.getInstance().getStore().get("image_chosen_list");
            if (mChosenList == null) mChosenList = new ArrayList<>();

            // Page indexes must match mItemList positions, because mCurrentIndex is used to index
            // that list.
            urls = new String[mItemList.size()];
            for (int j = 0, size = mItemList.size(); j < size; j++) {
                urls[j] = mItemList.get(j).url;
            }
            mAdapter.setUrls(urls);
            // With no extra the default 0 makes every selection show the limit dialog.
            mCanAddCount = getIntent().getIntExtra("can_add_image_size", 0);
            mMaxImgCounts = getIntent().getIntExtra("max_add_image_size", 6);
            mAddView = (TextView) findViewById(R.id.tv_add);
            mNumView = (TextView) findViewById(R.id.tv_img_num);
            // The label shows the chosen count, e.g. two chosen images give "添加(2)".
            mAddView.setText(mChosenList.size() == 0 ? "添加" : "添加(" + mChosenList.size() + ")");
            mNumView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ImageItem item = mItemList.get(mCurrentIndex);
                    if (item.selected) {//选中状态则删除
                        // Deselect: frees a slot and reinserts the item at the same position with
                        // its number cleared.
                        mCanAddCount++;
                        mChosenList.remove(item);
                        mItemList.remove(item);
                        item.selected = false;
                        int number = item.number;
                        item.number = 0;
                        mItemList.add(mCurrentIndex, item);
                        // Numbers stay 1..n: each chosen item numbered above the removed one moves
                        // down by one, e.g. removing 2 from 1,2,3 turns 3 into 2, and is
                        // reinserted at its own index field.
                        for (int j = 0, size = mChosenList.size(); j < size; j++) {
                            ImageItem image = mChosenList.get(j);
                            if (image.number > number) {
                                mItemList.remove(image);
                                image.number -= 1;
                                mItemList.add(image.index, image);
                            }
                        }
                    } else {
                        if (showForbidDialog()) return;
                        mCanAddCount--;
                        mItemList.remove(item);
                        item.selected = true;
                        // Numbers follow pick order, e.g. with two already chosen the new item
                        // gets 3.
                        item.number = mChosenList.size() + 1;
                        mChosenList.add(item);
                        mItemList.add(mCurrentIndex, item);
                    }
                    mAddView.setText(mChosenList.size() == 0 ? "添加" : "添加(" + mChosenList.size() + ")");
                    setViewNum(mCurrentIndex);
                }
            });
            mNumView.setVisibility(View.VISIBLE);
            findViewById(R.id.add).setVisibility(View.VISIBLE);
            indicator.setVisibility(View.GONE);
            setViewNum(mCurrentIndex);
        } else if (mImgAction == 0) {
            // View mode falls back to the stored item list only when no URL array was stored.
            if (urls == null) {
                mItemList = (List<ImageItem>) MemoryManager.getInstance().getStore().get("image_list");
                if (mItemList == null) mItemList = new ArrayList<>();

                urls = new String[mItemList.size()];
                for (int j = 0, size = mItemList.size(); j < size; j++) {
                    urls[j] = mItemList.get(j).url;
                }
                mAdapter.setUrls(urls);
            }
        }

        String text = getString(R.string.image_gallery_indicator, mCurrentIndex + 1, mPager.getAdapter().getCount());
        indicator.setText(text);
        // Runs after any setUrls call, so the pager already knows the final page count.
        mPager.setCurrentItem(mCurrentIndex);
    }

    private void setViewNum(int currentItem) {
        // Guards against a page index beyond the item list; the badge is then left unchanged.
        if (mItemList.size() <= currentItem) return;//越界处理
        int number = mItemList.get(currentItem).number;
        // Number 0 means not chosen, so the badge text is empty.
        if (number != 0) {
            mNumView.setText(String.valueOf(number));
        } else {
            mNumView.setText("");
        }
        mNumView.setSelected(mItemList.get(currentItem).selected);
    }

    private boolean showForbidDialog() {
        // Returns true after showing the limit dialog, telling the caller to abort the selection.
        if (mCanAddCount <= 0) {
            String text = ViewUtils.formatCount(R.string.picture_add_tip_forbid, mMaxImgCounts);
            DialogUtils.show(mContext.get(), text, R.string.picture_add_delete, false, true);
            return true;
        }
        return false;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("key_intent_position", mPager.getCurrentItem());
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Reapplied on every focus change, because dialogs and other windows can bring the system
        // bars back.
        hideNavigationBar();
    }

    //隐藏虚拟按键
    private void hideNavigationBar() {
        final View decorView = getWindow().getDecorView();
        int systemVersion = android.os.Build.VERSION.SDK_INT;
        // Sticky immersive flags hide both the status and navigation bars while keeping the layout
        // size stable.
        final int uiOptions = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
        if (systemVersion >= Build.VERSION_CODES.HONEYCOMB) {
            decorView.setSystemUiVisibility(uiOptions);
        }
        if (systemVersion >= Build.VERSION_CODES.HONEYCOMB) {
            // Whenever the fullscreen bit is cleared, e.g. the user swipes the bars in, the same
            // flags are set again.
            decorView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
                @Override
                public void onSystemUiVisibilityChange(int visibility) {
                    if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                            decorView.setSystemUiVisibility(uiOptions);
                        }
                    }
                }
            });
        }
    }

    /**
     * 返回
     */
    public void actionClose(View v) {
        launchBack();
    }

    /**
     * 添加
     */
    public void actionAdd(View v) {
        // Calls the base class version, so this class's launchForward override, which returns the
        // whole item list, is not run here.
        super.launchForward();
        if (mImgAction == 1) {
            // Auto-selects the shown image through performClick, so the same toggle and counter
            // logic applies.
            if (!mItemList.get(mCurrentIndex).selected && mCanAddCount > 0) {//如果当前图没遍选中但是还可以选择图，则自动选中。
                mNumView.performClick();
            }
            Intent intent = mPickResult;
            // URLs of chosen images in the order they were picked; finish() later adds
            // can_add_image_size to the same intent.
            ArrayList<String> images = new ArrayList<>();
            for (ImageItem item : mChosenList) {
                images.add(item.url);
            }
            intent.putExtra("image_list", images);
            intent.putExtra("activity_finish", true);
            setResult(Activity.RESULT_OK, intent);
            finish();
        }
    }

    @Override
    public void launchBack() {
        super.launchBack();
    }

    @Override
    public void launchForward() {
        super.launchForward();
        // Returns every item, selected or not, as the result; nothing happens in view mode or with
        // an empty list.
        if (mImgAction == 1 && mItemList.size() > 0) {
            Intent intent = mPickResult;
            intent.putExtra("image_list", (Serializable) mItemList);
            setResult(Activity.RESULT_OK, intent);
            finish();
        }
    }

    @Override
    public void finish() {
        if (mImgAction == 0) {
            Intent intent = new Intent();
            intent.putExtra(MEDIA_TYPE, mMediaType);
            intent.putExtra("key_intent_operate", mTempOperateType);
            intent.putExtra("key_intent_position", mCurrentIndex);
            setResult(Activity.RESULT_OK, intent);
        } else if (mImgAction == 1) {
            // The stored lists are new ArrayList objects; the ImageItem objects inside are the
            // same ones the activity used.
            List<ImageItem> items = new ArrayList<>();
            items.addAll(mItemList);
            List<ImageItem> chosens = new ArrayList<>();
            chosens.addAll(mChosenList);
            MemoryManager.getInstance().getStore().put("image_list", items);
            MemoryManager.getInstance().getStore().put("image_chosen_list", chosens);
            Intent intent = mPickResult;
            intent.putExtra("can_add_image_size", mCanAddCount);
            setResult(Activity.RESULT_OK, intent);
        }
        super.finish();
    }

    /**
     * Inner class so getItem can read mImgAction and hand each fragment mParentResultListener.
     */
    public class ImagePagerAdapter extends FragmentStatePagerAdapter {

        public String[] imageUrls;

        public ImagePagerAdapter(FragmentManager fm, String[] urls) {
            super(fm);
            this.imageUrls = urls;
        }

        public void setUrls(String[] urls) {
            this.imageUrls = urls;
            // Makes the pager query getCount again after the array is replaced.
            this.notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return imageUrls == null ? 0 : imageUrls.length;
        }

        @Override
        public Fragment getItem(int position) {
            // The last argument is true only in view-only mode.
            ImageFragment fragment = ImageFragment.newInstance(position, imageUrls[position], mImgAction == 0);
            fragment.setResultListener(mParentResultListener);
            return fragment;
        }

    }

}
