/*
 * Checked exception that pairs a message with the AdConfig it concerns.
 */
package unnamed;

final class ConfigException extends Exception
{

  public ConfigException(AdConfig adconfig, String s)
  {
    super(s);
    config = adconfig;
  }

  final AdConfig config;
}
