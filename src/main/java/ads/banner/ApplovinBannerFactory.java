/*
 * Supplies a new ApplovinBannerListener on each call; it holds no state and needs no view model.
 */
package ads.banner;

public final class ApplovinBannerFactory implements BannerFactory {
    @Override
    public final Object createListener() {
        return new ApplovinBannerListener();
    }
}
