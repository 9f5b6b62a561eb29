/*
 * Returning false lets the WebView load navigated URLs itself instead of handing them elsewhere.
 */
package com.seltevex.hphstacks.model;

import android.webkit.WebView;
import android.webkit.WebViewClient;

public class HPH_WebViewClient extends WebViewClient
{
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url)
    {
        return false;
    }
}
