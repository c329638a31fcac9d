/*
 * Builds an alert dialog for a missing internet connection. The positive button only shows a short
 * toast. The negative button opens the system Wi-Fi settings. AlertDialog buttons dismiss the
 * dialog after their click handler runs.
 */
package com.eldarex.humanapp.ui.fragments;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.eldarex.humanapp.R;

public class AlertInternetFragment extends DialogFragment {
    private static final String TAG = "AlertInternet";

    private Context context;
    String error = "";

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // getActivity is only non-null while the fragment is attached, which holds when the
        // framework calls onCreateDialog.
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
        alertDialog.setIcon(R.drawable.ic_wifi_alerta);
        alertDialog.setTitle(R.string.dialog_title);
        alertDialog.setMessage("Sin conexion a Internet. Desea activar WIFI?")
                .setPositiveButton(R.string.cerrar, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                                // Shows a toast and nothing else; the connection state is not
                                // checked or changed.
                                Toast.makeText(getContext(),"Sin conexión a internet.",Toast.LENGTH_SHORT).show();
                    }
                }).setNegativeButton(R.string.continuar, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Uses the platform settings action, so the system decides which settings screen
                // handles it.
                startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
            }
        });
        return alertDialog.create();
    }
}
