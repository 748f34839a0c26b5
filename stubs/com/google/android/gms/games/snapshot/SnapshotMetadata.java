// Stand-in for Google Play Games services (not rebuilt): a saved game's unique name, description
// and last-modified time.
package com.google.android.gms.games.snapshot;

public final class SnapshotMetadata {

    private final String uniqueName;
    private final String description;
    private final long lastModifiedTimestamp;

    public SnapshotMetadata(String uniqueName, String description, long lastModifiedTimestamp) {
        this.uniqueName = uniqueName;
        this.description = description;
        this.lastModifiedTimestamp = lastModifiedTimestamp;
    }

    public String getUniqueName() {
        return uniqueName;
    }

    public long getLastModifiedTimestamp() {
        return lastModifiedTimestamp;
    }

    @Override
    public String toString() {
        return uniqueName + " (" + description + ", " + lastModifiedTimestamp + ")";
    }
}
