// Stand-in for Google Play Games services (not rebuilt): the bytes of an opened saved game.
package com.google.android.gms.games.snapshot;

import java.io.IOException;

public final class SnapshotContents {

    private byte[] bytes;

    public SnapshotContents(byte[] bytes) {
        this.bytes = bytes;
    }

    /** Replaces the whole contents. */
    public boolean writeBytes(byte[] content) {
        bytes = content.clone();
        // Always true here; Play Games returns false when the write fails.
        return true;
    }

    public byte[] readFully() throws IOException {
        return bytes.clone();
    }
}
