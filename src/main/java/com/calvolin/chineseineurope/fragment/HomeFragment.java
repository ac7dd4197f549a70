/*
 * The main screen's content: a WebView that loads MainActivity's Url and keeps link clicks inside
 * itself, above it the read-aloud bar (ReadDuration and playbutton), hidden until
 * speak_page_click shows it.
 */
package com.calvolin.chineseineurope.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.calvolin.chineseineurope.R;
import com.calvolin.chineseineurope.activity.MainActivity;

public class HomeFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home, container, false);
        WebView webView = (WebView) view.findViewById(R.id.mywebview);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(((MainActivity) getActivity()).Url);
        return view;
    }
}
