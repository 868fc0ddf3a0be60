/*
 * Subclasses run work off the main thread with an optional spinner: showProgress opens a
 * DelayedProgressDialog on the activity, and updateProgress closes it and clears the field, so a
 * second call does nothing.
 */
package app.freezer.helper;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.fragment.app.FragmentActivity;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * execute() runs onStart on the calling thread, runInBackground on a worker thread, then
 * onFinished on the main thread.
 */
public abstract class BackgroundTask {
    public final FragmentActivity activity;
    public DelayedProgressDialog dialog;

    public BackgroundTask(FragmentActivity activity) {
        this.activity = activity;
    }

    public abstract void onStart();

    public abstract void runInBackground();

    public abstract void onFinished();

    public void execute() {
        onStart();
        // Each call builds its own single-thread executor, so separately started tasks run
        // concurrently.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(() -> {
            runInBackground();
            // Posting to the main looper lets onFinished touch views; if runInBackground throws,
            // this post is skipped and onFinished never runs.
            new Handler(Looper.getMainLooper()).post(this::onFinished);
        });
        // The thread ends once the queued work is done.
        executor.shutdown();
    }

    public void showProgress() {
        try {
            dialog = new DelayedProgressDialog();
            dialog.setCancelable(false);
            // Any failure while showing is logged, not thrown; dialog is already set by then.
            dialog.show(activity.getSupportFragmentManager(), "tag");
        } catch (Exception ex) {
            Log.e("BackgroundTask", "Exception: ", ex);
        }
    }

    public void updateProgress() {
        try {
            if (dialog != null) {
                dialog.onProgressUpdate();
                dialog = null;
            }
        } catch (Exception ex) {
            Log.e("BackgroundTask", "Exception: ", ex);
        }
    }
}
