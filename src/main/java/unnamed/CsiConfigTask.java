/*
 * Configures the shared CSI reporter for the owner. It builds a ReportConfig from the owner's
 * context and version, then applies it to Reporter under the owner's lock. A rejected
 * configuration is logged rather than thrown.
 */
package unnamed;

public final class CsiConfigTask extends Task
{
    public final RecorderOwner owner;

    public CsiConfigTask(final RecorderOwner owner) {
        super();
        this.owner = owner;
    }

    @Override
    public final void execute() {
        // The config is built before taking the lock, so only the Reporter call runs under
        // RecorderOwner's lock.
        final ReportConfig reportConfig = new ReportConfig(RecorderOwner.getContext(this.owner), RecorderOwner.getVersionInfo(this.owner).version);
        synchronized (RecorderOwner.getLock(this.owner)) {
            try {
                Ads.getReporter();
                // Configuration uses the owner's application context, while the ReportConfig above
                // is built from its plain context.
                Reporter.configure(RecorderOwner.getAppContext(this.owner), reportConfig);
            }
            catch (IllegalArgumentException ex) {
                Log2.error("Cannot config CSI reporter.", ex);
            }
        }
    }
}
