/*
 * Shows the advance-payment web page in a WebView, under a toolbar whose back arrow acts as the
 * back button. The caller passes acc, member_id and an optional url through the intent extras.
 * Without url, the address is built from the base URL, the member id, the account, a fixed 0 and a
 * language code taken from the app's language setting. Links clicked in the page load in the same
 * WebView, and a loading view is shown until a page finishes.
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
import com.lorvavo.tbb_vip.model.changeLanguage;
import com.santalu.emptyview.EmptyView;

public class AdvPayment extends Activity {
    String html, lang;
    private WebView webView;
    EmptyView layoutContentContainer;
    String url = "https://www.netline.example/netline/advpayment/perYear/android/";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.web_payment);
        layoutContentContainer = findViewById(R.id.layout_content_container);

        Bundle extras = getIntent().getExtras();
        // Callers must always supply extras, because the bundle is used without a null check.
        final String acc = extras.getString("acc");
        final String member_id = extras.getString("member_id");
        String url_extra = extras.getString("url");

        if (changeLanguage.isThai(getApplicationContext())) {
            lang = "thai";
        } else {
            lang = "en";
        }

        if (url_extra == null) {
            // For example, member_id "77", account "1234" and the Thai setting give the base URL
            // followed by "77/1234/0/thai".
            html = url + member_id + "/" + acc + "/" + 0 + "/" + lang;
        }else {
            html = url_extra;
        }

        // html is never null here; only an empty url extra skips setting up and loading the page.
        if (!html.equals("")) {
            webView = findViewById(R.id.webView1);
            WebSettings webSettings = webView.getSettings();
            // Stops the WebView from storing passwords and form entries typed into the payment
            // page.
            webSettings.setSavePassword(false);
            webSettings.setSaveFormData(false);
            webSettings.setJavaScriptEnabled(true);
            webSettings.setSupportMultipleWindows(true);
            webSettings.setLoadWithOverviewMode(true);
            webSettings.setUseWideViewPort(true);

            layoutContentContainer.showLoading();
            webView.setWebViewClient(new WebViewClient() {
                // Loading the URL here and returning true keeps each link the page follows inside
                // this WebView rather than handing it to a browser app.
                public boolean shouldOverrideUrlLoading(WebView view, String urlNewString) {
                    view.loadUrl(urlNewString);
                    return true;
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    layoutContentContainer.showContent();
                }

                @Override
                public void onReceivedError(final WebView view, int errorCode, String description, final String failingUrl) {
                }
            });
            webView.setWebChromeClient(new WebChromeClient());
            webView.loadUrl(html);
        }
        Toolbar toolbar = findViewById(R.id.toolbar);
        TextView toolbarTitle = findViewById(R.id.toolbar_title);
        toolbarTitle.setText(getString(R.string.button_adv_pay));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }


}
