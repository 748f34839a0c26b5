/*
 * Tracks open snapshot names in a set and parks callers of waitForClosed in per-name lists of
 * TaskCompletionSource until that name closes. open marks the name before calling the client and
 * clears it only if the open task fails. commitAndClose and discardAndClose clear it once their
 * task completes either way, releasing every waiter with RESULT_SUCCESS. open does not wait by
 * itself, so a caller that must not overlap calls waitForClosed first. The bookkeeping methods are
 * synchronized on the single instance, so task listeners and callers on other threads share one
 * consistent state.
 */
package com.games.apps.main;

import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.SnapshotsClient;
import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.games.snapshot.SnapshotMetadata;
import com.google.android.gms.games.snapshot.SnapshotMetadataChange;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Keeps the opens and closes of one snapshot name from overlapping. A name is open from open until
 * the task of its commitAndClose or discardAndClose ends (or until the open fails), and
 * waitForClosed answers once it is not.
 */
public class SnapshotCoordinator {

    /**
     * There is one process-wide instance, so every caller shares the same set of open names.
     */
    private static final SnapshotCoordinator INSTANCE = new SnapshotCoordinator();

    private final Set<String> openNames = new HashSet<>();
    private final Map<String, List<TaskCompletionSource<Result>>> waiting = new HashMap<>();

    public static SnapshotCoordinator getInstance() {
        return INSTANCE;
    }

    public synchronized Task<Result> waitForClosed(String name) {
        // A name never opened, or already closed, gets a task that is already complete.
        if (!openNames.contains(name)) {
            return Tasks.forResult(Status.RESULT_SUCCESS);
        }
        TaskCompletionSource<Result> closed = new TaskCompletionSource<>();
        List<TaskCompletionSource<Result>> list = waiting.get(name);
        if (list == null) {
            list = new ArrayList<>();
            waiting.put(name, list);
        }
        list.add(closed);
        return closed.getTask();
    }

    public Task<SnapshotsClient.DataOrConflict<Snapshot>> open(SnapshotsClient client, String name, boolean createIfNotFound) {
        // The name is marked before the client call, so a waitForClosed that arrives while the
        // open is running already waits.
        setOpen(name);
        // A successful open leaves the name marked, and only a later commitAndClose or
        // discardAndClose clears it.
        return closeOnFailure(name, client.open(name, createIfNotFound));
    }

    public Task<SnapshotsClient.DataOrConflict<Snapshot>> open(SnapshotsClient client, SnapshotMetadata metadata) {
        setOpen(metadata.getUniqueName());
        return closeOnFailure(metadata.getUniqueName(), client.open(metadata));
    }

    public Task<SnapshotMetadata> commitAndClose(SnapshotsClient client, Snapshot snapshot, SnapshotMetadataChange change) {
        // A null snapshot fails the returned task without calling the client or changing the open
        // set.
        if (snapshot == null) {
            return Tasks.forException(new IllegalArgumentException("No snapshot to commit"));
        }
        return closeWhenDone(snapshot, client.commitAndClose(snapshot, change));
    }

    public Task<Void> discardAndClose(SnapshotsClient client, Snapshot snapshot) {
        if (snapshot == null) {
            return Tasks.forException(new IllegalArgumentException("No snapshot to discard"));
        }
        return closeWhenDone(snapshot, client.discardAndClose(snapshot));
    }

    private synchronized void setOpen(String name) {
        openNames.add(name);
    }

    private synchronized void setClosed(String name) {
        openNames.remove(name);
        // The waiting list is removed together with the name, so each waiter is completed once and
        // a later wait starts a new list.
        List<TaskCompletionSource<Result>> list = waiting.remove(name);
        if (list != null) {
            for (TaskCompletionSource<Result> closed : list) {
                closed.setResult(Status.RESULT_SUCCESS);
            }
        }
    }

    private <T> Task<T> closeOnFailure(final String name, Task<T> task) {
        // addOnFailureListener returns the same task, so the caller still sees the original result
        // and failure.
        return task.addOnFailureListener(e -> setClosed(name));
    }

    private <T> Task<T> closeWhenDone(Snapshot snapshot, Task<T> task) {
        // The name is taken from the metadata before the close starts, and the listener keeps only
        // that string.
        final String name = snapshot.getMetadata().getUniqueName();
        // The complete listener runs on success and on failure, so a failed commit or discard
        // still frees the name.
        return task.addOnCompleteListener(t -> setClosed(name));
    }
}
