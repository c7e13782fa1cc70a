package unnamed;

public interface CanRunCheck {

    /**
     * Reports whether the task has been stopped.
     */
    boolean isStopped();

    /**
     * @return {@code true} when the task can run
     */
    boolean canRun();

}
