/*
 * Binds each Package group to a card whose WebView shows either the group's info page or a
 * generated HTML summary. For a usable info URL, a background thread first requests it with a
 * plain GET. A 200 response loads the URL into the WebView on the UI thread, while any other code,
 * an exception or a main-frame load error falls back to a summary built from the group's name and
 * description. The WebView's tag holds the bound Package so that results arriving after the row is
 * recycled for another group are dropped.
 */
package com.selterio.views;

import android.annotation.TargetApi;
import android.os.Build;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.selterio.R;
import com.selterio.rodataprovider.data.models.Package;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

public class GroupViewAdapter extends RecyclerView.Adapter<GroupViewAdapter.ViewHolder> {
    private ArrayList<Package> mPackageGroups = null;
    private FrmGroup mFragment = null;
    /**
     * Log prefix: the class's simple name followed by a colon.
     */
    private final String TAG = getClass().getSimpleName() + ":";

    public GroupViewAdapter(FrmGroup fragment, ArrayList<Package> myDataset) {
        mFragment = fragment;
        mPackageGroups = myDataset;
    }

    @Override
    public GroupViewAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemLayoutView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.group_item_view, parent, false);
        GroupViewAdapter.ViewHolder viewHolder = new ViewHolder(itemLayoutView);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final GroupViewAdapter.ViewHolder holder, int position) {
        final Package singleGroup = mPackageGroups.get(position);
        // JavaScript is switched on again at every bind because the fallback path turns it off on
        // the same recycled WebView.
        holder.mWvGroup.getSettings().setJavaScriptEnabled(true);
        // The tag records which group this row currently shows; the UI-thread callbacks below
        // compare against it.
        holder.mWvGroup.setTag(singleGroup);
        holder.mWvGroup.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // Loading is done, so the progress bar is removed and the content frame is shown.
                holder.mProgressBar.setVisibility(View.GONE);
                holder.mFlGroup.setVisibility(View.VISIBLE);

            }

            @SuppressWarnings("deprecation")
            @Override
            public void onReceivedError(WebView view,
                                        int errorCode,
                                        String description,
                                        String failingUrl) {
                // Pre-Marshmallow error callback: any reported error replaces the page with the
                // fallback summary.
                loadDefaultHtml(singleGroup, holder);
            }

            @TargetApi(Build.VERSION_CODES.M)
            @Override
            public void onReceivedError(WebView view, WebResourceRequest req,
                                        WebResourceError rerr) {
                // Forwards only failures of the main page, so a single broken image keeps the
                // page.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && req.isForMainFrame())
                    onReceivedError(view, rerr.getErrorCode(), rerr.getDescription()
                            .toString(), req.getUrl().toString());
            }

        });

        holder.mIvDummy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks on the row's image are handed to the fragment with the bound group.
                mFragment.handleChildPackageView(singleGroup);
            }
        });

        if ((singleGroup.getPackageInfoUrl() != null)) {
            // Only spaces are encoded, as %20; no other characters are escaped.
            final String finalStrUrl = singleGroup.getPackageInfoUrl().replace(" ", "%20");
            // A blank URL or the literal text "null" counts as no URL.
            if (TextUtils.isEmpty(finalStrUrl) || finalStrUrl.equals("null")) {
                loadDefaultHtml(singleGroup, holder);
            } else {
                // The probe runs off the main thread because HttpURLConnection blocks; on success
                // the WebView then makes its own request for the page.
                Thread thread = new Thread() {
                    @Override
                    public void run() {
                        super.run();
                        HttpURLConnection connection = null;
                        try {
                            URL url = new URL(finalStrUrl);
                            connection = (HttpURLConnection) url.openConnection();
                            connection.setRequestMethod("GET");

                            // connect to url
                            connection.connect();
                            if (connection.getResponseCode() == 200) {
                                mFragment.getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Skips the load when the row was rebound to another group
                                        // while the probe ran.
                                        if (holder.mWvGroup.getTag() != singleGroup) return;
                                        holder.mWvGroup.setScrollbarFadingEnabled(true);
                                        holder.mWvGroup.loadUrl(finalStrUrl);
                                    }
                                });
                            } else {
                                // A response other than 200 shows the fallback HTML instead.
                                loadDefaultHtmlOnUiThread(singleGroup, holder);
                            }
                        } catch (Exception e) {
                            com.evmevia.logger.Log.log(4, TAG + Log.getStackTraceString(e));
                            loadDefaultHtmlOnUiThread(singleGroup, holder);
                        } finally {
                            // The connection is closed on every path, including failures.
                            if (connection != null) connection.disconnect();
                        }
                    }

                };
                thread.start();
            }
        } else {
            loadDefaultHtml(singleGroup, holder);
        }
    }

    /**
     * Skipped when the fragment was detached while the request ran, or when the row now shows
     * another group.
     */
    private void loadDefaultHtmlOnUiThread(final Package singleGroup, final ViewHolder holder) {
        if (mFragment.getActivity() != null) {
            mFragment.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (holder.mWvGroup.getTag() != singleGroup) return;
                    loadDefaultHtml(singleGroup, holder);
                }
            });
        }
    }

    /**
     * Builds a centred page with the HTML-escaped name as its heading and the description inserted
     * as-is, so any markup in the description is rendered. A missing name shows the text "null"
     * and a missing description shows nothing. The body and font attributes come from string
     * resources. JavaScript is turned off for this page, and it is loaded with no base URL.
     */
    private void loadDefaultHtml(Package singleGroup, ViewHolder holder) {
        String info = (singleGroup.getDescription() != null) ? singleGroup.getDescription() : "";
        String name = (singleGroup.getName() != null) ? TextUtils.htmlEncode(singleGroup.getName()) : "null";
        String myHtmlString = "<html><body " + mFragment.getResources().getString(R.string.default_webview_background) + "><center><h3><font " + mFragment.getResources().getString(R.string.default_webview_text_color) + ">" + name + "</font></h3><font color=\"black\">" + info + "</font></center></body></html>";
        holder.mWvGroup.getSettings().setJavaScriptEnabled(false);
        holder.mWvGroup.setScrollbarFadingEnabled(true);
        holder.mWvGroup.loadDataWithBaseURL(null, myHtmlString, "text/html", "utf-8", null);
    }

    @Override
    public int getItemCount() {
        // A null list is treated as empty.
        if (mPackageGroups != null)
            return mPackageGroups.size();
        else
            return 0;
    }

    /**
     * View holder Class
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        private LinearLayout mLlGroup;
        private WebView mWvGroup;
        private CardView mCvGroup;
        private FrameLayout mFlGroup;
        private ProgressBar mProgressBar;
        private ImageView mIvDummy;

        /**
         * Looks up the row's views once; onPageFinished later swaps mProgressBar for mFlGroup.
         */
        public ViewHolder(View itemView) {
            super(itemView);
            mWvGroup = (WebView) itemView.findViewById(R.id.wv_group);
            mCvGroup = (CardView) itemView.findViewById(R.id.group_card_view);
            mLlGroup = (LinearLayout) itemView.findViewById(R.id.ll_group);
            mFlGroup = (FrameLayout) itemView.findViewById(R.id.fl_group);
            mProgressBar = (ProgressBar) itemView.findViewById(R.id.pb_loading);
            mIvDummy = (ImageView) itemView.findViewById(R.id.iv_dummy);
        }
    }
}
