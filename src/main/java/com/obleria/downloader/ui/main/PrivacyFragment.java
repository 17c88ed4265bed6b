/*
 * Shows a bundled HTML page from the app assets in a WebView and treats any link the page tries to
 * open as completion, calling the listener instead of loading it.
 */
package com.obleria.downloader.ui.main;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import common.base.core.ui.fragment.BaseFragment;

import com.obleria.downloader.MainActivity;
import com.kstake.downloader.R;

public class PrivacyFragment extends BaseFragment {

    private MainActivity.CompletionListener mEmailListener;
    /**
     * The listener is kept in a field, not in the bundle, so a recreated fragment has none and
     * links are then only blocked.
     */
    public static PrivacyFragment getInstance(MainActivity.CompletionListener listener) {
        PrivacyFragment fragment = new PrivacyFragment();
        Bundle bundle = new Bundle();
        fragment.setEmailListener(listener);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.privacy_fragment, container, false);
        WebView wv = view.findViewById(R.id.web_function);
        wv.loadUrl("file:///android_asset/index.html");
        wv.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if(mEmailListener != null){
                    mEmailListener.onCompleted();
                }
                // Returning true stops the WebView from navigating to the link.
                return true;
            }
        });
        return view;
    }

    public void setEmailListener(MainActivity.CompletionListener emailListener) {
        mEmailListener = emailListener;
    }

    @Override
    public void onClick(View view) {

    }
}
