/*
 * Yes/no dialog that reports only a confirmation to its target fragment. newInstance stores the
 * title and icon resources in the arguments and records the target and request code; OK calls the
 * target's onActivityResult with that code and RESULT_OK, while Cancel reports nothing.
 */
package com.dalteno.sambaplayer.browse.browser;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.dalteno.sambaplayer.R;

public class ConfirmDialogFragment extends DialogFragment {
    /**
     * title and icon are resource ids; requestCode lets the target tell which question was
     * confirmed, e.g. 1 to add a bookmark and 2 to remove it.
     */
    public static ConfirmDialogFragment newInstance(int title, int icon, Fragment target, int requestCode) {
        ConfirmDialogFragment fragment = new ConfirmDialogFragment();
        Bundle args = new Bundle();
        args.putInt("param_title", title);
        args.putInt("param_icon", icon);
        fragment.setArguments(args);
        fragment.setTargetFragment(target, requestCode);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder normalDialog = new AlertDialog.Builder(getContext());
        // Values come from the arguments bundle, which is kept when the dialog is recreated.
        normalDialog.setTitle(getArguments().getInt("param_title"));
        normalDialog.setIcon(getArguments().getInt("param_icon"));
        normalDialog.setNegativeButton(R.string.cancel, (dialogInterface, i) ->
        {
            onCancelled(dialogInterface, i);
        });
        normalDialog.setPositiveButton(R.string.ok, (dialogInterface, i) ->
        {
            onConfirmed(dialogInterface, i);
        });
        return normalDialog.create();
    }

    private void onConfirmed(DialogInterface dialogInterface, int i) {
        // No Intent is passed; the request code alone says what was confirmed.
        getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, null);
    }

    private static void onCancelled(DialogInterface dialogInterface, int i) {
    }
}
