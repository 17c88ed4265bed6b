package common.downloader.app.util;

import android.text.TextUtils;

import java.util.regex.Pattern;

import util.ResourceUtils;

/**
 * Ad unit ids, in-app product ids and text helpers. The ad unit ids are Google's public sample
 * ids, which only ever serve test ads.
 */
public class AdConfig {

    /**
     * All four banner getters return this one id. Both interstitial getters share the interstitial
     * id.
     */
    private static final String BANNER_AD_UNIT_ID = "ca-app-pub-3940256099942544/6300978111";
    private static final String INTERSTITIAL_AD_UNIT_ID = "ca-app-pub-3940256099942544/1033173712";
    private static final String REWARDED_AD_UNIT_ID = "ca-app-pub-3940256099942544/5224354917";

    /** Lifetime VIP: no ads (the purchase flag is stored under this id). */
    private static final String VIP_SKU = "com.kstake.downloader.vip";
    /** Extra one-off product; its purchase flag is stored under this id too. */
    private static final String EXTRA_SKU = "com.kstake.downloader.extra";

    /**
     * Matches a tag (opening, closing or self-closing, with a letter-started name) or an entity
     * (decimal, hex or named). "a < b" does not match; "&amp;" does.
     */
    private static final Pattern HTML_PATTERN = Pattern.compile(
            "<\\s*/?\\s*[a-zA-Z][a-zA-Z0-9]*(\\s[^>]*)?/?\\s*>|&(#\\d+|#x[0-9a-fA-F]+|[a-zA-Z]+);");

    /** Banner under a media page. */
    public static String getAdUnitId() {
        return BANNER_AD_UNIT_ID;
    }

    /** Banner of the frequent-visit list. */
    public static String getBannerAdUnitId() {
        return BANNER_AD_UNIT_ID;
    }

    /** Banner of the downloads list. */
    public static String getMultiAdUnitId() {
        return BANNER_AD_UNIT_ID;
    }

    /** Banner of the usage page. */
    public static String getUsageAdUnitId() {
        return BANNER_AD_UNIT_ID;
    }

    /** Interstitial shown between pages. */
    public static String getPageAdId() {
        return INTERSTITIAL_AD_UNIT_ID;
    }

    /** Second interstitial, shown when a new page opens. */
    public static String getNewPageAdId() {
        return INTERSTITIAL_AD_UNIT_ID;
    }

    /** Rewarded ad that unlocks the reward-gated features. */
    public static String getRewardAdId() {
        return REWARDED_AD_UNIT_ID;
    }

    public static String getVipSku() {
        return VIP_SKU;
    }

    public static String getExtraSku() {
        return EXTRA_SKU;
    }

    /**
     * True when the text contains HTML markup (a tag or a character entity), so it is shown
     * through Html.fromHtml.
     */
    public static boolean isHtml(String text) {
        // Null or empty text is never HTML.
        return !TextUtils.isEmpty(text) && HTML_PATTERN.matcher(text).find();
    }

    /** The string resource formatted with the arguments. */
    public static String formatString(int resId, Object... args) {
        return ResourceUtils.getString(resId, args);
    }
}
