/*
 * Checks three fields, then the network, then asks the Login service; only the code "0" stores the
 * session and replaces this screen with MainActivity. The two links open
 * GetParametrosForgotNipActivity with a "view" extra naming the flow that follows. Any other code
 * becomes a toast from the string resource of that name or the raw code, a non-2xx status becomes
 * a toast of its number, and a failed call shows a dialog.
 */
package com.eldarex.humanapp.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.eldarex.humanapp.R;
import com.eldarex.humanapp.model.request.LoginRequest;
import com.eldarex.humanapp.model.response.LoginResponse;
import com.eldarex.humanapp.services.ApiUtils;
import com.eldarex.humanapp.ui.fragments.AlertInternetFragment;
import com.eldarex.humanapp.ui.fragments.DialogoFragment;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import utils.Utilities;

/**
 * Logs the employee in with company key, employee number and NIP, stores the session and opens
 * MainActivity. Also leads to NIP recovery and NIP creation.
 */
public class LoginActivity extends AppCompatActivity {

    // CONSTANTS
    private static final String TAG_SUCCESS = "onSuccess";
    private static final String TAG_ONFAILURE = "onFailure";
    /**
     * AppTestSupport.session writes this same file and the keys keycompany, keynumcompany and
     * keyemployee, so these names must stay in step.
     */
    private static final String SHARED_PREF_NAME = "mysharedpref";
    private static final String KEY_COMP = "keycompany";
    private static final String KEY_NUM_COMP = "keynumcompany";
    private static final String KEY_EMP = "keyemployee";
    private static final String KEY_NIP = "keynyp";
    private static final String KEY_IDIO = "keyidio";

    // CONTROLS
    EditText edtCompany, edtEmployee, edtNip;
    Button btnLogin;
    TextView txtForgotNip, txtAddNip;
    ProgressBar progressLogin;

    // VARIABLES
    String company, employee, nip;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        castData();
        listenButtons();
    }

    private void castData() {
        edtCompany = findViewById(R.id.edtCompany);
        edtEmployee = findViewById(R.id.edtEmployee);
        edtNip = findViewById(R.id.edtNip);
        btnLogin = findViewById(R.id.btnLogin);
        txtForgotNip = findViewById(R.id.txtForgotNip);
        txtAddNip = findViewById(R.id.txtAddNip);
        progressLogin = findViewById(R.id.progressLogin);
    }

    private void listenButtons() {
        btnLogin.setOnClickListener(view -> {
            // Fields are re-read on every tap, so the members hold the last submitted text.
            loadData();
            if (validateFields()) {
                // Connectivity is checked only after validation, so an empty field shows its toast
                // even offline.
                if (isConnected()) {
                    showProgres();
                    loadServiceLogin();
                } else {
                    new AlertInternetFragment().show(getSupportFragmentManager(), "AlertInternet");
                }
            }
        });
        txtForgotNip.setOnClickListener(view -> openGetParametros("ForgotNipActivity"));
        // Both links open the same parameters screen; the view extra tells it which of the two
        // flows follows.
        txtAddNip.setOnClickListener(view -> openGetParametros("AddNipActivity"));
    }

    private void openGetParametros(String view) {
        Intent intent = new Intent(this, GetParametrosForgotNipActivity.class);
        intent.putExtra("view", view);
        startActivity(intent);
    }

    private void loadData() {
        company = edtCompany.getText().toString().trim();
        employee = edtEmployee.getText().toString().trim();
        nip = edtNip.getText().toString().trim();
    }

    private boolean validateFields() {
        if (company.isEmpty()) {
            Toast.makeText(this, getString(R.string.get_parametros_validate_company), Toast.LENGTH_SHORT).show();
            return false;
        }
        if (employee.isEmpty()) {
            Toast.makeText(this, getString(R.string.get_parametros_validate_employee), Toast.LENGTH_SHORT).show();
            return false;
        }
        if (nip.isEmpty()) {
            Toast.makeText(this, getString(R.string.update_msg_nip), Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    private boolean isConnected() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // With no active network the result is null, which counts as disconnected.
        return networkInfo != null && networkInfo.isConnected();
    }

    private void loadServiceLogin() {
        LoginRequest loginRequest = new LoginRequest();
        loginRequest.setClaveCompania(company);
        // Employee is parsed to int ("007" becomes 7), while the NIP goes as the trimmed string.
        loginRequest.setNumEmp(Integer.parseInt(employee));
        loginRequest.setNip(nip);
        // The language is the laguage_selected string resource, so it follows whichever locale's
        // resources are active; saveSession stores the same value.
        loginRequest.setIdioma(getString(R.string.laguage_selected));

        ApiUtils.getAPIServiceNip().Login(loginRequest).enqueue(new Callback<LoginResponse>() {
            @Override
            public void onResponse(Call<LoginResponse> call, Response<LoginResponse> response) {
                hideProgress();
                if (response.isSuccessful()) {
                    Log.i(TAG_SUCCESS, "loginCallService: " + response.body().getCodigo());
                    // Only the exact code "0" is a login.
                    if (response.body().getCodigo().contains("0") && response.body().getCodigo().length() == 1) {
                        // The session is written before MainActivity starts, so screens opened
                        // from there can read it.
                        saveSession(response.body().getNumCompania());
                        startActivity(new Intent(LoginActivity.this, MainActivity.class));
                        // finish removes this form from the back stack, so Back from MainActivity
                        // does not return here.
                        finish();
                    } else {
                        String packageName = getApplicationContext().getPackageName();
                        int id = getApplicationContext().getResources().getIdentifier(response.body().getCodigo(), "string", packageName);
                        if (id > 0) {
                            Toast.makeText(getApplicationContext(), getString(id), Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(getApplicationContext(), response.body().getCodigo(), Toast.LENGTH_SHORT).show();
                        }
                    }
                } else {
                    Log.i(TAG_SUCCESS, "loginCallService-else-else: " + response.code());
                    Toast.makeText(getApplicationContext(), String.valueOf(response.code()), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<LoginResponse> call, Throwable t) {
                hideProgress();
                Log.i(TAG_ONFAILURE, "loginCallService-failure: " + t.getMessage());
                // A failed call shows a dialog, while server answers show toasts.
                new DialogoFragment().show(getSupportFragmentManager(), "DialogFragment");
            }
        });
    }

    private void saveSession(String numCompany) {
        SharedPreferences.Editor editor = getSharedPreferences(SHARED_PREF_NAME, MODE_PRIVATE).edit();
        editor.putString(KEY_COMP, company);
        editor.putString(KEY_NUM_COMP, numCompany);
        editor.putString(KEY_EMP, employee);
        editor.putString(KEY_NIP, nip);
        editor.putString(KEY_IDIO, getString(R.string.laguage_selected));
        // apply updates the in-memory preferences at once and writes them to disk in the
        // background.
        editor.apply();
        // Marks this process as logged in; the status is a static field, not stored, so a new
        // process starts with null.
        Utilities.Companion.setStatusApp("OPEN");
    }

    public void showProgres() {
        progressLogin.setVisibility(View.VISIBLE);
        // FLAG_NOT_TOUCHABLE makes the window ignore every touch until hideProgress clears it,
        // which both callbacks do first.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
    }

    public void hideProgress() {
        progressLogin.setVisibility(View.GONE);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
    }
}
