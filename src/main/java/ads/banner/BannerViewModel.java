package ads.banner;

import androidx.lifecycle.CoroutineLiveData;
import androidx.lifecycle.FlowLiveDataConversions;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import app.ads2.AppConfig;
import app.ads2.InterstitialAdManager;
import app.config.RemoteConfig;
import app.ui.SingleLiveEvent;

import debug.AppLogFlag;

import log.Logger2;

import logging.LogConfig;

import network.NetworkClient;

/**
 * Picks the banner network once, at construction, and exposes the choice through live data.
 */
public final class BannerViewModel extends ViewModel {

    public final AppConfig appSettings;
    public final CoroutineLiveData scope;

    public final SingleLiveEvent flowState;

    public final MutableLiveData bannerFactory;
    public final MutableLiveData bannerFactoryLiveData;

    public BannerViewModel(AppConfig appSettings, RemoteConfig remoteConfig, NetworkClient networkClient, InterstitialAdManager adManager) {
        BannerFactory factory;
        this.appSettings = appSettings;
        MutableLiveData mutableLiveData = new MutableLiveData();
        // The order sets precedence: ad-free wins, then Admob, then Applovin. Either network also
        // needs shouldHideAds() to be false. The unboxing throws if the flow holds null.
        if ((Boolean) networkClient.adFreeFlow.getValue()) {
            factory = null;
        } else if (remoteConfig.getBoolean("enable_admob_banner") && !remoteConfig.shouldHideAds()) {
            factory = new AdmobBannerFactory(this);
        } else if (remoteConfig.getBoolean("enable_applovin_banner") && !remoteConfig.shouldHideAds()) {
            // This throwable is only logged at error level and is never thrown.
            Throwable t = new Throwable("Admob banner is not enabled hence show Applovin");
            if (AppLogFlag.enabled) {
                Logger2 inst = LogConfig.logger;
                inst.getClass();
                if (LogConfig.targets.length > 0) {
                    inst.error(t);
                }
            }
            factory = new ApplovinBannerFactory();
        } else factory = null;
        mutableLiveData.l(factory);
        bannerFactory = mutableLiveData;
        // Both fields refer to the same live data object.
        bannerFactoryLiveData = bannerFactory;
        flowState = new SingleLiveEvent();
        scope = (CoroutineLiveData) FlowLiveDataConversions.asLiveData(networkClient.adFreeFlow);
    }

    public final void onAppOpenDismissed() {
        if (AppLogFlag.enabled) {
            Logger2 inst = LogConfig.logger;
            inst.getClass();
            if (LogConfig.targets.length > 0) {
                inst.info("did dismiss app open ad, show banner ad");
            }
        }
        // Reads the current factory and passes that same value back into the same live data.
        bannerFactory.j(bannerFactoryLiveData.getValue());
    }
}
