/*
 * Shows a Facebook comments plugin for one content item inside a WebView. The ids come from the
 * arguments, or later from updateContent. Each time the fragment becomes visible with its view in
 * place, the post URL is rebuilt from the base URL resource, the app id and those ids, and a small
 * HTML page holding the plugin is loaded. Windows the page opens, such as a login, go into a
 * second WebView laid over the comments in the same container. When that flow reaches one of the
 * watched pages, the popup is removed and the comments are loaded again. The controller's
 * listeners live from onCreateView to onDestroy.
 */
package com.selterio.views;

import android.content.Context;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.CookieManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.selterio.R;
import com.selterio.rodataprovider.dataproviders.ConfigProvider;
import com.selterio.views.controllers.FacebookCommentsController;
import com.evmevia.contentviewer.data.models.ContentInfo;

public class FrmFacebookComments extends Fragment {

    public static final String CONTENT_ID_KEY = "contentId";
    public static final String PACKAGE_ID_KEY = "packageId";
    /**
     * Whichever of initDataFromBundle or updateContent ran last decides the id used in mPostUrl.
     */
    private String mContentId;
    private FacebookCommentsController mFacebookCommentsController = new FacebookCommentsController(this);
    private FrameLayout mContainer;
    private WebView mWebViewPop;
    private WebView mWebViewComments;
    /**
     * Post URL built from the base resource, the app id, the package id and the content id, with
     * underscores between the ids. For example, app id A, package P and content C give the base
     * followed by "A_P_C".
     */
    private String mPostUrl;
    private View mPbLoading;
    private String mPackageId;

    public static FrmFacebookComments newInstance(String id, String packageId) {
        FrmFacebookComments fragPop = new FrmFacebookComments();
        Bundle args = new Bundle();
        args.putString(CONTENT_ID_KEY, id);
        args.putString(PACKAGE_ID_KEY, packageId);
        fragPop.setArguments(args);
        return fragPop;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mFacebookCommentsController.registerListeners();
        View view = inflater.inflate(R.layout.fragment_facebook_comments, null);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Reads the argument ids before the load below, so the first URL is built from them.
        initDataFromBundle();
        if (getUserVisibleHint()) {
            setUserVisibleHint(true);
        }
    }

