// Stand-in for Google's AdSense for Mobile Apps ad request (com.google.ads.AdSenseSpec). No ad is
// requested with it, so its settings are dropped.
package com.google.ads;

public class AdSenseSpec
{
	public enum AdFormat
	{
		FORMAT_320x50, FORMAT_300x250
	}

	public AdSenseSpec(String clientId)
	{
	}

	public AdSenseSpec setCompanyName(String companyName)
	{
		return this;
	}

	public AdSenseSpec setAppName(String appName)
	{
		return this;
	}

	public AdSenseSpec setAdFormat(AdFormat adFormat)
	{
		return this;
	}

	public AdSenseSpec setChannel(String channel)
	{
		return this;
	}

	public AdSenseSpec setKeywords(String keywords)
	{
		return this;
	}

	public AdSenseSpec setAdTestEnabled(boolean adTestEnabled)
	{
		return this;
	}

	public AdSenseSpec setColorBorder(String color)
	{
		return this;
	}

	public AdSenseSpec setColorBackground(String color)
	{
		return this;
	}

	public AdSenseSpec setColorLink(String color)
	{
		return this;
	}

	public AdSenseSpec setColorText(String color)
	{
		return this;
	}

	public AdSenseSpec setColorUrl(String color)
	{
		return this;
	}
}
