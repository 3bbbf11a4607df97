/*
 * Checked exception that pairs a message with the AdConfig it concerns, kept in config.
 */
package unnamed;

final class SettingsException extends Exception
{

  public SettingsException(AdConfig adconfig, String s)
  {
    super(s);
    config = adconfig;
  }

  final AdConfig config;
}
