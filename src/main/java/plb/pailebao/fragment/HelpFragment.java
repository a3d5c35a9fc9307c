/*
 * Shows a web page under a back bar. newInstance is the intended way in: url and title live in the
 * arguments, which Android keeps when it recreates the fragment, and onViewCreated reads both back
 * from there.
 */
package plb.pailebao.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.webkit.WebView;

import plb.pailebao.R;

/**
 * 说明：标题栏下显示一个网页（协议、帮助）；url 和 title 放在 arguments 里
 */
public class HelpFragment extends BaseFragment {

    public static HelpFragment newInstance(String url, String title) {
        HelpFragment fragment = new HelpFragment();
        Bundle args = new Bundle();
        args.putString("url", url);
        args.putString("title", title);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initActionBackBarAndTitle(getArguments().getString("title"));
        WebView webView = (WebView) findViewById(R.id.webview);
        // Loaded with the WebView's default settings: JavaScript stays off and no WebViewClient is
        // set here.
        webView.loadUrl(getArguments().getString("url"));
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_help;
    }
}
