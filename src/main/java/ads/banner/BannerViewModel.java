/*
 * Chooses which banner network to use and exposes that choice as LiveData. The constructor decides
 * once, from the ad-free flag and remote config flags, and stores either an AdmobBannerFactory, an
 * ApplovinBannerFactory or null. An Admob load failure later replaces the value through
 * bannerFactory. When an app-open ad is dismissed, the current value is posted again.
 */
package ads.banner;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.FlowLiveDataConversions;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import app.ads.AdSessionFlags;
import app.ads.AppOpenEvents;
import app.ads.InterstitialAdManager;
import app.config.RemoteConfig;
import app.ui.SingleLiveEvent;

import logging.AppLogFlag;

import timber.log.Timber;
import timber.log.Timber.Tree;

import bb.NetworkClient;

public final class BannerViewModel extends ViewModel implements AppOpenEvents.Listener {

    public final AdSessionFlags appSettings;
    public final LiveData scope;

    public final SingleLiveEvent hideBannerEvent;
    public final AppOpenEvents appOpenEvents = AppOpenEvents.INSTANCE;

    public final MutableLiveData bannerFactory;
    public final MutableLiveData bannerFactoryLiveData;

    public BannerViewModel(AdSessionFlags appSettings, RemoteConfig remoteConfig, NetworkClient networkClient, InterstitialAdManager adManager) {
        BannerFactory factory;
        this.appSettings = appSettings;
        MutableLiveData mutableLiveData = new MutableLiveData();
        // The Boolean cast unboxes the flow's current value, so a null value throws here; a true
        // value means no banner factory at all.
        if ((Boolean) networkClient.adFreeFlow.getValue()) {
            factory = null;
        } else if (remoteConfig.getBoolean("enable_admob_banner") && !remoteConfig.shouldHideAds()) {
            factory = new AdmobBannerFactory(this);
        } else if (remoteConfig.getBoolean("enable_applovin_banner") && !remoteConfig.shouldHideAds()) {
            // The Throwable is only logged at error level, never thrown, so the log records a
            // stack trace showing that the Applovin branch was chosen.
            Throwable t = new Throwable("Admob banner is not enabled hence show Applovin");
            if (AppLogFlag.enabled) {
                Tree inst = Timber.Forest;
                inst.getClass();
                if (Timber.treeCount() > 0) {
                    inst.e(t);
                }
            }
            factory = new ApplovinBannerFactory();
        } else factory = null;
        // setValue stores the choice before the constructor returns, unlike postValue. It must run
        // on the main thread.
        mutableLiveData.setValue(factory);
        bannerFactory = mutableLiveData;
        // Both fields point at one MutableLiveData, so a fallback posted by the Admob listener is
        // also what bannerFactoryLiveData returns.
        bannerFactoryLiveData = bannerFactory;
        hideBannerEvent = new SingleLiveEvent();
        // asLiveData collects adFreeFlow only while scope has active observers.
        scope = FlowLiveDataConversions.asLiveData(networkClient.adFreeFlow);
    }

    public final void onAppOpenDismissed() {
        if (AppLogFlag.enabled) {
            Tree inst = Timber.Forest;
            inst.getClass();
            if (Timber.treeCount() > 0) {
                inst.i("did dismiss app open ad, show banner ad");
            }
        }
        // LiveData notifies observers even when the value is unchanged, so this re-delivers the
        // current factory (possibly null) to every observer.
        bannerFactory.postValue(bannerFactoryLiveData.getValue());
    }
}
