/*
 * Builds an alert dialog with the same icon and title as the no-connection alert, with its message
 * taken from a string resource. The positive button opens LoginActivity. The negative button only
 * shows a toast about a weak connection. Each button also dismisses the dialog.
 */
package com.eldarex.humanapp.ui.fragments;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.eldarex.humanapp.R;
import com.eldarex.humanapp.ui.activities.LoginActivity;

public class DialogoFragment extends DialogFragment {
    private static final String TAG = "DialogFragment";

    private Context context;
    String error = "";

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
        alertDialog.setIcon(R.drawable.ic_wifi_alerta);
        alertDialog.setTitle(R.string.dialog_title);
        alertDialog.setMessage(R.string.dialog_message)
                .setPositiveButton(R.string.cerrar, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Starts LoginActivity on top of the current activity without finishing
                        // it, so Back returns to that activity.
                        startActivity(new Intent(getContext(), LoginActivity.class));
                    }
                }).setNegativeButton(R.string.continuar, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                        // Only informs the user; closing the dialog is left to AlertDialog's
                        // default dismiss on click.
                        Toast.makeText(getContext(),"Su conexión a internet es DEBIL.",Toast.LENGTH_SHORT).show();
            }
        });
        return alertDialog.create();
    }
}
