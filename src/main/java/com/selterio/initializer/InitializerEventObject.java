package com.selterio.initializer;

/**
 * What an initializer process reports: its owner id (1 config, 3 licence, 4 upgrade check,
 * 5 metadata, 6 mandatory downloads), its state and an optional code.
 */
public class InitializerEventObject {

    private final int mEventOwner;
    private final int mOwnerState;
    private final Integer mEventObject;

    public InitializerEventObject(int iEventOwner, int iOwnerState) {
        this(iEventOwner, iOwnerState, null);
    }

    public InitializerEventObject(int iEventOwner, int iOwnerState, Integer iEventObject) {
        mEventOwner = iEventOwner;
        mOwnerState = iOwnerState;
        mEventObject = iEventObject;
    }

    public int getEventOwner() {
        return mEventOwner;
    }

    public int getOwnerState() {
        return mOwnerState;
    }

    public Integer getEventObject() {
        return mEventObject;
    }

    @Override
    public String toString() {
        return " owner " + mEventOwner + " state " + mOwnerState + " object " + mEventObject;
    }
}
