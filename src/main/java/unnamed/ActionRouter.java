/*
 * Reacts to ready events by opening a link and sharing text through the Navigator. Closed events
 * are ignored.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;

public final class ActionRouter
  implements EventListener
{
  public final Context context;
  public final Navigator handler;
  
  public ActionRouter(Context context, Navigator navigator)
  {
    this.context = context;
    handler = navigator;
  }
  
  @Override
  public final void onClosed(ClosedEvent event) {}
  
  @Override
  public final void onReady(ReadyEvent event)
  {
    // Acts only when the nested text value is non-empty. The link itself is read from a different
    // path, first.first, and the link is opened before the text is shared.
    if (!TextUtils.isEmpty(event.second.second.value))
    {
      handler.openLink(context, event.first.first.value);
      handler.shareText(context, event.second.second.value);
    }
  }
}
