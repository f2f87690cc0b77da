package com.selterio.initializer.process;

import com.selterio.initializer.IAppInitializerProcess;
import com.selterio.initializer.InitializerEventObject;
import com.selterio.notification.ROMainNotifierFactory;

/**
 * An initializer process of one owner type that reports on notifier 112.
 */
public abstract class BaseProcess implements IAppInitializerProcess {

    private int mType;
    private int mState;

    protected BaseProcess(int iType) {
        mType = iType;
    }

    /**
     * @param iEvent 1 finished, 2 error, 3 update
     */
    protected void report(int iEvent, int iOwnerState, Integer iCode) {
        mState = iEvent;
        ROMainNotifierFactory.getInstance().getNotifier(112).eventNotify(iEvent, new InitializerEventObject(mType, iOwnerState, iCode));
    }

    @Override
    public boolean isProcessType(int processType) {
        return processType == mType;
    }

    @Override
    public int getType() {
        return mType;
    }

    @Override
    public void setType(int type) {
        mType = type;
    }

    @Override
    public int getState() {
        return mState;
    }

    @Override
    public void setState(int state) {
        mState = state;
    }

    @Override
    public int getPriority() {
        return mType;
    }

    @Override
    public void handleError(InitializerEventObject eventObject) {
    }
}
