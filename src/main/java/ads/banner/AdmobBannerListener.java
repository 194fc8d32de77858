package ads.banner;

import androidx.lifecycle.MutableLiveData;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.LoadAdError;

import checks.Checks;

import debug.AppLogFlag;

import log.Logger2;

import logging.LogConfig;

/**
 * Keeps the view model so that a load failure can replace its banner factory.
 */
public final class AdmobBannerListener extends AdListener {

    public final BannerViewModel viewModel;

    public AdmobBannerListener(BannerViewModel viewModel) {
        this.viewModel = viewModel;
    }

    @Override
    public final void onAdFailedToLoad(LoadAdError adError) {
        // Rejects a null error before the base class or the log sees it.
        Checks.checkParameterNotNull(adError, "adError");
        super.onAdFailedToLoad(adError);
        if (AppLogFlag.enabled) {
            Logger2 inst = LogConfig.logger;
            inst.getClass();
            if (LogConfig.targets.length > 0) {
                inst.info("Admob banner load ad error " + adError);
            }
        }
        // Fall back to the Applovin banner when Admob fails
        MutableLiveData liveData = viewModel.bannerFactory;
        // Each failure hands over a new Applovin factory, and this class never switches back to
        // Admob.
        liveData.j(new ApplovinBannerFactory());
    }

    @Override
    public final void onAdLoaded() {
        super.onAdLoaded();
        if (AppLogFlag.enabled) {
            Logger2 inst = LogConfig.logger;
            inst.getClass();
            if (LogConfig.targets.length > 0) {
                inst.info("Admob banner ad loaded successfully");
            }
        }
    }
}
