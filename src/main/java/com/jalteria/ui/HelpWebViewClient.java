/*
 * Keeps link navigation inside the help WebView by loading each requested URL in the same view.
 */
package com.jalteria.ui;

import android.webkit.WebView;
import android.webkit.WebViewClient;

class HelpWebViewClient extends WebViewClient {
	
	final HelpWebPage page;
	
	HelpWebViewClient(HelpWebPage page) {
		
		super();
		this.page = page;		
	}
	
	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
				
		view.loadUrl(url);
		return false;
	}								
}
