package media.core.util;

import common.base.core.manager.MemoryManager;
import common.downloader.app.util.AdConfig;

/**
 * Feature and ad flags, persisted in the store. Their defaults are written at start by
 * {@link core.app.downloader.util.AppConfigInitializer}.
 */
public class AdConfigUtils {

    /** Ads are shown at all. */
    public static final String KEY_AD_ENABLED = "ad_enabled";
    /** Ads are restricted: the splash does not start the ads SDK. */
    public static final String KEY_AD_RESTRICTED = "ad_restricted";
    /** Store review build: the splash does not start the ads SDK either. */
    public static final String KEY_IN_REVIEW_MODE = "in_review_mode";
    /** Fast mode: the simulated download progress ticks at the slower base interval. */
    public static final String KEY_FAST_MODE = "fast_mode";
    /** Features (settings toggles, no-watermark download) need a watched rewarded ad first. */
    public static final String KEY_NEED_REWARD = "need_reward";
    /** High quality was unlocked by a rewarded ad (settings' help entry). */
    public static final String KEY_HIGH_QUALITY_UNLOCKED = "high_quality_unlocked";
    /** When high quality was last unlocked; the settings screen shows it. */
    public static final String KEY_QUALITY_AD_TIME = "show_quality_ad_time";
    /** High quality (no watermark) downloads, the settings toggle. */
    public static final String KEY_HIGH_QUALITY = "high_quality";

    /**
     * The store is looked up on every call; nothing is cached here.
     */
    private static MemoryManager.Store store() {
        return MemoryManager.getInstance().getStore();
    }

    public static boolean isAdEnabled() {
        // Defaults to true: ads stay on until the key is stored as false.
        return store().get(KEY_AD_ENABLED, true);
    }

    /** Ads are removed by the VIP or the extra purchase. */
    public static boolean isAdRemoved() {
        // The extra product id is itself the key of its purchase flag, as the VIP id is in
        // isPremium.
        return isPremium() || store().get(AdConfig.getExtraSku(), false);
    }

    public static boolean isAdRestricted() {
        return store().get(KEY_AD_RESTRICTED, false);
    }

    public static boolean isInReviewMode() {
        return store().get(KEY_IN_REVIEW_MODE, false);
    }

    public static boolean isFastMode() {
        return store().get(KEY_FAST_MODE, false);
    }

    public static boolean isNeedReward() {
        // Premium users never need a reward, whatever the stored flag says.
        return !isPremium() && store().get(KEY_NEED_REWARD, false);
    }

    public static boolean isHighQualityUnlocked() {
        return store().get(KEY_HIGH_QUALITY_UNLOCKED, false);
    }

    /** Sets the unlocked state; unlocking also records the time shown in settings. */
    public static void setHighQualityUnlocked(boolean unlocked) {
        store().put(KEY_HIGH_QUALITY_UNLOCKED, unlocked);
        if (unlocked) {
            // Wall-clock milliseconds; relocking writes no time, so the last unlock time stays.
            store().put(KEY_QUALITY_AD_TIME, System.currentTimeMillis());
        }
    }

    /** Downloads drop the watermark when high quality is on. */
    public static boolean isWatermarkRemovalEnabled() {
        // Reads the settings toggle, not the unlocked flag; defaults to true.
        return store().get(KEY_HIGH_QUALITY, true);
    }

    /** Only the purchase flag that PurchaseActivity stores under the VIP product id. */
    public static boolean isPremium() {
        return store().get(AdConfig.getVipSku(), false);
    }
}
