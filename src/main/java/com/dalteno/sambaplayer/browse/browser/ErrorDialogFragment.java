/*
 * Alert for a folder that could not be opened, offering a single back button. Both that button and
 * cancelling the dialog call onBackRequested on the target fragment, which must implement
 * ErrorDialogListener.
 */
package com.dalteno.sambaplayer.browse.browser;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;

import androidx.fragment.app.DialogFragment;

import com.dalteno.sambaplayer.R;

public class ErrorDialogFragment extends DialogFragment {

    public static final String ERROR_DIALOG_TAG = ErrorDialogFragment.class.getSimpleName();

    /**
     * Implemented by the fragment that shows this dialog; it decides what going back means.
     */
    public interface ErrorDialogListener {
        void onBackRequested();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder normalDialog = new AlertDialog.Builder(getContext());
        normalDialog.setTitle(R.string.error_accessing_folder);
        normalDialog.setIcon(R.drawable.dialog_error);

        normalDialog.setNegativeButton(R.string.back, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                ((ErrorDialogListener) getTargetFragment()).onBackRequested();
            }
        });

        return normalDialog.create();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        // Whatever getTargetFragment() returns must implement ErrorDialogListener, or this cast throws
        // ClassCastException.
        Log.d(ERROR_DIALOG_TAG, "Dialog canceled.");
        ((ErrorDialogListener) getTargetFragment()).onBackRequested();
    }
}
