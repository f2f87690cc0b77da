package com.selterio.initializer.process;

/**
 * Owner 6: the downloads a package needs before it opens. The package metadata marks no content as
 * mandatory (contents are fetched on demand through CMController), so the stage only reports its end.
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
