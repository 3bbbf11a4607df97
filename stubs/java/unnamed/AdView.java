// Stand-in for the Google AdMob SDK's (4.x) ad view, as unnamed.RefreshTask refreshes it. Shows no ad.
package unnamed;

public class AdView
{
	public void refresh()
	{
	}
}
