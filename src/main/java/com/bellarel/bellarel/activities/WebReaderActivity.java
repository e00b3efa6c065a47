/*
 * Shows a web page, taken from the "url" intent extra, in a WebView with a progress bar and an
 * error panel that has a retry button. Each load first checks for an active connected network.
 * Without one, or when a load error arrives while offline, the WebView is hidden and an offline
 * message is shown instead. Back presses walk the WebView's history before leaving the activity.
 */
package com.bellarel.bellarel.activities;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bellarel.bellarel.R;

public class WebReaderActivity extends BaseActivity {

    private WebView webView;
    private ProgressBar progressBar;
    private LinearLayout layoutError;
    private TextView tvErrorMsg;
    private Button btnRetry;
    private String urlToLoad = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webreader);

        webView = findViewById(R.id.webview);
        progressBar = findViewById(R.id.progressBar);
        layoutError = findViewById(R.id.layoutError);
        tvErrorMsg = findViewById(R.id.tvErrorMsg);
        btnRetry = findViewById(R.id.btnRetry);

        // URL mangwa rahe hain usual method se
        urlToLoad = getIntent().getStringExtra("url");
        // A missing extra falls back to a fixed start address instead of loading a null URL.
        if (urlToLoad == null) urlToLoad = "https://www.google.com";

        // Settings and clients are installed before the first loadUrl, so the first page already
        // drives the progress bar and error handling.
        setupWebView();

        btnRetry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retry shows the WebView again before checking; if still offline,
                // loadUrlWithCheck hides it once more through showError.
                layoutError.setVisibility(View.GONE);
                webView.setVisibility(View.VISIBLE);
                loadUrlWithCheck();
            }
        });

        loadUrlWithCheck();
    }

    /**
     * Calls loadUrl only when a network is connected; otherwise the error panel is shown and
     * nothing is requested.
     */
    private void loadUrlWithCheck() {
        if (isInternetAvailable()) {
            layoutError.setVisibility(View.GONE);
            webView.setVisibility(View.VISIBLE);
            webView.loadUrl(urlToLoad);
        } else {
            showError("انٹرنیٹ کنکشن دستیاب نہیں ہے۔\nآن لائن مطالعہ نہیں ہو سکتا");
        }
    }

    private void setupWebView() {
        // JavaScript and DOM storage are enabled; pinch zoom works while the on-screen zoom
        // buttons stay hidden.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setDisplayZoomControls(false);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // The bar stays visible until progress reaches 100.
                if (newProgress < 100) {
                    progressBar.setVisibility(View.VISIBLE);
                } else {
                    progressBar.setVisibility(View.GONE);
                }
            }
        });

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                // A load error switches to the offline panel only if the network is down at that
                // moment; with a connection, the WebView keeps showing whatever the failed load
                // produced.
                if (!isInternetAvailable()) {
                    showError("انٹرنیٹ کنکشن دستیاب نہیں ہے۔\nآن لائن مطالعہ نہیں ہو سکتا");
                }
            }

            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                if (!isInternetAvailable()) {
                    showError("انٹرنیٹ کنکشن دستیاب نہیں ہے۔\nآن لائن مطالعہ نہیں ہو سکتا");
                }
            }
        });
    }

    /**
     * Hides both the page and the progress bar so only the panel with the message remains visible.
     */
    private void showError(String message) {
        webView.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
        layoutError.setVisibility(View.VISIBLE);
        tvErrorMsg.setText(message);
    }

    /**
     * True only when an active network exists and reports itself connected; a null from
     * getActiveNetworkInfo counts as no connection.
     */
    private boolean isInternetAvailable() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        return activeNetwork != null && activeNetwork.isConnected();
    }

    @Override
    public void onBackPressed() {
        // Back first returns to the previous page in the WebView and leaves the activity only when
        // there is no history.
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }
}
