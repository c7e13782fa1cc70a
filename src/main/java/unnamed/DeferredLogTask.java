package unnamed;

public final class DeferredLogTask implements Runnable {
    public final LogDispatcher owner;
    public final int levelIndex;
    public final String format;
    public final Object firstArg;
    public final Object secondArg;
    public final Object thirdArg;

    public DeferredLogTask(LogDispatcher owner, int i, String str, Object obj, Object obj2, Object obj3) {
        this.owner = owner;
        this.levelIndex = i;
        this.format = str;
        this.firstArg = obj;
        this.secondArg = obj2;
        this.thirdArg = obj3;
    }

    @Override
    public final void run() {
        PersistedConfig config = this.owner.host.getPersistedConfig();
        if (config.isInitialized()) {
            if (LogDispatcher.getSourceMarker(this.owner) == '\u0000') {
                if (this.owner.getEnvironment().isPrimary()) {
                    this.owner.prepare();
                    LogDispatcher.setSourceMarker(this.owner, 'C');
                } else {
                    this.owner.prepare();
                    LogDispatcher.setSourceMarker(this.owner, 'c');
                }
            }
            if (LogDispatcher.getCachedVersion(this.owner) < 0) {
                LogDispatcher.setCachedVersion(this.owner, this.owner.getEnvironment().getVersion());
            }
            char levelChar = "01VDIWEA?".charAt(this.levelIndex);
            char marker = LogDispatcher.getSourceMarker(this.owner);
            long version = LogDispatcher.getCachedVersion(this.owner);
            String message = LogDispatcher.formatMessage(true, this.format, this.firstArg, this.secondArg, this.thirdArg);
            String str = (new StringBuilder(String.valueOf(message).length() + 24)).append("2").append(levelChar).append(marker).append(version).append(":").append(message).toString();
            if (str.length() > 1024) {
                str = str.substring(0, 1024);
            }
            config.errorLog.add(str, 1L);
            return;
        }
        this.owner.log(6, "Persisted config not initialized. Not logging error/warn");
    }
}
