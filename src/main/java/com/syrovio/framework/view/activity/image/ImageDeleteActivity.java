/*
 * Full-screen pager of image URLs where the user can remove the current image. Each removal
 * shrinks the urls array, resets the adapter and updates the "n of m" indicator. Leaving through
 * launchBack, either from the back key or a button, returns the remaining URLs to the caller as
 * "image_list" with RESULT_OK. The current index and the shortened array are saved across
 * recreation so that deletions are not lost.
 */
package com.syrovio.framework.view.activity.image;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.kstake.downloader.R;
import lib.core.framework.util.ViewUtils;

import com.syrovio.framework.view.activity.BaseActivity;
import com.syrovio.uilibrary.widget.ZoomImageView;

import java.util.ArrayList;

public class ImageDeleteActivity extends BaseActivity {

    public ImagePagerAdapter mAdapter;
    private ViewPager mPager;

    /**
     * Tracks the selected page. It is set from the page listener, clamped in onCreate, and used by
     * launchForward to choose which image to remove.
     */
    private int mCurrentIndex;
    private TextView indicator;
    private String[] urls;

    /**
     * Every exit through launchBack returns RESULT_OK with the current list, whether or not
     * anything was deleted.
     */
    @Override
    public void launchBack() {
        Intent data = new Intent();
        ArrayList<String> img = new ArrayList<>();
        for (String url : urls) {
            img.add(url);
        }
        data.putExtra("image_list", img);
        setResult(Activity.RESULT_OK, data);
        super.launchBack();
    }

    /**
     * Removes the image at mCurrentIndex. If that leaves the list empty, it closes through
     * launchBack with an empty result list.
     */
    public void launchForward(View tv) {
        super.launchForward();
        if(urls.length > 0) {
            // 去掉当前显示的图片
            String[] url = new String[urls.length - 1];
            boolean flag = false;
            // Copies every entry except the one at mCurrentIndex, shifting later entries down by
            // one. For example, with [a, b, c] and index 1, a stays at 0 and c moves to 1, which
            // gives [a, c].
            for (int i = 0; i < urls.length; i++) {
                if(i == mCurrentIndex && !flag) {
                    flag = true;
                    continue;
                } else if(flag) {
                    url[i-1] = urls[i];
                } else {
                    url[i] = urls[i];
                }
            }

            urls = url;
            if(urls.length > 0) {
                mAdapter.setUrls(urls);

                // Uses the pager's own current item, since the page shown after removal can differ
                // from the removed index.
                String f = ViewUtils.format(R.string.indicator_format, mPager.getCurrentItem() + 1, urls.length);
                indicator.setText(f);
            } else {
                launchBack();
            }
        } else {
            launchBack();
        }
    }

    public void launchBack(View tv) {
        launchBack();
    }

	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_browse);

        // The intent gives the starting position (default 0) and the URL array under these keys.
        mCurrentIndex = getIntent().getIntExtra("key_intent_position", 0);
        urls = getIntent().getStringArrayExtra("key_intent_urls");
        // A saved index and list, with the deletions made so far, take priority over the intent.
        if (savedInstanceState != null) {
            mCurrentIndex = savedInstanceState.getInt("key_intent_position");
            urls = savedInstanceState.getStringArray("key_intent_urls");
        }

        indicator = (TextView) findViewById(R.id.indicator);

        mPager = (ViewPager) findViewById(R.id.pager);
        mAdapter = new ImagePagerAdapter(this, urls);

        mPager.setAdapter(mAdapter);
        mPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int i) {
                mCurrentIndex = i;
                final String f = ViewUtils.format(R.string.indicator_format, i + 1, urls.length);
                indicator.setText(f);
            }

            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });

        // Out-of-range start positions leave the pager on its first page, which is then current.
        if (mCurrentIndex >= 0 && mCurrentIndex < mAdapter.getCount()) {
            mPager.setCurrentItem(mCurrentIndex);
        } else {
            mCurrentIndex = 0;
        }

        final String f = ViewUtils.format(R.string.indicator_format, mCurrentIndex + 1, urls.length);
        indicator.setText(f);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("key_intent_position", mCurrentIndex);
        outState.putStringArray("key_intent_urls", urls);
    }

    public class ImagePagerAdapter extends PagerAdapter {
        public SparseArray<ImageView> views;
        public Context context;
        public String[] urls;

        public ImagePagerAdapter(Context context, String[] urls) {
            this.context = context;
            this.urls = urls;
            // Caches one ImageView per position. destroyItem only detaches the view, so revisiting
            // a position reuses it.
            views = new SparseArray<>(urls.length);
        }

        @Override
        public int getCount() {
            // A null array counts as zero pages.
            return urls == null ? 0 : urls.length;
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the pager rebuild every page after notifyDataSetChanged, so
            // pages show the new array's URLs after a removal.
            return POSITION_NONE;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public View instantiateItem(ViewGroup container, int position) {
            ImageView imgView = views.get(position);
            if (imgView == null) {
                imgView = new ZoomImageView(context);
                views.put(position, imgView);
            }

            // The image is reloaded on every instantiation, so a reused ImageView shows the URL
            // now at that position.
            Glide.with(context).load(urls[position]).into(imgView);
            container.addView(views.get(position));
            return views.get(position);
        }

        public void setUrls(String[] urls) {
            this.urls = urls;
            this.notifyDataSetChanged();
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(views.get(position));
        }
    }
}
