package com.selterio.initializer.process;

/**
 * Owner 6: the downloads a package needs before it opens.
 */
public class MandatoryDownloadProcess extends BaseProcess {

    public MandatoryDownloadProcess() {
        super(6);
    }

    @Override
    public void execute() {
        report(1, 0, null);
    }
}
