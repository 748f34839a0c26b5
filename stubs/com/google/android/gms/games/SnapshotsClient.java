// Stand-in for Google Play Games services (not rebuilt): saved games by unique name. A commit made
// on a snapshot opened before the kept one was replaced is a conflict, reported at the next open
// until resolveConflict keeps the one chosen.
package com.google.android.gms.games;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.games.snapshot.SnapshotContents;
import com.google.android.gms.games.snapshot.SnapshotMetadata;
import com.google.android.gms.games.snapshot.SnapshotMetadataChange;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.IOException;
import java.io.UncheckedIOException;

public class SnapshotsClient {

    /** The status code of a snapshot that does not exist. */
    private static final int SNAPSHOT_NOT_FOUND = 26570;

    private final GamesState state;

    SnapshotsClient(GamesState state) {
        this.state = state;
    }

    public static final class DataOrConflict<T> {

        private final T data;
        private final SnapshotConflict conflict;

        DataOrConflict(T data, SnapshotConflict conflict) {
            this.data = data;
            this.conflict = conflict;
        }

        public boolean isConflict() {
            return conflict != null;
        }

        public T getData() {
            return data;
        }

        public SnapshotConflict getConflict() {
            return conflict;
        }
    }

    /** The kept snapshot and the oldest commit that was made on an older version. */
    public static final class SnapshotConflict {

        private final String conflictId;
        private final Snapshot snapshot;
        private final Snapshot conflictingSnapshot;

        SnapshotConflict(String conflictId, Snapshot snapshot, Snapshot conflictingSnapshot) {
            this.conflictId = conflictId;
            this.snapshot = snapshot;
            this.conflictingSnapshot = conflictingSnapshot;
        }

        public String getConflictId() {
            return conflictId;
        }

        public Snapshot getSnapshot() {
            return snapshot;
        }

        public Snapshot getConflictingSnapshot() {
            return conflictingSnapshot;
        }
    }

    /** A new name gives an empty snapshot when createIfNotFound is set. */
    public Task<DataOrConflict<Snapshot>> open(String fileName, boolean createIfNotFound) {
        // Saved games live only in this process's memory, unlike Play Games services, which keep
        // them in the player's cloud storage.
        synchronized (state) {
            GamesState.Saved saved = state.saves.get(fileName);
            if (saved == null && createIfNotFound) {
                saved = new GamesState.Saved(new Snapshot(
                        new SnapshotMetadata(fileName, "", System.currentTimeMillis()),
                        new SnapshotContents(new byte[0])));
                state.saves.put(fileName, saved);
            }
            if (saved == null) {
                return Tasks.forException(new ApiException(new Status(SNAPSHOT_NOT_FOUND)));
            }
            return state.answer(openResult(saved));
        }
    }

    public Task<DataOrConflict<Snapshot>> open(SnapshotMetadata metadata) {
        return open(metadata.getUniqueName(), false);
    }

    /** The new version is kept, unless the snapshot was opened on an older one: then it is a conflict. */
    public Task<SnapshotMetadata> commitAndClose(Snapshot snapshot, SnapshotMetadataChange change) {
        synchronized (state) {
            Integer openedOn = state.opened.remove(snapshot);
            if (openedOn == null) {
                return Tasks.forException(new IllegalStateException("Snapshot is not open"));
            }
            String name = snapshot.getMetadata().getUniqueName();
            Snapshot committed = new Snapshot(
                    new SnapshotMetadata(name, change.getDescription(), System.currentTimeMillis()),
                    new SnapshotContents(bytes(snapshot)));
            GamesState.Saved saved = state.saves.get(name);
            // Here a conflict arises only from opens that overlap in this process, while Play
            // Games services also report conflicts between devices.
            if (openedOn < saved.version) {
                saved.conflicts.add(committed);
            } else {
                saved.kept = committed;
                saved.version++;
            }
            return state.answer(committed.getMetadata());
        }
    }

    public Task<Void> discardAndClose(Snapshot snapshot) {
        synchronized (state) {
            if (state.opened.remove(snapshot) == null) {
                return Tasks.forException(new IllegalStateException("Snapshot is not open"));
            }
            return state.answer(null);
        }
    }

    /** Keeps the chosen snapshot as it is, time included, and opens the name again. */
    public Task<DataOrConflict<Snapshot>> resolveConflict(String conflictId, Snapshot snapshot) {
        synchronized (state) {
            GamesState.Saved saved = state.saves.get(snapshot.getMetadata().getUniqueName());
            if (saved == null || saved.conflicts.isEmpty() || !conflictId.equals(conflictId(saved))) {
                return Tasks.forException(new IllegalStateException("No conflict " + conflictId));
            }
            saved.kept = copy(snapshot);
            saved.conflicts.remove();
            saved.version++;
            return state.answer(openResult(saved));
        }
    }

    private DataOrConflict<Snapshot> openResult(GamesState.Saved saved) {
        if (!saved.conflicts.isEmpty()) {
            return new DataOrConflict<>(null, new SnapshotConflict(conflictId(saved),
                    copy(saved.kept), copy(saved.conflicts.peek())));
        }
        Snapshot snapshot = copy(saved.kept);
        state.opened.put(snapshot, saved.version);
        return new DataOrConflict<>(snapshot, null);
    }

    private static String conflictId(GamesState.Saved saved) {
        return saved.kept.getMetadata().getUniqueName() + "/" + saved.version;
    }

    private static Snapshot copy(Snapshot snapshot) {
        return new Snapshot(snapshot.getMetadata(), new SnapshotContents(bytes(snapshot)));
    }

    private static byte[] bytes(Snapshot snapshot) {
        try {
            return snapshot.getSnapshotContents().readFully();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
