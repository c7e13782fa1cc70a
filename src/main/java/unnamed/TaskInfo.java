/*
 * Interface exposing a task's state, priority and readiness.
 */
package unnamed;

public interface TaskInfo {
    
    public TaskState getState();
    public int getPriority();
    public boolean isReady();
}
