/*
 * Hands out Admob banner listeners tied to one BannerViewModel, so that a failed Admob load can
 * replace the model's factory.
 */
package ads.banner;

public final class AdmobBannerFactory implements BannerFactory {
    public final BannerViewModel viewModel;

    public AdmobBannerFactory(BannerViewModel viewModel) {
        this.viewModel = viewModel;
    }

    @Override
    public final Object createListener() {
        return new AdmobBannerListener(viewModel);
    }
}
