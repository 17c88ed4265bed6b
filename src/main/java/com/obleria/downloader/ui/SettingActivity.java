/*
 * Builds the settings screen, where each checkbox (notifications, high quality, night theme,
 * delete mode) and the language row saves its choice to the shared pref store. When
 * AdConfigUtils.isNeedReward() is true, a change only sticks after a rewarded ad succeeds;
 * otherwise the box is flipped back. During the ad a shared ProgressDialog is shown, and the ad
 * callback dismisses it. Theme and language changes restart MainActivity and finish this screen.
 * Turning notifications on can lead to a permission request, whose answer comes back in
 * onActivityResult. Every finish() first asks the application to show an ad page.
 */
package com.obleria.downloader.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDelegate;

import common.base.core.manager.MemoryManager;
import shared.base.core.util.AppInfo;
import lib.downloader.common.language.Language;
import media.core.util.AddressInfo;
import media.core.util.AdConfigUtils;
import lib.downloader.common.utils.LocaleHelper;
import lib.downloader.common.utils.NoticePermission;
import media.core.util.TimeFormat;
import lib.downloader.common.dialog.DialogUtil;

import com.syrovio.framework.view.activity.BaseActivity;
import com.obleria.downloader.InsApplication;
import com.obleria.downloader.MainActivity;
import com.obleria.downloader.ui.main.MainFragment;
import com.obleria.downloader.widget.BaseDialogFragment;
import com.obleria.downloader.widget.ProgressDialog;
import com.kstake.downloader.R;

import java.util.Locale;

public class SettingActivity extends BaseActivity implements View.OnClickListener {

    private CheckBox mNoticeCb;
    private CheckBox mQualityCb;
    private TextView mQualityTv;

