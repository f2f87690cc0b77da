/*
 * Keeps a process's owner type and its last reported event. Subclasses implement execute and call
 * report, which posts an InitializerEventObject with that type to notifier 112 through
 * ApplicationInitializer.
 */
package com.selterio.initializer.process;

import com.selterio.initializer.ApplicationInitializer;
import com.selterio.initializer.IAppInitializerProcess;
import com.selterio.initializer.InitializerEventObject;

/**
 * An initializer process of one owner type that reports on notifier 112 (from the main thread).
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
        // The state is the event number, set on the calling thread before the report reaches the
        // main thread.
        mState = iEvent;
        ApplicationInitializer.notifyOnMainThread(iEvent, new InitializerEventObject(mType, iOwnerState, iCode));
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
        // Priority is simply the owner type.
        return mType;
    }

    /**
     * Does nothing by default, so after an error the initializer's flow waits until this process
     * reports finished.
     */
    @Override
    public void handleError(InitializerEventObject eventObject) {
    }
}
