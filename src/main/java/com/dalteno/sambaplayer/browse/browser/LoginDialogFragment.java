/*
 * Asks for a user name, a password and whether to save them, prefilled from the arguments and
 * reported to the target fragment, which must implement LoginDialogListener. OK reads the current
 * values from the views and passes them to onCredentialsEntered. The Cancel button and cancelling
 * the dialog both end in onLoginCancelled.
 */
package com.dalteno.sambaplayer.browse.browser;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;

import com.dalteno.sambaplayer.R;

public class LoginDialogFragment extends DialogFragment {

    public static final String LOGIN_DIALOG_TAG = LoginDialogFragment.class.getSimpleName();
    /**
     * These fields hold the prefill from setArguments and, after OK, the values the user entered.
     */
    public boolean saveCredentials;
    public String username;
    public String password;

    /**
     * The bundle values fill the fields that onCreateDialog writes into the views. BrowseFragment sends
     * "user", "pass" and "save".
     */
    @Override
    public void setArguments(Bundle args) {
        // A null bundle leaves the fields as they were; missing keys give null strings and false.
        if (args != null) {
            username = args.getString("user");
            password = args.getString("pass");
            saveCredentials = args.getBoolean("save");
        }
    }

    /**
     * Implemented by the target fragment; each of the dialog's endings calls exactly one of these
     * methods.
     */
    public interface LoginDialogListener {
        void onCredentialsEntered(String username, String password, boolean saveCredentials);

        void onLoginCancelled();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // Get the layout inflater
        LayoutInflater inflater = getActivity().getLayoutInflater();

        View v = inflater.inflate(R.layout.user_pass, null);

        // On recreation the prefill is skipped, so it does not overwrite what the dialog's views
        // restore.
        if (savedInstanceState == null) {
            ((EditText) v.findViewById(R.id.username)).setText(username);
            ((EditText) v.findViewById(R.id.password)).setText(password);
            ((CheckBox) v.findViewById(R.id.save)).setChecked(saveCredentials);
        }

        // Inflate and set the layout for the dialog
        // Pass null as the parent view because its going in the dialog layout
        builder.setView(v)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // The fields are overwritten with the entered values before the target is
                        // told.
                        Log.d(LOGIN_DIALOG_TAG, "OK pressed.");
                        // Values are read from the dialog's views at click time, not from the
                        // fields set in setArguments.
                        Dialog dialog = (Dialog) dialogInterface;
                        EditText usernameView = dialog.findViewById(R.id.username);
                        username = usernameView.getText().toString();
                        EditText passwordView = dialog.findViewById(R.id.password);
                        password = passwordView.getText().toString();
                        CheckBox saveCheckbox = dialog.findViewById(R.id.save);
                        saveCredentials = saveCheckbox.isChecked();

                        // The dialog is closed before the target gets the credentials, as in the
                        // Cancel path.
                        dismiss();

                        ((LoginDialogListener) getTargetFragment()).onCredentialsEntered(username, password,
                                saveCredentials);
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // A button click dismisses the dialog without cancelling it, so onCancel
                        // does not run and the target is told here.
                        Log.d(LOGIN_DIALOG_TAG, "Cancel pressed.");
                        dismiss();
                        ((LoginDialogListener) getTargetFragment()).onLoginCancelled();
                    }
                });
        return builder.create();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        // Reached by the back key or a tap outside the dialog, not by the Cancel button.
        Log.d(LOGIN_DIALOG_TAG, "Dialog canceled.");
        ((LoginDialogListener) getTargetFragment()).onLoginCancelled();
    }
}