    /**
     * Each flag marks that the next change of its checkbox comes from code, not the user. When the
     * ad fails, the callback sets the flag and calls setChecked(!isChecked). That call fires the
     * listener again, which sees the flag, skips a second ad and clears the flag, so the revert
     * does not loop.
     */
    private boolean mThemeAutomatic = false;
    private boolean mNoticeAutomatic = false;
    private boolean mDeleteAutomatic = false;
    private boolean mQualityAutomatic = false;
    /**
     * Created lazily by showLoading() and reused across all ad requests. The ad callbacks dismiss
     * it, so they rely on showLoading() having run first.
     */
    private ProgressDialog mProgressDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_activity);
        findViewById(R.id.fl_close).setOnClickListener(v -> onBackPressed());
        TextView tvAddress = findViewById(R.id.tv_address);
        tvAddress.setText(AddressInfo.getAddress());
        ((TextView)findViewById(R.id.tv_version)).setText("V"+ AppInfo.getVersionName());
        findViewById(R.id.tv_version).setOnClickListener(this);
        findViewById(R.id.iv_logo).setOnClickListener(this);
        findViewById(R.id.ll_evaluate).setOnClickListener(this);
        findViewById(R.id.ll_feedback).setOnClickListener(this);
        findViewById(R.id.ll_privicy).setOnClickListener(this);
        findViewById(R.id.ll_disclaimer).setOnClickListener(this);
        findViewById(R.id.ll_help).setOnClickListener(this);
        mNoticeCb = findViewById(R.id.cb_notice);
        // The saved state is applied before the listener is attached, so restoring it does not
        // count as a user change or trigger an ad.
        mNoticeCb.setChecked(MemoryManager.getInstance().getPrefStore()
                .get("open_notice", false));
        mNoticeCb.setOnCheckedChangeListener((buttonView, isChecked) -> {
            // Only when no reward is needed is the change applied right away. Otherwise
            // changeNoticeStatus runs only after a successful ad.
            if (AdConfigUtils.isNeedReward()) {
                if (!mNoticeAutomatic) {
                    showLoading();
                    InsApplication.getInsApplication()
                            .showAdReward(this, succ -> {
                                if (succ) {
                                    changeNoticeStatus(isChecked);
                                } else {
                                    mNoticeAutomatic = true;
                                    mNoticeCb.setChecked(!isChecked);
                                }
                                mProgressDialog.dismiss();
                            }, false);
                }
                // Runs on every pass through the reward branch. It re-arms the ad for the next
                // user toggle once a programmatic revert has been swallowed.
                mNoticeAutomatic = false;
            } else {
                changeNoticeStatus(isChecked);
            }
        });
        // The pref can say notifications are on while the OS permission is missing, so the user is
        // prompted again on each visit.
        if(mNoticeCb.isChecked() && !NoticePermission.isGranted(this)){
            showConfirmNotice();
        }

        mQualityCb = findViewById(R.id.cb_quality);
        mQualityTv = findViewById(R.id.tv_quality);
        showQualityTime();
        // The box shows checked whenever no reward is needed. Only in reward mode does it reflect
        // the unlocked state. For example, isNeedReward() false gives checked = true, even if
        // "high_quality" was saved as false.
        boolean checked = !AdConfigUtils.isNeedReward();
        if(!checked){
            checked = AdConfigUtils.isHighQualityUnlocked();
        }
        mQualityCb.setChecked(checked);
        mQualityCb.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (AdConfigUtils.isNeedReward()) {
                if (!mQualityAutomatic) {
                    showLoading();
                    InsApplication.getInsApplication()
                            .showAdReward(this, succ -> {
                                if (succ) {
                                    // The choice is saved and AdConfigUtils.setHighQualityUnlocked
                                    // is set only after the ad succeeds.
                                    MemoryManager.getInstance()
                                            .getPrefStore().put("high_quality", isChecked);
                                    // Once this toggle is paid for with an ad, the unlocked state
                                    // follows it, so the box shows the saved setting next time.
                                    AdConfigUtils.setHighQualityUnlocked(isChecked);
                                } else {
                                    mQualityAutomatic = true;
                                    mQualityCb.setChecked(!isChecked);
                                }
                                mProgressDialog.dismiss();
                            }, false);
                }
                mQualityAutomatic = false;
            } else {
                MemoryManager.getInstance()
                        .getPrefStore().put("high_quality", isChecked);
            }
        });

        CheckBox cbTheme = findViewById(R.id.cb_theme_mode);
        cbTheme.setChecked(MemoryManager.getInstance()
                .getPrefStore().get("theme_night", false));
        // Works like the notice toggle: the ad gate first, then changeNighTheme, which restarts
        // MainActivity.
        cbTheme.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (AdConfigUtils.isNeedReward()) {
                if (!mThemeAutomatic) {
                    showLoading();
                    InsApplication.getInsApplication()
                            .showAdReward(this, succ -> {
                                if (succ) {
                                    changeNighTheme(isChecked);
                                } else {
                                    mThemeAutomatic = true;
                                    cbTheme.setChecked(!isChecked);
                                }
                                mProgressDialog.dismiss();
                            }, false);
                }
                mThemeAutomatic = false;
            } else {
                changeNighTheme(isChecked);
            }
        });

        CheckBox cbDelete = findViewById(R.id.cb_delete_mode);
        cbDelete.setChecked(MemoryManager.getInstance()
                .getPrefStore().get("theme_delete", false));
        // Only the "theme_delete" pref is written. This screen changes nothing else for it.
        cbDelete.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (AdConfigUtils.isNeedReward()) {
                if (!mDeleteAutomatic) {
                    showLoading();
                    InsApplication.getInsApplication()
                            .showAdReward(this, succ -> {
                                if (succ) {
                                    MemoryManager.getInstance()
                                            .getPrefStore().put("theme_delete", isChecked);
                                } else {
                                    mDeleteAutomatic = true;
                                    cbDelete.setChecked(!isChecked);
                                }
                                mProgressDialog.dismiss();
                            }, false);
                }
                mDeleteAutomatic = false;
            } else {
                MemoryManager.getInstance()
                        .getPrefStore().put("theme_delete", isChecked);
            }
        });
        // The language row is a plain click, not a checkbox. A failed ad simply does nothing, so
        // there is no state to revert and no automatic flag is needed.
        findViewById(R.id.ll_language).setOnClickListener(v -> {
            if (AdConfigUtils.isNeedReward()) {
                showLoading();
                InsApplication.getInsApplication()
                        .showAdReward(this, succ -> {
                            // The dialog is dismissed before changeLanguage() so the language
                            // picker is not covered by the progress dialog.
                            mProgressDialog.dismiss();
                            if (succ) {
                                changeLanguage();
                            }
                        }, false);
            } else {
                changeLanguage();
            }
        });
    }

    private void changeLanguage() {
        DialogUtil.showLanguageChoice(SettingActivity.this, new BaseDialogFragment.DialogCallback() {
            @Override
            public void onCancel() {

            }

            @Override
            public void onConfirm(Object data) {
                Language language = (Language) data;
                // The locale is built from the chosen language and country. Language.SY instead
                // takes LocaleHelper's locale at index 0.
                Locale locale = new Locale(language.getLanguage(), language.getCountry());
                if (language == Language.SY) {
                    locale = LocaleHelper.getInstance().getLocale(0);
                }
                LocaleHelper.setLocale(SettingActivity.this, locale);
                // MainActivity is relaunched so the new locale takes effect. The chosen value is
                // saved as "change_language", and then finish() shows the ad page and closes this
                // screen.
                startActivity(new Intent(getApplicationContext(), MainActivity.class));
                MemoryManager.getInstance().getPrefStore().put("change_language", language.getValue());
                finish();
            }
        });
    }

    private void showConfirmNotice() {
        // The cancel path unchecks the box and stores false to keep the pref in step with the
        // permission. The confirm path starts the permission request, which is answered in
        // onActivityResult under REQUEST_CODE_NOTICE.
        InsApplication.getInsApplication().showChoiceDialog(this, R.string.text_app_notice_tip,
                null, new BaseDialogFragment.DialogCallback() {
                    @Override
                    public void onCancel() {
                        mNoticeCb.setChecked(false);
                        MemoryManager.getInstance()
                                .getPrefStore().put("open_notice", false);
                    }

                    @Override
                    public void onConfirm(Object data) {
                        NoticePermission.request(SettingActivity.this, MainFragment.REQUEST_CODE_NOTICE);
                    }
                }, null);
    }

    private void showLoading() {
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(this).setContent(R.string.tip_is_querying);
        }
        // This guard keeps a second toggle, made while an ad is still loading, from showing the
        // same dialog twice.
        if (!mProgressDialog.isShowing()) {
            mProgressDialog.show();
        }
    }

    private void showQualityTime() {
        // The stored timestamp defaults to 0L when it has never been saved, and it is shown
        // through TimeFormat.format.
        long currentTime = MemoryManager.getInstance().getPrefStore().get("show_quality_ad_time", 0L);
        mQualityTv.setText(TimeFormat.format(currentTime));
    }

    @Override
    public void finish() {
        // Every close path, including the theme and language restarts, goes through here, so the
        // ad page is requested before the activity finishes.
        InsApplication.getInsApplication().showAdPage();
        super.finish();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results from the notice permission request are handled here. A grant turns the
        // service and broadcast on, and a denial unchecks the box and stores false.
        if (requestCode == MainFragment.REQUEST_CODE_NOTICE) {
            if(NoticePermission.isGranted(this)) {
                InsApplication.getInsApplication().startNoticeService(this);
                InsApplication.getInsApplication().sendNoticeBroadCast(true);
            }else{
                mNoticeCb.setChecked(false);
                MemoryManager.getInstance()
                        .getPrefStore().put("open_notice", false);
            }
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.tv_version:
            case R.id.iv_logo:
                // Both the version label and the logo open the app-detail page for this package.
                InsApplication.getInsApplication().goAppDetail(getPackageName());
                break;
            case R.id.ll_evaluate:
                InsApplication.getInsApplication().showRateDialog(this);
                break;
            case R.id.ll_feedback:
                InsApplication.getInsApplication().goFeedPage();
                break;
            case R.id.ll_privicy:
                Intent intent = new Intent();
                intent.setAction("android.intent.action.VIEW");
                Uri content_url = Uri.parse("http://www.baidu.com");
                intent.setData(content_url);
                startActivity(intent);
                break;
            case R.id.ll_disclaimer:
                InsApplication.getInsApplication().showClaimDialog(this, R.string.str_disclaimer, R.string.text_disclaimer, null);
                break;
            case R.id.ll_help:
                // Here the ad is shown without showLoading(), with true as the last argument, so
                // no progress dialog needs dismissing. On success the quality pref and unlock are
                // forced on and the time label is refreshed.
                InsApplication.getInsApplication().showAdReward(this, succ -> {
                    if(succ){
                        MemoryManager.getInstance().getPrefStore().put("high_quality", true);
                        if(!mQualityCb.isChecked()) {
                            // The flag is set before setChecked(true) so the quality listener does
                            // not ask for another ad for a change that has already been paid for.
                            mQualityAutomatic = true;
                            mQualityCb.setChecked(true);
                        }
                        AdConfigUtils.setHighQualityUnlocked(true);
                        showQualityTime();
                    }
                }, true);
                break;
            default:
                break;
        }
    }

    /**
     * @param checked 切换日夜间模式
     */
    private void changeNighTheme(boolean checked) {
        // The pref is written before the restart so the relaunched MainActivity can read the new
        // theme. setDefaultNightMode applies app-wide.
        MemoryManager.getInstance()
                .getPrefStore().put("theme_night", checked);
        AppCompatDelegate.setDefaultNightMode(checked ? AppCompatDelegate.MODE_NIGHT_YES : AppCompatDelegate.MODE_NIGHT_NO);
        startActivity(new Intent(getApplicationContext(), MainActivity.class));
        finish();
    }

    /**
     * @param checked 开启关闭通知
     */
    private void changeNoticeStatus(boolean checked) {
        // The pref is saved first, even when a permission prompt follows. If the user then
        // refuses, the cancel path or onActivityResult sets it back to false.
        MemoryManager.getInstance()
                .getPrefStore().put("open_notice", checked);
        if (checked && !NoticePermission.isGranted(this)) {
            showConfirmNotice();
        } else {
            // This branch runs both when turning off and when enabling with permission already
            // granted. The service is started in both cases, and the broadcast carries the new
            // state.
            InsApplication.getInsApplication().startNoticeService(this);
            InsApplication.getInsApplication().sendNoticeBroadCast(checked);
        }
    }


}
