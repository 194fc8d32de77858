package ads.banner;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.mediation.MaxError;

import debug.AppLogFlag;

import log.Logger2;

import logging.LogConfig;

/**
 * Every callback here only logs. None touches the view model, so an Applovin failure leads to no
 * further fallback.
 */
public final class ApplovinBannerListener implements MaxAdViewAdListener {

    @Override
    public final void onAdLoaded(MaxAd maxAd) {
        // Logging needs both the debug flag and at least one configured target. getClass() throws
        // early if the logger is null.
        if (AppLogFlag.enabled) {
            Logger2 inst = LogConfig.logger;
            inst.getClass();
            if (LogConfig.targets.length > 0) {
                inst.info("Applovin banner loaded");
            }
        }
    }

    @Override
    public final void onAdDisplayed(MaxAd maxAd) {
        if (AppLogFlag.enabled) {
            Logger2 inst = LogConfig.logger;
            inst.getClass();
            if (LogConfig.targets.length > 0) {
                inst.info("Applovin banner ad displayed");
            }
        }
    }

    @Override
    public final void onAdHidden(MaxAd maxAd) {
        if (AppLogFlag.enabled) {
            Logger2 inst = LogConfig.logger;
            inst.getClass();
            if (LogConfig.targets.length > 0) {
                inst.info("Applovin banner ad hidden");
            }
        }
    }

    @Override
    public final void onAdClicked(MaxAd maxAd) {
        if (AppLogFlag.enabled) {
            Logger2 inst = LogConfig.logger;
            inst.getClass();
            if (LogConfig.targets.length > 0) {
                inst.info("Applovin banner ad clicked");
            }
        }
    }

    /**
     * The message leaves out the ad unit id and the error, so neither is recorded.
     */
    @Override
    public final void onAdLoadFailed(String adUnitId, MaxError maxError) {
        if (AppLogFlag.enabled) {
            Logger2 inst = LogConfig.logger;
            inst.getClass();
            if (LogConfig.targets.length > 0) {
                inst.info("Applovin banner ad load failed");
            }
        }
    }

    /**
     * As with load failures, the error detail is not logged.
     */
    @Override
    public final void onAdDisplayFailed(MaxAd maxAd, MaxError maxError) {
        if (AppLogFlag.enabled) {
            Logger2 inst = LogConfig.logger;
            inst.getClass();
            if (LogConfig.targets.length > 0) {
                inst.info("Applovin banner display failed");
            }
        }
    }

    @Override
    public final void onAdExpanded(MaxAd maxAd) {
        if (AppLogFlag.enabled) {
            Logger2 inst = LogConfig.logger;
            inst.getClass();
            if (LogConfig.targets.length > 0) {
                inst.info("Applovin banner ad expanded");
            }
        }
    }

    @Override
    public final void onAdCollapsed(MaxAd maxAd) {
        if (AppLogFlag.enabled) {
            Logger2 inst = LogConfig.logger;
            inst.getClass();
            if (LogConfig.targets.length > 0) {
                inst.info("Applovin banner collapsed");
            }
        }
    }
}
