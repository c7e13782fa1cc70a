/*
 * Factory that, on each get, builds a WEBVIEW_COOKIE request that runs a CookieReader over the
 * provided Context. The request is bounded to one second and falls back to CookieFallback.INSTANCE
 * for failures matching Exception.
 */
package unnamed;

import android.content.Context;

import java.util.concurrent.TimeUnit;

public final class WebViewCookieFactory implements ObjectFactory {
    public final ValueProvider<SettingsSource> settingsProvider;
    public final ValueProvider<Context> contextProvider;

    public WebViewCookieFactory(ValueProvider<SettingsSource> provider, ValueProvider<Context> provider2) {
        this.settingsProvider = provider;
        this.contextProvider = provider2;
    }

    public static WebViewCookieFactory create(ValueProvider<SettingsSource> provider, ValueProvider<Context> provider2) {
        return new WebViewCookieFactory(provider, provider2);
    }

    @Override
    public final Object get() {
        RequestBuilder settingsSource = this.settingsProvider.getValue();
        Context context = this.contextProvider.getValue();
        RequestResult requestResult = settingsSource.newRequest(RequestType.WEBVIEW_COOKIE).withCallable(new CookieReader(context)).withTimeout(1L, TimeUnit.SECONDS).withFallback(Exception.class, CookieFallback.INSTANCE).build();
        NullChecks.checkNotNull(requestResult, "Cannot return null from a non-@Nullable @Provides method");
        // The built result is returned as an OptionalValue; the cast throws ClassCastException if
        // build yields some other type.
        return (OptionalValue) requestResult;
    }
}
