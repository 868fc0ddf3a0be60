package app.freezer.helper;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.fragment.app.FragmentActivity;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Minimal background-task helper.
 *
 * Runs doInBackground on a single-thread executor behind a progress
 * dialog, then onPostExecute on the main thread.
 */
public abstract class ProgressTask {

    public final Context context;
    public final String title;
    public int progress = 0;
    public DelayedProgressDialog dialog = null;
    public final ExecutorService executor;

    public ProgressTask(Context context, String title) {
        this.context = context;
        this.title = title;
        // Each task owns a single-thread executor, shut down once runTask has queued its work,
        // so its thread ends when that work is done.
        this.executor = Executors.newSingleThreadExecutor();
    }

    /** Shows the progress dialog and starts the background work. */
    public void onPreExecute() {
        runTask();
    }

    /** Runs on a background thread. */
    public abstract void doInBackground();

    /** Called on the main thread after background work completes. */
    public abstract void onPostExecute();

    public final void showDialog() {
        try {
            if (this.dialog == null) {
                dialog = new DelayedProgressDialog();
                dialog.setCancelable(false);
            }

            // context must be a FragmentActivity. Otherwise the cast throws and is logged, and the
            // work still runs without a dialog.
            dialog.show(((FragmentActivity) this.context).getSupportFragmentManager(), "tag");
        } catch (Exception ex) {
            Log.e("MyProgressAsyncTasks", "Exception: ", ex);
        }
    }

    public final void dismissDialog() {
        try {
            if (dialog != null) {
                // Dismissal is done through the dialog's onProgressUpdate.
                dialog.onProgressUpdate();
            }
        } catch (Exception ex) {
            Log.e("MyProgressAsyncTasks", "Exception: ", ex);
        }
    }

    public static void dismissFromTask(ProgressTask t) {
        t.dismissDialog();
    }

    public final void runTask() {
        showDialog();
        executor.execute(new Runnable() {
            @Override
            public void run() {
                doInBackground();
                // onPostExecute runs before the dialog is dismissed, both on the main thread. If
                // doInBackground throws, neither runs and the dialog stays up.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        onPostExecute();
                        dismissFromTask(ProgressTask.this);
                    }
                });
            }
        });
        executor.shutdown();
    }
}
