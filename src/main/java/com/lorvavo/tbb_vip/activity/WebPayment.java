/*
 * Sends the bills chosen for payment to the portal's confirmPayment endpoint and shows the HTML
 * reply in a WebView. onCreate configures the WebView and starts SimpleTask. onPreExecute shows
 * the loading state. doInBackground reads the account, member id and the amount and bill-ID lists
 * from the intent, posts them as a form, and returns the trimmed body. onPostExecute renders that
 * body, or shows the error state when there is no body. Content replaces the loading view once the
 * page finishes.
 */
package com.lorvavo.tbb_vip.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lorvavo.tbb_vip.R;
import com.lorvavo.tbb_vip.authen.Util;
import com.lorvavo.tbb_vip.init.Constant;
import com.santalu.emptyview.EmptyView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

public class WebPayment extends Activity {
    private WebView webView;
    String acc,member_id;
    ArrayList<String> checkedValue,BillIDValue;
    EmptyView layoutContentContainer;
    /**
     * Static, so it holds the HTTP status of the most recent post made by any instance.
     */
    static int responseCode;
    /**
     * Passed through Util.toPortal before each post.
     */
    static String address = "https://www.vip-portal.example/api/sso_member/confirmPayment";

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.web_payment);
        layoutContentContainer = (EmptyView) findViewById(R.id.layout_content_container);
        Constant.current_page_payonline = "frompaybank";
        webView = (WebView)findViewById(R.id.webView1);
        WebSettings webSettings = webView.getSettings();
        // Stops the WebView from storing passwords or form input typed into the payment page.
        webSettings.setSavePassword(false);
        webSettings.setSaveFormData(false);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSupportMultipleWindows(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setBuiltInZoomControls(true);
        SimpleTask simple = new SimpleTask();
        simple.execute();
        setUpToolBar();
    }

    private void setUpToolBar(){
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);

        // The toolbar's navigation icon behaves like the system Back button.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    private void updateWebView(String string) {
        // Each link is loaded in this same WebView, and returning true keeps navigation from
        // leaving to another app. onPageFinished swaps the loading view for the page.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String string) {
                webView.loadUrl(string);
                return true;
            }

            @Override
            public void onPageFinished(WebView webView, String url) {
                layoutContentContainer.showContent();
            }
        });
        webView.setWebChromeClient(new WebChromeClient());
        // With a null base URL the page's relative links resolve against about:blank.
        webView.loadDataWithBaseURL(null, string, "text/html", "UTF-8", null);
    }

    private class SimpleTask extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            layoutContentContainer.showLoading();
        }

        @Override
        protected String doInBackground(String... param) {
            String return_data = null;
            Bundle extras = getIntent().getExtras();
            // The intent must carry extras and both lists. BillIDValue must be at least as long as
            // checkedValue, because each amount index reads the same index there.
            acc = extras.getString("acc");
            member_id = extras.getString("member_id");
            checkedValue = (ArrayList<String>) getIntent().getSerializableExtra("checkedValue");
            BillIDValue = (ArrayList<String>) getIntent().getSerializableExtra("BillIDValue");

            HttpClient httpclient = new DefaultHttpClient();
            try {
                HttpPost httppost = new HttpPost(Util.toPortal(address));

                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                nameValuePairs.add(new BasicNameValuePair("account_no", acc));

                // Matching indexes pair each amount with its bill. For example, amounts
                // ["100","250"] and bills ["A","B"] send amount[0]=100, billID[0]=A,
                // amount[1]=250, billID[1]=B.
                for (int i = 0; i < checkedValue.size(); i++) {
                    nameValuePairs.add(new BasicNameValuePair("amount[" + i + "]", checkedValue.get(i)));
                    nameValuePairs.add(new BasicNameValuePair("billID[" + i + "]", BillIDValue.get(i)));
                }

                nameValuePairs.add(new BasicNameValuePair("sso_user_id", member_id));

                httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
                HttpResponse response = httpclient.execute(httppost);
                // The body is returned whatever the status, so an error page from the server is
                // rendered too.
                responseCode = response.getStatusLine().getStatusCode();
                System.out.println(response);
                HttpEntity entity = response.getEntity();
                // A reply with no entity leaves return_data null, which leads to the error state.
                if (entity != null) {
                    String returnText = EntityUtils.toString(entity);
                    returnText = returnText.trim();
                    return_data = returnText;
                    Log.v("REGISTER", "Response: " + returnText);
                }

            } catch (ClientProtocolException e) {
                // Network or protocol failures also leave return_data null and end in the error
                // state.
                e.printStackTrace();

            } catch (IOException e) {
                e.printStackTrace();
            }
            return return_data;
        }

        @Override
        protected void onPostExecute(String return_data) {
            // load the returned payment page on the main thread; a post that failed shows the error state
            if (return_data != null) {
                updateWebView(return_data);
            } else {
                layoutContentContainer.showError();
            }
        }
    }
}
