/*
 * Shows a page bundled in the app's assets inside a WebView, chosen by the "HELP_OR_ABOUT" intent
 * extra. "about" loads about.html and "help" loads user_manual.html, and either one adds the
 * matching menu label to the versioned title. Pressing Up clears the WebView's cache and history,
 * then finishes the activity.
 */
package com.jalteria.ui;

import android.app.ActionBar;
import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.MenuItem;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.jalteria.R;

public class HelpWebPage extends Activity {
  private WebView webview;
  private String helpOrAbout;

  @Override
  public void onCreate(Bundle saveInstanceState) {
    super.onCreate(saveInstanceState);

    setContentView(R.layout.xprt_help_webview);

    // Only the exact values "about" and "help" load a page; any other value leaves the WebView
    // empty.
    helpOrAbout = getIntent().getStringExtra("HELP_OR_ABOUT");

    ActionBar actionBar = getActionBar();
    actionBar.setDisplayHomeAsUpEnabled(true);
    PackageManager manager = getPackageManager();
    PackageInfo info = null;
    try {
      info = manager.getPackageInfo(this.getPackageName(), 0);
      this.setTitle(getString(R.string.app_name) + " "
          + info.versionName);
    } catch (PackageManager.NameNotFoundException e) {
      this.setTitle(getString(R.string.app_name));
    }

    webview = (WebView) findViewById(R.id.webkit);
    
    webview.setScrollBarStyle(0);
    // With a WebViewClient installed, link taps are handled inside this WebView rather than passed
    // to another app.
    webview.setWebViewClient(new WebViewClient() {
      public boolean shouldOverrideUrlLoading(WebView view, String url) {
	view.loadUrl(url);
	return false;
      }
    });

    if (helpOrAbout.equals("about")) {
        this.setTitle(getString(R.string.app_name) + " "
                + info.versionName + " | " + getString(R.string.menu_about));
      webview.loadUrl("file:///android_asset/about.html");
    }

    if (helpOrAbout.equals("help")) {
          this.setTitle(getString(R.string.app_name) + " "
                + info.versionName + " | " + getString(R.string.menu_help));
      webview.loadUrl("file:///android_asset/user_manual.html");
    }
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    boolean returnVal = false;
    switch (item.getItemId()) {
    
      case android.R.id.home:
        // Passing true also removes the cached files on disk, not just the in-memory cache.
        webview.clearCache(true);
        webview.clearHistory();
        // Finishing returns to whatever activity opened this page, without starting a new one.
        finish();
        returnVal = true;
        break;
    
      default:
        returnVal = super.onOptionsItemSelected(item);
    }
    return returnVal;
  }

}
