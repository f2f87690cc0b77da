/*
 * Listens on the toolbar's back-click notifier for a FrmOption screen. It registers itself in the
 * constructor and stays registered until unRegisterListeners. On the screen's back-click event
 * type it calls the screen's onBackPressed on the UI thread.
 */
package com.selterio.views;

import com.evmevia.notification.EventNotifier;
import com.evmevia.notification.IEventListener;

/**
 * Controller for FrmOption: takes the toolbar back click and hands it to the screen.
 */
public class FrmOptionController implements IEventListener {

    private final FrmOption mFrmOption;

    public FrmOptionController(FrmOption frmOption) {
        mFrmOption = frmOption;
        // Registers as soon as it is built, with 500 as the registration argument; the toolbar
        // manager must already be set on the screen.
        getBackNotifier().registerListener(this, 500);
    }

    private EventNotifier getBackNotifier() {
        // The toolbar manager returns an Object, so it is cast to the notifier type here.
        return (EventNotifier) mFrmOption.mToolbarManager.getBackClickEventNotifier();
    }

    public void unRegisterListeners() {
        getBackNotifier().unRegisterListener(this);
    }

    @Override
    public int eventNotify(int eventId, Object data) {
        if (eventId == mFrmOption.getBackClickEventType()) {
            // Posts to the UI thread, so onBackPressed runs there whichever thread delivers the
            // event.
            mFrmOption.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mFrmOption.onBackPressed();
                }
            });
            // Returns 2 for the handled back event and 3 for any other event.
            return 2;
        }
        return 3;
    }
}
