/*
 * Listens to Applovin MAX banner events and only logs them. Each callback writes one fixed info
 * line to Timber, guarded by AppLogFlag.enabled and a planted-tree count above zero. No callback
 * touches a view model or posts a factory, so a load failure here does not lead to another network
 * the way an Admob failure does.
 */
package ads.banner;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.mediation.MaxError;

import logging.AppLogFlag;

import timber.log.Timber;
import timber.log.Timber.Tree;

public final class ApplovinBannerListener implements MaxAdViewAdListener {

    @Override
    public final void onAdLoaded(MaxAd maxAd) {
        if (AppLogFlag.enabled) {
            Tree inst = Timber.Forest;
            // getClass() on Timber.Forest throws if it is null, before the tree count is checked.
            inst.getClass();
            if (Timber.treeCount() > 0) {
                inst.i("Applovin banner loaded");
            }
        }
    }

    @Override
    public final void onAdDisplayed(MaxAd maxAd) {
        if (AppLogFlag.enabled) {
            Tree inst = Timber.Forest;
            inst.getClass();
            if (Timber.treeCount() > 0) {
                inst.i("Applovin banner ad displayed");
            }
        }
    }

    @Override
    public final void onAdHidden(MaxAd maxAd) {
        if (AppLogFlag.enabled) {
            Tree inst = Timber.Forest;
            inst.getClass();
            if (Timber.treeCount() > 0) {
                inst.i("Applovin banner ad hidden");
            }
        }
    }

    @Override
    public final void onAdClicked(MaxAd maxAd) {
        if (AppLogFlag.enabled) {
            Tree inst = Timber.Forest;
            inst.getClass();
            if (Timber.treeCount() > 0) {
                inst.i("Applovin banner ad clicked");
            }
        }
    }

    @Override
    public final void onAdLoadFailed(String adUnitId, MaxError maxError) {
        if (AppLogFlag.enabled) {
            Tree inst = Timber.Forest;
            inst.getClass();
            if (Timber.treeCount() > 0) {
                inst.i("Applovin banner ad load failed");
            }
        }
    }

    @Override
    public final void onAdDisplayFailed(MaxAd maxAd, MaxError maxError) {
        if (AppLogFlag.enabled) {
            Tree inst = Timber.Forest;
            inst.getClass();
            if (Timber.treeCount() > 0) {
                inst.i("Applovin banner display failed");
            }
        }
    }

    @Override
    public final void onAdExpanded(MaxAd maxAd) {
        if (AppLogFlag.enabled) {
            Tree inst = Timber.Forest;
            inst.getClass();
            if (Timber.treeCount() > 0) {
                inst.i("Applovin banner ad expanded");
            }
        }
    }

    @Override
    public final void onAdCollapsed(MaxAd maxAd) {
        if (AppLogFlag.enabled) {
            Tree inst = Timber.Forest;
            inst.getClass();
            if (Timber.treeCount() > 0) {
                inst.i("Applovin banner collapsed");
            }
        }
    }
}
