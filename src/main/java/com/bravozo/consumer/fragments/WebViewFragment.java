/*
 * Loads the URL from its arguments into a web view with JavaScript on, and puts each finished
 * page's title in the header. Before a link loads, its host is compared with the host of the app's
 * web root. A match inside MainActivity is handed to handleURL and the web view stays where it is;
 * any other link loads in place.
 */
package com.bravozo.consumer.fragments;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bravozo.base.controls.TextViewEx;
import com.bravozo.consumer.App;
import com.bravozo.consumer.MainActivity;
import com.bravozo.consumer.R;

/**
 * Shows the page whose absolute URL MainActivity passes as the argument, with the page title above
 * it. Links stay in the web view, except those to the app's own host, which MainActivity routes.
 */
public class WebViewFragment extends BaseFragment {

    @BindView(R.id.fragment_webview_webview)
    WebView mWebView;

    @BindView(R.id.fragment_web_view_title)
    TextViewEx mTitle;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_web_view, container, false);
        ButterKnife.bind(this, view);

        // Host of the app's web root, computed once per created view and captured by the client
        // below.
        final String appHost = Uri.parse(App.getUrlForWebFromString("/")).getHost();

        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String url) {
                // A link without a host gives null, which never equals appHost, so it loads in the
                // web view; outside MainActivity even app links load in place.
                if (appHost.equals(Uri.parse(url).getHost()) && getActivity() instanceof MainActivity) {
                    ((MainActivity) getActivity()).handleURL(url);
                    // Returning true stops the web view from loading the link itself.
                    return true;
                }
                return false;
            }

            @Override
            public void onPageFinished(WebView webView, String url) {
                super.onPageFinished(webView, url);
                // Runs after every page load, including followed links, so the header tracks the
                // current page.
                mTitle.setText(webView.getTitle());
                mTitle.reload(getActivity());
            }
        });
        // The key must match the one the caller writes; for an absent key, Bundle.getString gives
        // null.
        mWebView.loadUrl(getArguments().getString("com.bravozo.fragments.webviewfragment"));

        return view;
    }
}
