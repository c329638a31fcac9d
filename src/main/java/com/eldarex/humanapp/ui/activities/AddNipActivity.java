/*
 * Turns the previous screen's extras and four text fields into one AddNip call. onCreate binds the
 * views, then bundle reads the extras and hides the second field when no second label arrived, and
 * only then installs the tap handler. A tap copies the fields into String members, validates them,
 * blocks touches and enqueues the request. The callback unblocks the window, then shows a success
 * dialog that closes the screen, or else a toast with the server code, its string resource or the
 * HTTP status.
 */
package com.eldarex.humanapp.ui.activities;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.venturessoft.human.views.DialogListener;
import com.eldarex.humanapp.R;
import com.eldarex.humanapp.model.request.AddNipRequest;
import com.eldarex.humanapp.model.response.AddNipResponse;
import com.eldarex.humanapp.services.ApiUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import utils.Utilities;

/**
 * Second step of NIP creation. It receives company, employee and one or two field labels from the
 * previous screen, collects the new NIP, its confirmation and the field values, and posts them to
 * the AddNip service.
 */
public class AddNipActivity extends AppCompatActivity {

    // CONSTANTS
    private static final String TAG_SUCCESS = "onSuccess";
    private static final String TAG_ONFAILURE = "onFailure";

    // CONTROLS
    EditText edtNip, edtConfirmNip, edtCampo1, edtCampo2;
    Button btnAddNip;
    ProgressBar progressAddNip;
    ImageView imgBackHome;
    TextView txtCampo1, txtCampo2;

