/*
 * Web view client for GlobalNavMainView that clears the view's history after a page load when the
 * game view asks for it, and decides how each link is opened.
 */
package com.nordanix.android;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

class GlobalNavWebViewClient extends GluWebViewClient
{
    final GlobalNavMainView webView;

    GlobalNavWebViewClient(GlobalNavMainView theWebView)
    {
        super(theWebView);
        this.webView = theWebView;
    }

    @Override
    protected void handlePageFinished()
    {
        DebugLog.logWarning("~~ handlePageFinished (GlobalNav web view)");
        if (GameView.instance != null)
        {
            if (GameView.instance.clearNavHistory)
            {
                // The flag is reset after clearing, so only the first page that finishes after a
                // request loses the history.
                webView.clearHistory();
                GameView.instance.clearNavHistory = false;
            }
        }
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url)
    {
        DebugLog.logWarning("URL: " + url);
        // Matching links open in an external activity and the current page is reloaded; every
        // other link loads in place with navigating set. Returning true means the web view never
        // loads a URL on its own.
        if (url.startsWith("vnd.youtube") || url.contains("market.android.com"))
        {
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            GameLet.instance.startActivity(intent);
            view.loadUrl(view.getUrl());
        }
        else
        {
            ((GlobalNavMainView)view).navigating = true;
            view.loadUrl(url);
        }
        return true;
    }
}
