/*
 * Routes every link navigation to GluWebView.current, marking it as navigating and loading the URL
 * there.
 */
package com.nordanix.android;

import android.webkit.WebView;

public class WebViewClientImpl extends GluWebViewClient {
  final GluWebView webView;

  protected WebViewClientImpl(GluWebView p_base) {
    super(p_base);
    webView = p_base;
  }

  protected void handlePageFinished() {}

  public boolean shouldOverrideUrlLoading(WebView p_view, String url) {
    DebugLog.logWarning("new url=" + url);
    GluWebView.current.navigating = true;
    GluWebView.current.loadUrl(url);
    return true;
  }
}
