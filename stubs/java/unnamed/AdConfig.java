// Stand-in for the Google AdMob SDK's (4.x) internal ad configuration, which
// unnamed.ConfigException and unnamed.SettingsException carry. Holds nothing.
package unnamed;

public class AdConfig
{
}
