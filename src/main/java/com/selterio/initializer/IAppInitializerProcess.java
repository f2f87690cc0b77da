package com.selterio.initializer;

/**
 * One stage of the application initializer. It reports start, update, finish and error on
 * ROMainNotifierFactory notifier 112 as InitializerEventObject with its type as owner.
 */
public interface IAppInitializerProcess {

    void execute();

    boolean isProcessType(int processType);

    int getType();

    void setType(int type);

    int getState();

    void setState(int state);

    int getPriority();

    void handleError(InitializerEventObject eventObject);
}
