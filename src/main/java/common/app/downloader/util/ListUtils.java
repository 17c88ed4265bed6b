package common.app.downloader.util;

import android.content.Context;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

import java.util.ArrayList;
import java.util.List;

import common.downloader.app.util.AdConfig;
import com.obleria.downloader.bean.DownloadRecord;

/**
 * Loading of interstitial, rewarded and banner ads, and grouping of the downloads list.
 */
public class ListUtils {

    /**
     * Outcome of an ad load, on the main thread.
     */
    public interface AdListener {
        void onLoadAdSuccess();

        void onLoadAdFail();

        /** The full-screen ad was closed. */
        void onAdClose();
    }

    /**
     * Creates an interstitial for the unit and starts loading it.
     */
    public static InterstitialAd loadInterstitial(Context context, String adUnitId, AdListener listener) {
        // Each call makes a new ad, and the caller keeps it and shows it once it has loaded.
        InterstitialAd interstitialAd = new InterstitialAd(context);
        interstitialAd.setAdUnitId(adUnitId);
        interstitialAd.setAdListener(wrap(listener));
        interstitialAd.loadAd(new AdRequest.Builder().build());
        return interstitialAd;
    }

    /**
     * Creates a rewarded ad for {@link AdConfig#getRewardAdId()} and starts loading it. Its
     * close is reported by the callback given when it is shown.
     */
    public static RewardedAd loadRewarded(Context context, AdListener listener) {
        RewardedAd rewardedAd = new RewardedAd(context, AdConfig.getRewardAdId());
        // Only load outcomes are reported here; close events need the callback passed when
        // showing.
        rewardedAd.loadAd(new AdRequest.Builder().build(), new RewardedAdLoadCallback() {
            @Override
            public void onRewardedAdLoaded() {
                if (listener != null) {
                    listener.onLoadAdSuccess();
                }
            }

            @Override
            public void onRewardedAdFailedToLoad(LoadAdError adError) {
                if (listener != null) {
                    listener.onLoadAdFail();
                }
            }
        });
        return rewardedAd;
    }

    /**
     * Adds a banner {@code width} dp wide (anchored adaptive size) to the container and starts
     * loading it. The container's visibility is left to the listener.
     */
    public static AdView createAdView(ViewGroup container, int width, String adUnitId, AdListener listener) {
        Context context = container.getContext();
        AdView adView = new AdView(context);
        // The width is in dp, and the banner height follows from it and the current orientation.
        adView.setAdSize(AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(context, width));
        adView.setAdUnitId(adUnitId);
        adView.setAdListener(wrap(listener));
        // The banner is attached before loading, so the container holds it whether the load
        // succeeds or fails.
        container.addView(adView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        adView.loadAd(new AdRequest.Builder().build());
        return adView;
    }

    /**
     * Splits the list, in its order, into runs of consecutive records by the same author
     * (user name, or user id when there is no name); sorted by user name this is one group per
     * author.
     */
    public static List<List<DownloadRecord>> group(List<DownloadRecord> list) {
        // Null and empty input both give an empty list.
        List<List<DownloadRecord>> groups = new ArrayList<>();
        if (list == null) {
            return groups;
        }
        String lastKey = null;
        List<DownloadRecord> current = null;
        for (DownloadRecord record : list) {
            String key = authorOf(record);
            // current == null starts the first group. Authors A, A, B, A give [[A, A], [B], [A]].
            if (current == null || !TextUtils.equals(key, lastKey)) {
                current = new ArrayList<>();
                groups.add(current);
                lastKey = key;
            }
            current.add(record);
        }
        return groups;
    }

    private static String authorOf(DownloadRecord record) {
        // A null record and a record with neither name nor id both use key "", so adjacent ones
        // share a run.
        if (record == null) {
            return "";
        }
        if (!TextUtils.isEmpty(record.getUserName())) {
            return record.getUserName();
        }
        // The name takes precedence over the id, so two accounts with the same name fall into one
        // run.
        return record.getUserId() == null ? "" : record.getUserId();
    }

    /**
     * With a null listener, every ad event is ignored.
     */
    private static com.google.android.gms.ads.AdListener wrap(AdListener listener) {
        return new com.google.android.gms.ads.AdListener() {
            @Override
            public void onAdLoaded() {
                if (listener != null) {
                    listener.onLoadAdSuccess();
                }
            }

            @Override
            public void onAdFailedToLoad(LoadAdError adError) {
                if (listener != null) {
                    listener.onLoadAdFail();
                }
            }

            @Override
            public void onAdClosed() {
                if (listener != null) {
                    listener.onAdClose();
                }
            }
        };
    }
}