    // VARIABLES
    String labelCampo1, labelCampo2;
    /**
     * Trimmed copies of the inputs, refreshed by loadDataEdt on every tap; validateFields and
     * loadService read these, not the views.
     */
    String nip, confirmNip, campo1, campo2;
    String txtCompany;
    String txtEmployee;
    /**
     * True only when a second label arrived; it gates the second field's visibility, its
     * validation and whether campo2 is set on the request.
     */
    Boolean campo2Active;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_nip);
        // castData must run first, because bundle writes labels and visibility into the views it
        // finds.
        castData();
        bundle();
        listenButtons();
    }

    private void castData() {
        edtNip = findViewById(R.id.edtNip);
        edtConfirmNip = findViewById(R.id.edtConfirmNip);
        edtCampo1 = findViewById(R.id.edtCampo1);
        edtCampo2 = findViewById(R.id.edtCampo2);
        btnAddNip = findViewById(R.id.btnAddNip);
        progressAddNip = findViewById(R.id.progressAddNip);
        imgBackHome = findViewById(R.id.imgBackHome);
        txtCampo1 = findViewById(R.id.txtCampo1);
        txtCampo2 = findViewById(R.id.txtCampo2);
    }

    private void bundle() {
        txtCompany = getIntent().getStringExtra("company");
        txtEmployee = getIntent().getStringExtra("employee");
        labelCampo1 = getIntent().getStringExtra("campo1");
        labelCampo2 = getIntent().getStringExtra("campo2");
        // A missing extra gives null, so a company with one label gets a one-field form.
        campo2Active = labelCampo2 != null;
        txtCampo1.setText(labelCampo1);
        edtCampo1.setHint(labelCampo1);
        if (campo2Active) {
            txtCampo2.setText(labelCampo2);
            edtCampo2.setHint(labelCampo2);
        } else {
            txtCampo2.setVisibility(View.GONE);
            edtCampo2.setVisibility(View.GONE);
        }
    }

    private void listenButtons() {
        btnAddNip.setOnClickListener(view -> {
            loadDataEdt();
            if (validateFields()) {
                // Touches are blocked before the request is enqueued, so a second tap cannot send
                // a duplicate.
                showProgres();
                loadService();
            }
        });
        imgBackHome.setOnClickListener(view -> finish());
    }

    private void loadDataEdt() {
        nip = edtNip.getText().toString().trim();
        confirmNip = edtConfirmNip.getText().toString().trim();
        campo1 = edtCampo1.getText().toString().trim();
        // Read even when the field is hidden; the value is then ignored because campo2Active is
        // false.
        campo2 = edtCampo2.getText().toString().trim();
    }

    private void loadService() {
        AddNipRequest addNipRequest = new AddNipRequest();
        addNipRequest.setClaveCompania(txtCompany);
        // parseInt reads the trimmed text as decimal, so "0042" becomes 42; employee, NIP and
        // confirmation are passed as ints.
        addNipRequest.setNumEmp(Integer.parseInt(txtEmployee));
        addNipRequest.setNip(Integer.parseInt(nip));
        addNipRequest.setNipConfirmacion(Integer.parseInt(confirmNip));
        addNipRequest.setCampo1(campo1);
        if (campo2Active) {
            addNipRequest.setCampo2(campo2);
        }

        ApiUtils.getAPIServiceNip().AddNip(addNipRequest).enqueue(new Callback<AddNipResponse>() {
            @Override
            public void onResponse(Call<AddNipResponse> call, Response<AddNipResponse> response) {
                // Runs first in both callbacks, so the window takes touches again whatever the
                // answer.
                hideProgress();
                if (response.isSuccessful()) {
                    Log.i(TAG_SUCCESS, "addNipCallService: " + response.body().getCodigo());
                    // Only the exact code "0" means the NIP was created.
                    if (response.body().getCodigo().contains("0") && response.body().getCodigo().length() == 1) {
                        Utilities.Companion.showDialog(getString(R.string.well_done), getString(R.string.addnip_msg_success),
                                getString(R.string.accept), AddNipActivity.this, new DialogListener() {
                                    @Override
                                    public void onPositiveButtonClicked() {
                                        // Closing returns to the screen that opened this one.
                                        finish();
                                    }

                                    @Override
                                    public void onNegativeButtonClicked() {
                                    }
                                });
                    } else {
                        String packageName = getApplicationContext().getPackageName();
                        // A code equal to a string resource name shows that resource's text in the
                        // current language; otherwise getIdentifier returns 0 and the toast shows
                        // the code itself.
                        int id = getApplicationContext().getResources().getIdentifier(response.body().getCodigo(), "string", packageName);
                        if (id > 0) {
                            Toast.makeText(getApplicationContext(), getString(id), Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(getApplicationContext(), response.body().getCodigo(), Toast.LENGTH_SHORT).show();
                        }
                    }
                } else {
                    // HTTP status outside 200-299: the toast shows the bare number, for example
                    // 500.
                    Log.i(TAG_SUCCESS, "addNipCallService-else-else: " + response.code());
                    Toast.makeText(getApplicationContext(), String.valueOf(response.code()), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<AddNipResponse> call, Throwable t) {
                hideProgress();
                Log.i(TAG_ONFAILURE, "addNipCallService-failure: " + t.getMessage());
                // Network or conversion failure; the form stays filled for another try.
                Toast.makeText(getApplicationContext(), getString(R.string.retrofit_failure_response), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Checks run in screen order and stop at the first failure, one toast per tap.
     */
    private boolean validateFields() {
        if (nip.isEmpty()) {
            Toast.makeText(this, getString(R.string.update_msg_new_nip), Toast.LENGTH_SHORT).show();
            return false;
        }
        if (confirmNip.isEmpty()) {
            Toast.makeText(this, getString(R.string.update_msg_confirm_new_nip), Toast.LENGTH_SHORT).show();
            return false;
        }
        // Compared after trimming, so " 12 " and "12" match.
        if (!nip.equals(confirmNip)) {
            Toast.makeText(this, getString(R.string.update_msg_confirm_nip), Toast.LENGTH_SHORT).show();
            return false;
        }
        if (campo1.isEmpty()) {
            Toast.makeText(this, getString(R.string.forgot_msg_error_field) + " " + labelCampo1, Toast.LENGTH_SHORT).show();
            return false;
        }
        // When the second field is hidden, its empty text never blocks the request.
        if (campo2.isEmpty() && campo2Active) {
            Toast.makeText(this, getString(R.string.forgot_msg_error_field) + " " + labelCampo2, Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    public void showProgres() {
        progressAddNip.setVisibility(View.VISIBLE);
        // FLAG_NOT_TOUCHABLE makes the whole window ignore touches, back arrow included, until
        // hideProgress clears it.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
    }

    public void hideProgress() {
        progressAddNip.setVisibility(View.GONE);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
    }
}