    private void initDataFromBundle() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            mContentId = bundle.getString(CONTENT_ID_KEY);
            mPackageId = bundle.getString(PACKAGE_ID_KEY);
        }
    }

    /**
     * Only stores the new id. The comments shown change the next time the fragment becomes visible
     * and rebuilds mPostUrl.
     */
    public void updateContent(ContentInfo contentInfo) {
        mContentId = contentInfo.getContentId();
    }

    /**
     * Uses mPbLoading, which is first assigned in setUserVisibleHint. Every call here runs from
     * that method or from WebView callbacks that follow its load.
     */
    private void setLoading(boolean isLoading) {
        if (isLoading) {
            mPbLoading.setVisibility(View.VISIBLE);
        } else {
            mPbLoading.setVisibility(View.GONE);
        }
    }

    /**
     * Loads only when the fragment becomes visible to the user and its view exists; a page made
     * visible before that loads from onViewCreated.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && getView() != null) {
            mPostUrl = getResources().getString(R.string.COMMENT_BASE_URL) + "" +
                    ConfigProvider.getInstance().getAppId() + "_" + mPackageId + "_" + mContentId;
            // The views are looked up again on each visible call, so the fields point at the
            // current view.
            mWebViewComments = (WebView) getView().findViewById(R.id.wv_comments);
            mContainer = (FrameLayout) getView().findViewById(R.id.fl_parent);
            mPbLoading = getView().findViewById(R.id.pb_loading);
            mPbLoading.setVisibility(View.VISIBLE);
            setLoading(true);
            loadComments();
        }
    }

    private void loadComments() {
        // JavaScript, DOM storage and multiple-window support let the plugin script run and open
        // its login window through UriChromeClient.onCreateWindow.
        mWebViewComments.setWebViewClient(new UriWebViewClient());
        mWebViewComments.setWebChromeClient(new UriChromeClient());
        mWebViewComments.getSettings().setJavaScriptEnabled(true);
        mWebViewComments.getSettings().setAppCacheEnabled(true);
        mWebViewComments.getSettings().setDomStorageEnabled(true);
        mWebViewComments.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        mWebViewComments.getSettings().setSupportMultipleWindows(true);
        mWebViewComments.getSettings().setSupportZoom(false);
        mWebViewComments.getSettings().setBuiltInZoomControls(false);
        CookieManager.getInstance().setAcceptCookie(true);

        // From Lollipop on, WebView rejects third-party cookies unless they are enabled per view.
        // This call lets cookies from the plugin's domain be kept for this locally loaded page.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mWebViewComments.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
            CookieManager.getInstance().setAcceptThirdPartyCookies(mWebViewComments, true);
        }

        // The id check keeps the SDK script from being inserted twice. The script is fetched over
        // HTTPS whatever the base URL's scheme. The plugin shows up to 100 posts, newest first.
        String html = "<!doctype html> <html lang=\"en\"> <head></head> <body> <div id=\"fb-root\"></div> <script>(function(d, s, id) { var js, fjs = d.getElementsByTagName(s)[0]; if (d.getElementById(id)) return; js = d.createElement(s); js.id = id; js.src = \"https://connect.facebook.net/en_US/sdk.js#xfbml=1&version=v2.6\"; fjs.parentNode.insertBefore(js, fjs); }(document, 'script', 'facebook-jssdk'));</script> <div class=\"fb-comments\"" + " data-href=\"" + mPostUrl + "\"" + " data-numposts=\"100\" data-order-by=\"reverse_time\"></div> </body> </html>";
        // The page gets an http base URL instead of a data origin, so its script runs with a
        // regular web origin.
        mWebViewComments.loadDataWithBaseURL("http://www.nothing.com", html, "text/html", "UTF-8", null);
        mWebViewComments.setMinimumHeight(200);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mFacebookCommentsController.unregisterListeners();
    }

    private class UriWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Uri uri = Uri.parse(url);
            String host = uri.getHost();
            // Returning false lets the WebView load pages on m.facebook.com. Any other URL,
            // including one without a host, returns true and is not loaded.
            if ("m.facebook.com".equals(host)) {
                return false;
            }
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            setLoading(false);
            Uri myUri = Uri.parse(url);
            String myHost = myUri.getHost();

            // When the popup reaches the close or home page, the popup is removed and the comments
            // are reloaded after 600 ms. The Handler is created on the thread running this
            // callback, so the Runnable runs on that same thread.
            if (url.contains("https://m.facebook.com/plugins/close_popup.php") || url.contains("https://m.facebook.com/home.php")) {
                final Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mContainer.removeView(mWebViewPop);
                        loadComments();
                    }
                }, 600);
            }

            // These pages are handled at once: the popup is dropped and the plugin reloaded. The
            // market link also shows a load-failure toast.
            if (url.contains("https://developers.facebook.com")) {
                mContainer.removeView(mWebViewPop);
                loadComments();
            } else if (url.contains("market://details?id=com.facebook.katana")) {
                Toast.makeText(getContext(), getString(R.string.failed_to_load_error_msg), Toast.LENGTH_LONG).show();
                mContainer.removeView(mWebViewPop);
                loadComments();
            }
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            setLoading(false);
            Toast.makeText(getContext(), getString(R.string.error_loading_comments), Toast.LENGTH_LONG).show();
        }
    }

    private class UriChromeClient extends WebChromeClient {

        /**
         * Returning true marks each console message as handled, so none is passed on to the
         * default logging.
         */
        @Override
        public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
            return true;
        }

        @Override
        public void onCloseWindow(WebView window) {
        }

        @Override
        public void onProgressChanged(WebView view, int progress) {
            setLoading(true);
            if (progress == 100) {
                setLoading(false);
            }
        }

        @Override
        public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
            Context context = getContext().getApplicationContext();
            mWebViewPop = new WebView(context);
            mWebViewPop.setVerticalScrollBarEnabled(false);
            mWebViewPop.setHorizontalScrollBarEnabled(false);
            mWebViewPop.setWebViewClient(new UriWebViewClient());

            mWebViewPop.setWebChromeClient(this);
            mWebViewPop.getSettings().setJavaScriptEnabled(true);
            mWebViewPop.getSettings().setDomStorageEnabled(true);
            mWebViewPop.getSettings().setSupportZoom(false);
            mWebViewPop.getSettings().setBuiltInZoomControls(false);
            mWebViewPop.getSettings().setSupportMultipleWindows(true);

            mWebViewPop.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            mContainer.addView(mWebViewPop);
            WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
            transport.setWebView(mWebViewPop);
            resultMsg.sendToTarget();

            return true;
        }
    }
}
