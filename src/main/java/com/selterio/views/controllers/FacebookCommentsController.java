/*
 * Keeps the comments page on the item currently open: while registered, it takes each content-open
 * event from the content notifier and hands that item to the fragment on the main thread.
 */
package com.selterio.views.controllers;

import android.os.Handler;
import android.os.Looper;

import com.evmevia.contentviewer.data.models.ContentInfo;
import com.evmevia.notification.IEventListener;
import com.selterio.features.content.notification.ROContentNotifierFactory;
import com.selterio.views.FrmFacebookComments;

/**
 * Keeps the comments page on the item being played: the viewer announces each item it opens
 * (event 10014 with its ContentInfo on notifier 10003).
 */
public class FacebookCommentsController implements IEventListener {

    private final FrmFacebookComments mFragment;

    public FacebookCommentsController(FrmFacebookComments fragment) {
        mFragment = fragment;
    }

    public void registerListeners() {
        ROContentNotifierFactory.getInstance().getNotifier(10003).registerListener(this, 1000);
    }

    public void unregisterListeners() {
        ROContentNotifierFactory.getInstance().getNotifier(10003).unRegisterListener(this);
    }

    @Override
    public int eventNotify(int eventType, final Object data) {
        // Any other event type, or data that is not a ContentInfo, is ignored.
        if (eventType == 10014 && data instanceof ContentInfo) {
            // Posting to the main looper runs the fragment update on the UI thread, whichever
            // thread raised the event.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    mFragment.updateContent((ContentInfo) data);
                    // Only a page that is visible and has a view gets its visible hint applied
                    // again after the content changes.
                    if (mFragment.getUserVisibleHint() && mFragment.getView() != null) {
                        mFragment.setUserVisibleHint(true);
                    }
                }
            });
        }
        // Every event returns 2, whether or not it was handled.
        return 2;
    }
}
