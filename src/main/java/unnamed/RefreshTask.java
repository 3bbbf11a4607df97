/*
 * Runnable that refreshes an AdView held only weakly, so a scheduled refresh does not keep the
 * view alive.
 */
package unnamed;

import java.lang.ref.WeakReference;

public final class RefreshTask
  implements Runnable
{

  public RefreshTask(AdView adview)
  {
    adView = new WeakReference(adview);
  }

  public final void run()
  {
    // A null referent means the view was collected, so no refresh is made.
    AdView adview = (AdView)adView.get();
    if(adview == null)
      com.google.ads.util.a_2.a("The ad must be gone, so cancelling the refresh timer.");
    else
      adview.refresh();
  }

  private WeakReference adView;
}
