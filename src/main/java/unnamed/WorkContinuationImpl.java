/*
 * Models a chain of work items that may follow one or more parent chains. The constructor records
 * this chain's own ids, and in allIds the ids of every ancestor chain followed by its own. enqueue
 * submits an EnqueueTask for this chain to the background executor. hasCycles walks from this
 * chain up through its parents, looking for a work id that a chain depends on while that id also
 * sits on the path below it.
 */
package unnamed;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * A chain of work items, optionally depending on parent chains.
 */

public class WorkContinuationImpl extends BaseWorkContinuation {
    public static final String TAG = WorkLogger.tag("WorkContinuationImpl");

    public final WorkManagerCore workManagerImpl;
    public final String name;
    public final WorkPolicy policy;
    public final List<? extends WorkItem> work;
    public final List<WorkContinuationImpl> parents;
    /**
     * ids holds this chain's own work ids in list order; allIds puts ancestors' ids first and
     * keeps duplicates, so an ancestor shared by two parents appears twice.
     */
    public final List<String> ids;
    public final List<String> allIds;

    /**
     * Set only by markEnqueued; enqueue reads it but does not set it.
     */
    public boolean enqueued;
    public WorkOperation operation;

    public WorkContinuationImpl(WorkManagerCore workManagerImpl, String name, WorkPolicy policy, List<? extends WorkItem> work) {
        this(workManagerImpl, name, policy, work, null);
    }

    public WorkContinuationImpl(WorkManagerCore workManagerImpl, String name, WorkPolicy policy, List<? extends WorkItem> work, List<WorkContinuationImpl> parents) {
        this.workManagerImpl = workManagerImpl;
        this.name = name;
        this.policy = policy;
        this.work = work;
        this.parents = parents;
        this.ids = new ArrayList<>(work.size());
        this.allIds = new ArrayList<>();
        // Parents' allIds are already complete here, since each parent was constructed first.
        if (parents != null) {
            for (WorkContinuationImpl parent : parents) {
                allIds.addAll(parent.allIds);
            }
        }
        for (int i = 0; i < work.size(); ++i) {
            String id = work.get(i).getId();
            ids.add(id);
            allIds.add(id);
        }
    }

    @Override
    public WorkOperation enqueue() {
        // Until markEnqueued is called, each call submits a new task and replaces operation with
        // that task's operation; afterwards the stored operation is returned.
        if (!enqueued) {
            EnqueueTask runnable = new
                    EnqueueTask(this);
            workManagerImpl.getTaskExecutor().executeInBackground(runnable);
            operation = runnable.getOperation();
        } else {
            WorkLogger.get().warning(TAG, String.format("Already enqueued work ids (%s)", TextUtils.join(", ", ids)));
        }
        return operation;
    }


    public WorkPolicy getWorkPolicy() {
        return policy;
    }

    public List<String> getIds() {
        return ids;
    }

    public String getName() {
        return name;
    }

    public List<WorkContinuationImpl> getParents() {
        return parents;
    }

    public List<? extends WorkItem> getWork() {
        return work;
    }

    public WorkManagerCore getWorkManagerImpl() {
        return workManagerImpl;
    }

    /**
     * @return {@code true} if this work chain has cycles
     */
    public boolean hasCycles() {
        return hasCycles(this, new HashSet<String>());
    }

    public static boolean hasCycles(WorkContinuationImpl current, Set<String> visited) {
        // visited holds the ids of this chain and of every chain below it on the current path.
        visited.addAll(current.getIds());
        Set<String> prerequisiteIds = prerequisitesOf(current);

        // A cycle means a direct parent holds an id already on the path. Example: a chain with id
        // a whose parent also holds a gives visited {a} and prerequisites {a}, so true.
        for (String id : visited) {
            if (prerequisiteIds.contains(id)) {
                return true;
            }
        }

        List<WorkContinuationImpl> parents = current.getParents();
        if (parents != null && !parents.isEmpty()) {
            for (WorkContinuationImpl parent : parents) {
                if (hasCycles(parent, visited)) {
                    return true;
                }
            }
        }

        // Backtrack so sibling parent branches do not see this chain's ids.
        visited.removeAll(current.getIds());
        return false;
    }

    public static Set<String> prerequisitesOf(WorkContinuationImpl continuation) {
        Set<String> prerequisiteIds = new HashSet<>();
        List<WorkContinuationImpl> parents = continuation.getParents();
        if (parents != null && !parents.isEmpty()) {
            for (WorkContinuationImpl parent : parents) {
                prerequisiteIds.addAll(parent.getIds());
            }
        }
        return prerequisiteIds;
    }


    public boolean isEnqueued() {
        return enqueued;
    }

    public void markEnqueued() {
        enqueued = true;
    }
}
