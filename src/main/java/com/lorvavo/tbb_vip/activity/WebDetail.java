/*
 * Displays a web page inside the app. onCreate takes the address and heading from its launch
 * extras and hands them to showPage, which BarcodeWebview also calls with its own address.
 * showPage sets up the web_payment layout's WebView, loading container and toolbar on the given
 * activity, so it must run after that activity has set web_payment as its content view. While the
 * first page loads, the container shows its loading state.
 */
package com.lorvavo.tbb_vip.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.lorvavo.tbb_vip.R;
import com.santalu.emptyview.EmptyView;

/**
 * Shows the page of the "url_post" extra in a WebView, with the "title" extra in the toolbar.
 */
public class WebDetail extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.web_payment);
        Bundle extras = getIntent().getExtras();
        // The launching intent must carry extras; a missing key gives showPage a null url or
        // title.
        showPage(this, extras.getString("url_post"), extras.getString("title"));
    }

    /**
     * Loads url in the web_payment layout of activity, keeping every link inside the WebView. The
     * loading view stays until the page has finished.
     */
    static void showPage(final Activity activity, String url, String title) {
        final EmptyView layoutContentContainer = activity.findViewById(R.id.layout_content_container);
        WebView webView = activity.findViewById(R.id.webView1);
        WebSettings webSettings = webView.getSettings();
        webSettings.setSavePassword(false);
        webSettings.setSaveFormData(false);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSupportMultipleWindows(true);
        // Overview mode with a wide viewport lays the page out at its own width and then zooms out
        // to fit the screen.
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);

        // The loading state is set before loadUrl, so the onPageFinished below is what ends it.
        layoutContentContainer.showLoading();
        webView.setWebViewClient(new WebViewClient() {
            // Loading the new address itself and returning true keeps every followed link in this
            // WebView instead of handing it to another app.
            public boolean shouldOverrideUrlLoading(WebView view, String urlNewString) {
                view.loadUrl(urlNewString);
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Runs for every finished page, including pages reached through links, but nothing
                // sets the container back to loading afterwards.
                layoutContentContainer.showContent();
            }
        });
        webView.setWebChromeClient(new WebChromeClient());
        webView.loadUrl(url);

        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        TextView toolbarTitle = activity.findViewById(R.id.toolbar_title);
        toolbarTitle.setText(title);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The toolbar's navigation button acts like the system Back key for whichever
                // activity called showPage.
                activity.onBackPressed();
            }
        });
    }
}
