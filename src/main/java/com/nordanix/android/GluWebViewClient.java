/*
 * Web view client of BaseWebView: when a page has finished loading it clears the view's
 * navigating flag and calls handlePageFinished for the subclass.
 */
package com.nordanix.android;

import android.webkit.WebView;
import android.webkit.WebViewClient;

public class GluWebViewClient extends WebViewClient
{
	final BaseWebView baseView;
	
	protected GluWebViewClient(BaseWebView view)
	{
		this.baseView = view;
	}
	
	@Override
	public void onPageFinished(WebView view, String url)
	{
		super.onPageFinished(view, url);
		baseView.navigating = false;
		handlePageFinished();
	}
	
	protected void handlePageFinished()
	{
	}
}
