/*
 * A dialog fragment whose whole view is a ProgressBar built in code, with no layout file.
 */
package app.freezer.helper;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.fragment.app.DialogFragment;

/**
 * A spinner shown while a task runs; onProgressUpdate closes it.
 */
public class DelayedProgressDialog extends DialogFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return new ProgressBar(inflater.getContext());
    }

    public void onProgressUpdate() {
        // Allows state loss so closing works even after the activity saved its state.
        dismissAllowingStateLoss();
    }
}
