/*
 * Callable that returns the cookie string the WebView cookie manager holds for one fixed ad host,
 * or an empty string when no cookie manager is available.
 */
package unnamed;

import android.content.Context;
import android.webkit.CookieManager;

import java.util.concurrent.Callable;

public final class CookieCallable implements Callable {
  public final Context context;

  public CookieCallable(Context context) {
    this.context = context;
  }

  @Override
  public final Object call() {
    CookieManager cookieManager = Ads.getWebViewSupport().getCookieManager(this.context);
    return cookieManager != null ? cookieManager.getCookie("googleads.g.doubleclick.net") : "";
  }
}
