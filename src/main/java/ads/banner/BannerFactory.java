/*
 * Common type for banner factories. createListener returns Object because the Admob and Applovin
 * listeners share no narrower type.
 */
package ads.banner;

public interface BannerFactory {
        Object createListener();
}
