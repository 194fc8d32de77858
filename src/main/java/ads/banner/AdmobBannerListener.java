/*
 * Handles Admob banner callbacks. Each event is logged only when AppLogFlag.enabled is set and at
 * least one Timber tree is planted. A failed load also posts a new ApplovinBannerFactory to the
 * view model's bannerFactory LiveData, so observers of that LiveData receive the Applovin factory
 * in place of this one.
 */
package ads.banner;

import androidx.lifecycle.MutableLiveData;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.LoadAdError;

import kotlin.jvm.internal.Intrinsics;

import logging.AppLogFlag;

import timber.log.Timber;
import timber.log.Timber.Tree;

public final class AdmobBannerListener extends AdListener {

    public final BannerViewModel viewModel;

    public AdmobBannerListener(BannerViewModel viewModel) {
        this.viewModel = viewModel;
    }

    @Override
    public final void onAdFailedToLoad(LoadAdError adError) {
        Intrinsics.checkNotNullParameter(adError, "adError");
        super.onAdFailedToLoad(adError);
        if (AppLogFlag.enabled) {
            Tree inst = Timber.Forest;
            inst.getClass();
            // The message is only built inside this check, so nothing is concatenated when no tree
            // is planted.
            if (Timber.treeCount() > 0) {
                inst.i("Admob banner load ad error " + adError);
            }
        }
        // Fall back to the Applovin banner when Admob fails
        MutableLiveData liveData = viewModel.bannerFactory;
        // postValue works from any thread and delivers on the main thread; if several posts arrive
        // before delivery, only the latest value reaches observers.
        liveData.postValue(new ApplovinBannerFactory());
    }

    @Override
    public final void onAdLoaded() {
        super.onAdLoaded();
        if (AppLogFlag.enabled) {
            Tree inst = Timber.Forest;
            inst.getClass();
            if (Timber.treeCount() > 0) {
                inst.i("Admob banner ad loaded successfully");
            }
        }
    }
}
