/*
 * Dialog click handler that initializes Ads and then opens a fixed support page using the owning
 * dialog's context, whichever button was pressed.
 */
package unnamed;

import android.content.DialogInterface;
import android.net.Uri;

public final class SupportLinkClickListener
  implements DialogInterface.OnClickListener
{
  public final SupportDialog owner;
  
  public SupportLinkClickListener(SupportDialog dialog)
  {
    owner = dialog;
  }
  
  @Override
  public final void onClick(DialogInterface dialogInterface, int which)
  {
    Ads.initialize();
    RecorderService.openUrl(owner.context, Uri.parse("https://support.google.com/dfp_premium/answer/7160685#push"));
  }
}
