/*
 * Hosts the three main pages (download, history, gallery) in a pager and links them. A finished
 * download on the first page is added to the history page, and the "remove ads" item on either
 * list starts purchase. Links shared to the app with ACTION_SEND are held until the download page
 * has a view, then handed to it. The top bar's buttons open settings, or switch to the first page
 * and show its how-to or privacy content. Returning from settings reloads that page's ad.
 */
package com.obleria.downloader;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.fragment.app.Fragment;

import common.base.core.manager.MemoryManager;
import com.obleria.downloader.bean.DownloadRecord;
import media.core.util.AddressInfo;

import com.obleria.downloader.ui.SettingActivity;
import com.obleria.downloader.ui.main.ImageFragment;
import com.obleria.downloader.ui.main.MainFragment;
import com.obleria.downloader.ui.main.MultiFragment;
import com.obleria.downloader.ui.main.PurchaseActivity;
import com.kstake.downloader.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The main screen: tabs for downloading, the downloads list and the local gallery, and the bar
 * that reaches settings, the how-to page and the privacy page.
 */
public class MainActivity extends PurchaseActivity {

    /**
     * The privacy page's mail link was tapped.
     */
    public interface CompletionListener {
        void onCompleted();
    }

    /**
     * A list's "remove ads" item was tapped.
     */
    public interface MediaSelectionListener {
        void onAdClicked();
    }

    /**
     * A post finished downloading and was stored.
     */
    public interface DownloadStatusListener {
        void onMediaAdded(DownloadRecord bean);
    }

    /**
     * Kept because onClick, deliverSharedText and onActivityResult reach the download page after
     * onCreate.
     */
    private MainFragment mMainFragment;
    private MultiFragment mMultiFragment;
    /**
     * A shared link waiting for the download page's view; null once delivered or when none is
     * pending.
     */
    private String mSharedText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_activity);
        findViewById(R.id.iv_main_setting).setOnClickListener(this);
        findViewById(R.id.iv_main_help).setOnClickListener(this);
        findViewById(R.id.iv_main_privacy).setOnClickListener(this);

        initPager();
        // After a recreation (night theme, rotation) the pager's restored fragments are reused, so
        // the listeners below reach the pages actually shown.
        mMainFragment = restoredFragment(MainFragment.class);
        if (mMainFragment == null) {
            mMainFragment = MainFragment.newInstance();
        }
        mMultiFragment = restoredFragment(MultiFragment.class);
        if (mMultiFragment == null) {
            mMultiFragment = MultiFragment.getInstance(true, false);
        }
        ImageFragment imageFragment = restoredFragment(ImageFragment.class);
        if (imageFragment == null) {
            imageFragment = ImageFragment.getInstance(AddressInfo.getAddress(), 1, 2);
        }
        // One listener object serves both lists, so a "remove ads" tap on either calls purchase().
        MediaSelectionListener adListener = this::purchase;
        mMainFragment.setMediaMultiActionListener(adListener);
        mMultiFragment.setMediaMultiActionListener(adListener);
        // Each record the download page reports is passed to the history page's addData.
        mMainFragment.setDownloadStatusListener(bean -> mMultiFragment.addData(bean));

        List<String> titles = new ArrayList<>();
        titles.add(getString(R.string.str_tab_download));
        titles.add(getString(R.string.str_tab_history));
        titles.add(getString(R.string.str_tab_gallery));
        List<Fragment> fragments = new ArrayList<>();
        fragments.add(mMainFragment);
        fragments.add(mMultiFragment);
        fragments.add(imageFragment);
        initData(titles, fragments);

        // The notice service starts only when the stored "open_notice" flag is true; a missing
        // value reads as false.
        if (MemoryManager.getInstance().getStore().get("open_notice", false)) {
            InsApplication.getInsApplication().startNoticeService(this);
        }
        // Handles a link that launched the activity; onNewIntent covers links arriving while it
        // already runs.
        receiveSharedText(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        receiveSharedText(intent);
    }

    /**
     * Text shared to the app (a link) goes to the download page once its view exists.
     */
    private void receiveSharedText(Intent intent) {
        if (intent == null || !Intent.ACTION_SEND.equals(intent.getAction())) {
            return;
        }
        String text = intent.getStringExtra(Intent.EXTRA_TEXT);
        if (TextUtils.isEmpty(text)) {
            return;
        }
        mSharedText = text;
        // Switching to the first page before posting gives the download page a chance to create
        // its view before delivery.
        mPager.setCurrentItem(0);
        mPager.post(this::deliverSharedText);
    }

    private void deliverSharedText() {
        if (mSharedText == null || isFinishing()) {
            return;
        }
        // Until the page has a view the check is posted again, so delivery waits without a timer;
        // finishing the activity stops the loop.
        if (mMainFragment.getView() == null) {
            mPager.post(this::deliverSharedText);
            return;
        }
        String text = mSharedText;
        // Cleared before the hand-off so any extra posted call finds nothing; when two links
        // arrive before delivery, only the latest is sent.
        mSharedText = null;
        mMainFragment.setMediaUrl(text);
    }

    @SuppressWarnings("unchecked")
    private <T extends Fragment> T restoredFragment(Class<T> cls) {
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            // The class must match exactly, so a subclass of the requested fragment is not
            // returned. The first match wins, and null means a new page must be built.
            if (fragment.getClass() == cls) {
                return (T) fragment;
            }
        }
        return null;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        if (id == R.id.iv_main_setting) {
            startNewActivityForResult(SettingActivity.class, MainFragment.REQUEST_CODE_SETTING);
        } else if (id == R.id.iv_main_help) {
            // The how-to and privacy contents belong to the download page, so the pager moves
            // there first.
            mPager.setCurrentItem(0);
            mMainFragment.showHow2Use();
        } else if (id == R.id.iv_main_privacy) {
            mPager.setCurrentItem(0);
            mMainFragment.showPrivacy(() -> InsApplication.getInsApplication().goEmailPage());
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == MainFragment.REQUEST_CODE_SETTING) {
            // Settings may have changed the ad state (purchase, reward): refresh the banner.
            mMainFragment.reloadAd();
        }
    }
}
