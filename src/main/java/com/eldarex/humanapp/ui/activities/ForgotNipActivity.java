/*
 * Collects one or two identity answers, whose labels arrive in the launching intent with the
 * company key and employee number, and sends them to the NIP recovery service. onCreate binds the
 * views, reads the extras and shapes the form, then wires the buttons. A send tap reads and
 * validates the fields, shows the progress bar while blocking touches, and enqueues the request.
 * The callback lifts the block, then shows either a success dialog that closes the screen or a
 * toast for the returned code. The campo2Active flag is set once from the extras and keeps the
 * form, the validation and the request in step about the second field.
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
import com.eldarex.humanapp.model.request.OlvideNipRequest;
import com.eldarex.humanapp.model.response.OlvideNipResponse;
import com.eldarex.humanapp.services.ApiUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import utils.Utilities;

public class ForgotNipActivity extends AppCompatActivity {

    // CONSTANTS
    private static final String TAG_SUCCESS = "onSuccess";
    private static final String TAG_ONFAILURE = "onFailure";

    // CONTROLS
    EditText edtCampo1, edtCampo2;
    Button  btnSendNip;
    ProgressBar progressForgotNip;
    ImageView imgBackHome;
    TextView txtCampo1,txtCampo2;

    // VARIABLES
    String labelCampo1, labelCampo2 = null;
    /**
     * Trimmed field text, refreshed by loadDataEdt on each send tap before validateFields reads
     * it.
     */
    String campo1, campo2;
    /**
     * Company key as received from the intent; validateFields rejects it when empty.
     */
    String txtCompany;
    String txtEmployee;
    OlvideNipResponse olvideNipResponse;
    /**
     * Starts true and turns false in bundle when the intent carries no "campo2" extra; loadView,
     * validateFields and loadService all branch on it.
     */
    Boolean campo2Active = true;

   @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot_nip);
        initView();
    }

    /**
     * castData must run before bundle, because bundle ends in loadView, which writes labels and
     * visibility into the views that castData finds.
     */
    private void initView() {
        castData();
        bundle();
        listenButtons();
    }

    private void bundle() {
        txtCompany = getIntent().getStringExtra("company");
        txtEmployee = getIntent().getStringExtra("employee");
        labelCampo1 = getIntent().getStringExtra("campo1");
        // A missing "campo2" extra means the employee answers one question only, and labelCampo2
        // then stays null.
        if( getIntent().getStringExtra("campo2") != null ){
            labelCampo2 = getIntent().getStringExtra("campo2");
        }else{
            campo2Active =false;
        }
        loadView();
    }

    private void loadView() {

        if (campo2Active){
            txtCampo1.setText(labelCampo1);
            edtCampo1.setHint(labelCampo1);
            txtCampo2.setText(labelCampo2);
            edtCampo2.setHint(labelCampo2);
        }else{
            txtCampo1.setText(labelCampo1);
            edtCampo1.setHint(labelCampo1);
            // Hiding the field leaves edtCampo2 empty, so campo2 is read as an empty string, and
            // validateFields skips it because the flag is false.
            txtCampo2.setVisibility(View.GONE);
            edtCampo2.setVisibility(View.GONE);
        }

    }

    private void castData() {
        edtCampo1 = findViewById(R.id.edtCampo1);
        edtCampo2 = findViewById(R.id.edtCampo2);
        btnSendNip = findViewById(R.id.btnSendNip);
        progressForgotNip = findViewById(R.id.progressForgotNip);
        imgBackHome = findViewById(R.id.imgBackHome);
        txtCampo1 = findViewById(R.id.txtCampo1);
        txtCampo2 = findViewById(R.id.txtCampo2);
    }

    /**
     * Trimming makes a field of only spaces count as empty in validateFields and keeps stray
     * spaces out of the request.
     */
    private void loadDataEdt(){
        campo1 = edtCampo1.getText().toString().trim();
        campo2 = edtCampo2.getText().toString().trim();
    }


    private void listenButtons(){
        // BOTON ENVIAR DATOS PARA RECUPERAR NIP
        btnSendNip.setOnClickListener(view -> {
            loadDataEdt();
            // Invalid input stops here with a toast, so the touch block in showProgres is applied
            // only when a request is really sent.
            if( validateFields() ){
                showProgres();
                loadService();
            }
        });
        // BOTON DE REGRESAR A LA INICIO
        imgBackHome.setOnClickListener(view -> finish());
    }

    private void loadService() {
        OlvideNipRequest olvideNipRequest = new OlvideNipRequest();
        olvideNipRequest.setClaveCompania(txtCompany);
        // The employee number travels as an int in this request, parsed from the string extra that
        // GetParametrosForgotNipActivity passed along.
        olvideNipRequest.setNumEmp(Integer.parseInt(txtEmployee));
        olvideNipRequest.setCampo1(campo1);

        // When the second field is hidden, the request's second value is left unset instead of
        // being sent as an empty string.
        if (campo2Active){
            olvideNipRequest.setCampo2(campo2);
        }

        Log.i("ForgotNip","Request OlvideNip: "+olvideNipRequest.getClaveCompania()+" "+olvideNipRequest.getNumEmp());

        Call<OlvideNipResponse> olvideNipCallService = ApiUtils.getAPIServiceNip().OlvideNip(olvideNipRequest);
        olvideNipCallService.enqueue( new Callback<OlvideNipResponse>() {
            @Override
            public void onResponse(Call<OlvideNipResponse> call, Response<OlvideNipResponse> response) {
                // Hiding the progress first lifts the touch block on every response path,
                // including the error toasts below.
                hideProgress();
                if (response.isSuccessful()) {
                    Log.i(TAG_SUCCESS, "olvideNipCallService: " + response.body().getCodigo());
                    // Success means the code is exactly "0". Contains alone would accept "10", so
                    // the length check is needed: "10" fails on length and "5" fails on contains.
                    if (response.body().getCodigo().contains("0")  && response.body().getCodigo().length() == 1  ) {
                        olvideNipResponse = response.body();
                        runOnUiThread(() -> {
                            Utilities.Companion.showDialog(
                                    getString(R.string.well_done),
                                    getString(R.string.forgot_msg_kbienhechorecuparnip),
                                    getString(R.string.accept),
                                    ForgotNipActivity.this,
                                    new DialogListener() {
                                        @Override
                                        public void onPositiveButtonClicked() {
                                          // The screen closes only after the user accepts the
                                          // dialog; the negative button does nothing.
                                          finish();
                                        }
                                        @Override
                                        public void onNegativeButtonClicked() {}
                                    });
                        });
                    }else {
                        // manage response
                        runOnUiThread( () -> {
                            String packageName = getApplicationContext().getPackageName();
                            // Treats the code as the name of a string resource in this app;
                            // getIdentifier returns 0 when no such resource exists, so a returned
                            // code shows readable text only if a string of that name is defined.
                            int id = getApplicationContext().getResources().getIdentifier(response.body().getCodigo(), "string", packageName);
                            if( id > 0 ){
                                Toast.makeText(getApplicationContext(), getString(id), Toast.LENGTH_SHORT).show();
                            }else{
                                Toast.makeText(getApplicationContext(), response.body().getCodigo(), Toast.LENGTH_SHORT).show();
                            }
                        });//END RUN ON UI
                        Log.i(TAG_SUCCESS, "olvideNipCallService-else: " + response.body().getCodigo());
                    }
                } else {
                    // An HTTP error status, such as 404 or 500, is shown to the user as the bare
                    // number.
                    Toast.makeText(getApplicationContext(), String.valueOf(response.code()), Toast.LENGTH_SHORT).show();
                    Log.i(TAG_SUCCESS, "olvideNipCallService-else-else: " + response.code());
                }
            }

            @Override
            public void onFailure(Call<OlvideNipResponse> call, Throwable t) {
                hideProgress();
                // Reached when no HTTP response is obtained or the body cannot be converted; the
                // user sees a generic message while the log keeps the cause.
                Log.i(TAG_ONFAILURE, "olvideNipCallService-failure: " + t.getMessage());
                Toast.makeText(getApplicationContext(), getString(R.string.retrofit_failure_response), Toast.LENGTH_SHORT).show();
            }
        });

    }

    /**
     * Checks run in order and stop at the first failure, each showing one toast; the field checks
     * append the field's label to the shared error text so the user sees which answer is missing.
     */
    private boolean validateFields() {

        if (campo1.isEmpty()) {
            Toast.makeText(this, getString(R.string.forgot_msg_error_field)+" "+labelCampo1, Toast.LENGTH_SHORT).show();
            return false;
        }

        // The flag guard keeps the hidden, empty second field from blocking a one-question form.
        if ( campo2.isEmpty() && campo2Active) {
            Toast.makeText(this, getString(R.string.forgot_msg_error_field)+" "+labelCampo2, Toast.LENGTH_SHORT).show();
            return false;
        }
        if( txtEmployee.isEmpty() ){
            Toast.makeText(this, getString(R.string.forgot_msg_employee), Toast.LENGTH_SHORT).show();
            return false;
        }
        if( txtCompany.isEmpty() ){
            Toast.makeText(this, getString(R.string.forgot_msg_company), Toast.LENGTH_SHORT).show();
            return false;
        }

        return true;

    }

    /**
     * FLAG_NOT_TOUCHABLE lets no touch reach this window, so the send button cannot be tapped
     * twice while a request is pending; hideProgress clears it.
     */
    public void showProgres() {
        progressForgotNip.setVisibility(View.VISIBLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
    }

    /**
     * Posts the work to the UI thread, so the Retrofit callbacks can call it whichever thread they
     * run on.
     */
    public void hideProgress() {
        runOnUiThread(() -> {
            progressForgotNip.setVisibility(View.GONE);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        });
    }

}
