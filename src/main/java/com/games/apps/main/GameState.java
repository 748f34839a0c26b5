/*
 * Saves and loads a game's cloud snapshot with the Play Games snapshots client. Opening,
 * committing and discarding go through SnapshotCoordinator, and each open first waits until the
 * coordinator reports the name closed. saveSnapshot and loadFromSnapshot both start with
 * waitForClosedAndOpen and pass the open result to processSnapshotOpenResult, which settles
 * conflicts by keeping the newer side and trying again. A save then writes the bytes and commits
 * through writeSnapshot. A load reads the contents, gives them to a listener as text and discards
 * the snapshot. Each save or load overwrites the shared mSnapshotsClient field, and the later
 * asynchronous steps read that field.
 */
package com.games.apps.main;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.SnapshotsClient;
import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.games.snapshot.SnapshotContents;
import com.google.android.gms.games.snapshot.SnapshotMetadata;
import com.google.android.gms.games.snapshot.SnapshotMetadataChange;
import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class GameState {
    /**
     * Created on the first load and set back to null when dismissed, so a later load can build a
     * new one from its own context.
     */
    ProgressDialog mLoadingDialog;

    /**
     * Limits the recursion in processSnapshotOpenResult. Starting from 0, conflicts are resolved
     * at retryCount 0, 1, 2 and 3. After the resolve made at 3, the continuation throws without
     * looking at its result, so resolveConflict runs at most four times.
     */
    private static final int MAX_SNAPSHOT_RESOLVE_RETRIES = 3;
    public static int RC_SAVE_SNAPSHOT = 399;
    int retryCount = 0;
    /**
     * processOpenDataOrConflict compares its request code with this value to decide whether a
     * conflict starts a new load.
     */
    int RC_LOAD_SNAPSHOT = 8899;


    //
    //Write Code
    //
    private SnapshotsClient mSnapshotsClient = null;

    interface GameSavedListener {
        void onGameSavedListener();
    }

    /**
     * Opens the snapshot, resolves any conflict, writes data and commits. The listener is called
     * only when the commit succeeds. Every failure along the way is caught and dropped or only
     * logged, so the caller then gets no callback at all; a conflict left unresolved is closed.
     */
    void saveSnapshot(
            SnapshotsClient mSnapshotsClient,
            final SnapshotMetadata snapshotMetadata,
            final Context context,
            final String snapshotName,
            final byte[] data,
            final Bitmap coverImage,
            final String desc,
            final GameSavedListener listener) {
        try {
            // Stored before opening because waitForClosedAndOpen, writeSnapshot and closeConflict
            // read the field, not this parameter.
            this.mSnapshotsClient = mSnapshotsClient;

            Utility.logEC("Save Snapshot " + snapshotName);

            // With metadata that has a unique name, that name is opened instead of snapshotName.
            Task<SnapshotsClient.DataOrConflict<Snapshot>> task = waitForClosedAndOpen(snapshotMetadata, snapshotName, context);

            task.addOnCompleteListener(new OnCompleteListener<SnapshotsClient.DataOrConflict<Snapshot>>() {
                @Override
                public void onComplete(Task<SnapshotsClient.DataOrConflict<Snapshot>> task) {
                    if (task != null) {
                        try {
                            final SnapshotsClient.DataOrConflict<Snapshot> result = task.getResult();
                            if (result != null) {
                                // Starting at 0 gives the full resolve budget set by
                                // MAX_SNAPSHOT_RESOLVE_RETRIES.
                                Task<Snapshot> resolved = processSnapshotOpenResult(context, result, 0);
                                // A non-conflict result yields an already successful task, so this
                                // listener only fires for real conflicts, where getConflict is not
                                // null.
                                resolved.addOnFailureListener(closeConflict(result));

                                resolved.addOnSuccessListener(new OnSuccessListener<Snapshot>() {
                                    @Override
                                    public void onSuccess(Snapshot snapshot) {
                                        if (snapshot != null) {
                                            // writeSnapshot commits and closes through the
                                            // coordinator, so no separate close follows here.
                                            Task<SnapshotMetadata> res = writeSnapshot(snapshot, data);

                                            res.addOnCompleteListener(new OnCompleteListener<SnapshotMetadata>() {
                                                @Override
                                                public void onComplete(Task<SnapshotMetadata> task) {
                                                    try {
                                                        if (task != null) {
                                                            if (task.isSuccessful()) {
                                                                Utility.logEC("Snapshot saved!");
                                                                listener.onGameSavedListener();
                                                            }
                                                        }
                                                    } catch (Exception e) {
                                                    }
                                                }
                                            });
                                        }
                                    }
                                });
                            }
                        } catch (Exception e) {
                        }
                    }
                }
            });
        } catch (Exception ex) {
            Utility.logEC("Save Snapshot exception " + ex.getLocalizedMessage());
        }
    }

    /**
     * Turns an open result into a task for one usable snapshot. A non-conflict is wrapped in a
     * task that is already complete. A conflict is resolved, and the new open result is passed
     * back in with retryCount + 1.
     */
    Task<Snapshot> processSnapshotOpenResult(
            final Context context,
            SnapshotsClient.DataOrConflict<Snapshot> result,
            final int retryCount) {

        if (!result.isConflict()) {
            // There was no conflict, so return the result of the source.
            TaskCompletionSource<Snapshot> source =
                    new TaskCompletionSource<>();
            source.setResult(result.getData());
            return source.getTask();
        }

        // There was a conflict.  Try resolving it by selecting the newest of the conflicting snapshots.
        SnapshotsClient.SnapshotConflict conflict = result.getConflict();

        Snapshot snapshot = conflict.getSnapshot();
        Snapshot conflictSnapshot = conflict.getConflictingSnapshot();

        // A tie keeps snapshot. Timestamps 1000 and 1000 pick snapshot, while 1000 and 2000 pick
        // conflictSnapshot.
        Snapshot resolvedSnapshot =
                snapshot.getMetadata().getLastModifiedTimestamp()
                        < conflictSnapshot.getMetadata().getLastModifiedTimestamp()
                        ? conflictSnapshot
                        : snapshot;

        // Resolution uses a client built from the last signed-in account, not mSnapshotsClient,
        // and does not go through SnapshotCoordinator.
        return Games.getSnapshotsClient(context, GoogleSignIn.getLastSignedInAccount(context))
                .resolveConflict(conflict.getConflictId(), resolvedSnapshot)
                .continueWithTask(
                        new Continuation<SnapshotsClient.DataOrConflict<Snapshot>,
                                Task<Snapshot>>() {
                            @Override
                            public Task<Snapshot> then(Task<SnapshotsClient.DataOrConflict<Snapshot>> task)
                                    throws Exception {
                                // An exception thrown here, including one that task.getResult()
                                // rethrows from a failed resolve, fails the returned task and so
                                // fires the caller's failure listeners.
                                if (retryCount < MAX_SNAPSHOT_RESOLVE_RETRIES) {
                                    // Recursively attempt again
                                    return processSnapshotOpenResult(context, task.getResult(), retryCount + 1);
                                } else {
                                    // Too many attempts, give up
                                    throw new Exception("Could not resolve snapshot conflicts");
                                }
                            }
                        });
    }

    /**
     * When resolving fails, discards the conflict's snapshot, so that the coordinator sees the name
     * closed and later saves and loads of it do not wait forever.
     */
    private OnFailureListener closeConflict(final SnapshotsClient.DataOrConflict<Snapshot> result) {
        return new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                SnapshotCoordinator.getInstance().discardAndClose(mSnapshotsClient, result.getConflict().getSnapshot());
            }
        };
    }

    /**
     * Returns null for a null snapshot; saveSnapshot checks for null before it calls this.
     */
    private Task<SnapshotMetadata> writeSnapshot(
            Snapshot snapshot,
            byte[] data) {

        // Set the data payload for the snapshot.
        if (snapshot != null) {
            // writeBytes replaces the existing contents, so the saved payload is exactly data.
            // commitAndClose then persists it together with the new description.
            snapshot.getSnapshotContents().writeBytes(data);
        } else {
            return null;
        }

        // Create the change operation.
        SnapshotMetadataChange metadataChange =
                new SnapshotMetadataChange.Builder().setDescription("Modified data at: "+getDateTime()).build();

        // Commit the operation.

        return SnapshotCoordinator.getInstance().commitAndClose(mSnapshotsClient, snapshot, metadataChange);
    }

    /**
     * Formats the current time in the default locale and time zone, with a 24-hour hour field; it
     * is used only in the snapshot description.
     */
    private String getDateTime() {
        return new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(new Date());
    }


    //
    //Read Code
    //
    String TAG = "PLAYGAMESTATE";

    /**
     * Picks the name, waits for the coordinator to report that name closed, and then opens the
     * snapshot through the coordinator, either by metadata or by name.
     */
    private Task<SnapshotsClient.DataOrConflict<Snapshot>> waitForClosedAndOpen(
            final SnapshotMetadata snapshotMetadata,
            String currentSaveName,
            final Context context) {
        final boolean useMetadata = snapshotMetadata != null && snapshotMetadata.getUniqueName() != null;
        if (useMetadata) {
            Log.i(TAG, "Opening snapshot using metadata: " + snapshotMetadata);
        } else {
            Log.i(TAG, "Opening snapshot using currentSaveName: " + currentSaveName);
        }

        // Reassigned so that the wait and the log agree with the name that is opened; filename is
        // a final copy for the anonymous class.
        currentSaveName = useMetadata ? snapshotMetadata.getUniqueName() : currentSaveName;
        final String filename = currentSaveName;

        Task<Result> task = SnapshotCoordinator.getInstance().waitForClosed(currentSaveName);
        // This empty listener does not stop the chain. The continuation below never reads the
        // wait's result, so the open is attempted even when waiting failed.
        task = task.addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
            }
        });

        return task.continueWithTask(new Continuation<Result, Task<SnapshotsClient.DataOrConflict<Snapshot>>>() {
            @Override
            public Task<SnapshotsClient.DataOrConflict<Snapshot>> then(Task<Result> task) throws Exception {
                Task<SnapshotsClient.DataOrConflict<Snapshot>> openTask = null;
                // useMetadata is fixed before the wait, so the open mode always matches the one
                // logged above.
                if (useMetadata) {
                    openTask = SnapshotCoordinator.getInstance().open(mSnapshotsClient, snapshotMetadata);
                } else {
                    openTask = SnapshotCoordinator.getInstance().open(mSnapshotsClient, filename, true);
                }
                return openTask.addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                    }
                });
            }
        });
    }

    /*
     * Loads the Snapshot and passes its contents to the listener as a UTF-8 string.
     * */
    private byte[] mSaveGameData;

    /**
     * Dismissing the dialog is left to loadFailed or to the end of the success path. The snapshot
     * is only read and then discarded, never committed.
     */
    public void loadFromSnapshot(
            final Context context,
            final SnapshotMetadata snapshotMetadata,
            SnapshotsClient mSnapshotClient,
            final String mCurrentSaveName,
            final GameLoadListener listener) {
        try {
            Utility.logEC("loadFromSnapshot");
            mSnapshotsClient= mSnapshotClient;

            // Kept across loads while the field is set, so a dialog that was never dismissed is
            // shown again instead of replaced.
            if(mLoadingDialog==null) {
                mLoadingDialog = new ProgressDialog(context);
            }
            mLoadingDialog.show();

            // When opening or resolving fails, the dialog is closed and the listener is not called.
            final OnFailureListener loadFailed = new OnFailureListener() {
                @Override
                public void onFailure(Exception e) {
                    if (mLoadingDialog != null) {
                        mLoadingDialog.dismiss();
                        mLoadingDialog = null;
                    }
                }
            };
            Task<SnapshotsClient.DataOrConflict<Snapshot>> task = waitForClosedAndOpen(snapshotMetadata, mCurrentSaveName, context);
            // Attached to the open task here and to the resolve task below, so either failure
            // closes the dialog. The null check makes a second call harmless.
            task.addOnFailureListener(loadFailed);
            task.addOnSuccessListener(new OnSuccessListener<SnapshotsClient.DataOrConflict<Snapshot>>() {
                @Override
                public void onSuccess(SnapshotsClient.DataOrConflict<Snapshot> result) {
                    if (result != null) {
                        Task<Snapshot> resolved = processSnapshotOpenResult(context, result, 0);
                        // A failed resolve both discards the first conflict's snapshot and closes
                        // the dialog; the listener gets no call.
                        resolved.addOnFailureListener(closeConflict(result)).addOnFailureListener(loadFailed);
                        resolved.addOnSuccessListener(new OnSuccessListener<Snapshot>() {
                            @Override
                            public void onSuccess(Snapshot snapshot) {
                                // A null snapshot happens when a non-conflict open carried no
                                // data; it skips reading but still reaches the discard and
                                // dismissal below.
                                if (snapshot == null) {
                                    Utility.logEC(
                                            "Conflict was not resolved automatically, waiting for user"
                                                    + " to resolve.");
                                } else {
                                    // load game snapshot
                                    try {
                                        SnapshotContents snapshotContents = snapshot.getSnapshotContents();
                                        if (snapshotContents != null) {
                                            // A null array is passed to the listener as the
                                            // four-letter text "null", not as a Java null, so
                                            // callers cannot tell it apart from stored text
                                            // "null".
                                            mSaveGameData = snapshotContents.readFully();
                                            try {
                                                if (mSaveGameData != null) {
                                                    // The last catch below also takes any exception the
                                                    // listener throws, so a failing listener does not
                                                    // prevent the discard and dismissal.
                                                    String data = new String(mSaveGameData, "UTF-8");
                                                    listener.onGameLoadListener(data);
                                                }
                                                else{
                                                    Utility.logEC("************************************");
                                                    listener.onGameLoadListener("null");
                                                }
                                            }
                                            catch (UnsupportedEncodingException e) {
                                                Utility.logEC("************************************Exception");
                                                e.printStackTrace();
                                            }
                                            catch (Exception ex) {
                                                Utility.logEC("************************************Exception"+ex.getLocalizedMessage());
                                            }
                                        }

                                        Utility.logEC("Snapshot loaded.");

                                    } catch (IOException e) {
                                        // Handle error while reading Snapshot contents
                                        Utility.logEC("Error while reading snapshot contents: " + e.getMessage());
                                    }
                                }
                                // Reached for null and non-null snapshots and after read errors,
                                // so every resolved load ends by discarding through the
                                // coordinator.
                                SnapshotCoordinator.getInstance()
                                        .discardAndClose(mSnapshotsClient, snapshot)
                                        .addOnFailureListener(new OnFailureListener() {
                                            @Override
                                            public void onFailure(Exception e) {
                                            }
                                        });

                                // Dismissed only if still showing. Otherwise the field keeps the
                                // dialog and the next load shows it again.
                                if(mLoadingDialog!=null){
                                    if(mLoadingDialog.isShowing()){
                                        mLoadingDialog.dismiss();
                                        mLoadingDialog = null;
                                    }
                                }
                            }
                        });
                    }
                }
            });
        }
        catch (Exception e){

        }
    }
    interface GameLoadListener {
        void onGameLoadListener(String loadData);
    }
    /**
     * Works on a result already in hand. Without a conflict it returns the data. With a conflict
     * it returns null and, only for RC_LOAD_SNAPSHOT, starts a new load whose text reaches the
     * listener rather than the return value.
     */
    Snapshot processOpenDataOrConflict(int requestCode, SnapshotsClient.DataOrConflict<Snapshot> result, int retryCount,
                                       final Context context,
                                       final SnapshotMetadata snapshotMetadata,
                                       SnapshotsClient mSnapshotClient, final String mCurrentSaveName,
                                       final GameLoadListener listener) {
        if (!result.isConflict()) {
            // There was no conflict, so return the result of the source.
            return result.getData();
        }

        Log.i(TAG, "Open resulted in a conflict!");
        SnapshotsClient.SnapshotConflict conflict = result.getConflict();

        if (requestCode == RC_LOAD_SNAPSHOT) {
            // Load again, using the conflicting snapshot's metadata when a conflict id is present.
            if (conflict.getConflictId() == null) {
                loadFromSnapshot(context, snapshotMetadata, mSnapshotClient, mCurrentSaveName, listener);
            } else {
                loadFromSnapshot(context, conflict.getSnapshot().getMetadata(),
                        mSnapshotClient, mCurrentSaveName, listener);
            }


        }
        return null;
    }

    /**
     * Handle potential exceptions related to Snapshots Service
     */
    private void handleException(Exception exception, String details, Context context) {
        int status = 0;

        if (exception instanceof ApiException) {
            ApiException apiException = (ApiException) exception;
            status = apiException.getStatusCode();
        }

        // Show a dialog with what went wrong.
        new AlertDialog.Builder(context)
                .setMessage(details)
                .setNeutralButton(android.R.string.ok, null)
                .show();

        switch (status) {
            case 26570:
                Log.i(TAG, "Error: Snapshot not found");
                break;

            case 26572:
                Log.i(TAG, "Error: Snapshot contents unavailable");
                break;

            case 26575:
                Log.i(TAG, "Error: Snapshot folder unavailable");
                break;
        }
    }

}
