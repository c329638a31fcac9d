/*
 * Lets a user change their NIP. At start it reads company, company number and employee from shared
 * preferences and asks a parameter service for the labels of one or two identity fields, then sets
 * up the form from them. Pressing update copies and checks the inputs, blocks touches behind a
 * progress bar and sends the update request; the reply code "0" leads through a dialog to
 * LoginActivity. Any other reply code is shown through the string resource of the same name when
 * one exists, and otherwise as the raw code. The parameter reply stored in getParametrosResponse
 * is what loadView and later validation depend on.
 */
package com.eldarex.humanapp.ui.activities;

import android.content.Intent;
import android.content.SharedPreferences;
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

import com.google.gson.Gson;
import com.venturessoft.human.views.DialogListener;
import com.eldarex.humanapp.R;
import com.eldarex.humanapp.model.request.GetParametrosRequest;
import com.eldarex.humanapp.model.request.UpdateNipRequest;
import com.eldarex.humanapp.model.response.GetParametrosResponse;
import com.eldarex.humanapp.model.response.UpdateNipResponse;
import com.eldarex.humanapp.services.ApiUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import utils.Utilities;

public class UpdateNipActivity extends AppCompatActivity {

    /**
     * These key literals are the same ones UpdateCamereActivity uses, so both screens read the
     * same stored session values.
     */
    private final static String SHARED_PREF_NAME = "mysharedpref";
    private final static String KEY_COMP = "keycompany";
    private final static String KEY_NUM_COMP = "keynumcompany";
    private final static String KEY_EMP = "keyemployee";
    private final static String KEY_IDIO = "keyidio";
    private final static String KEY_TOKEN = "keytoken";
    private final static String KEY_NIP = "keynyp";

    private static final String TAG_ONFAILURE = "onFailure";
    private static final String TAG_SUCCESS = "onSuccess";

    Button btnBackUpdateNip;
    Button btnUpdateNip;
    ProgressBar progressUpdateNip;

    EditText edtCurrentNip;
    EditText edtNewNip;
    EditText edtConfirmNewNip;
    EditText edtCampo1;
    EditText edtCampo2;
    TextView labelCampo1;
    TextView labelCampo2;

    String txtCurrentNip;
    String txtNewNip;
    String txtConfirmNewNip;
    String txtRFC;
    String txtCURP;

    /**
     * Labels returned by the parameter service; they are shown on the form and appended to the
     * missing-field toasts in validateFields.
     */
    String rfcET1;
    String curpET2;

    UpdateNipResponse updateNipResponse;
    GetParametrosResponse getParametrosResponse;

    Boolean validateRFC;
    Boolean validateCURP;
    String txtEtiqueta2 = null;
    String txtEtiqueta1 = null;
    Boolean etiqueta2Activo = false;
    /**
     * Stays true until loadView finds a second label in the parameter reply. It controls whether
     * the second field is shown, whether it must be filled, and whether it is sent.
     */
    Boolean hiddenCampo2 = true;
    String company, numCompany, employee;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_nip);
        initView();
    }

    /**
     * Preferences are loaded before the parameter request because that request is sent only when
     * company and employee are non-null.
     */
    private void initView() {
        castData();
        listenButtons();
        loadSharedPreferences();
        loadServicesGetParametros();
    }

    /**
     * Hides the submit button and both identity fields so the form cannot be sent; used when
     * preferences are missing or the parameter service reports a problem.
     */
    final void hiddenElements() {
        btnUpdateNip.setVisibility(View.GONE);
        labelCampo1.setVisibility(View.GONE);
        edtCampo1.setVisibility(View.GONE);
        labelCampo2.setVisibility(View.GONE);
        edtCampo2.setVisibility(View.GONE);
    }

    /**
     * numCompany is only printed in loadServicesGetParametros; the requests use company and
     * employee.
     */
    private void loadSharedPreferences() {
        SharedPreferences sharedPreferences = getSharedPreferences(SHARED_PREF_NAME, MODE_PRIVATE);
        company = sharedPreferences.getString(KEY_COMP, null);//clave_compañia
        numCompany = sharedPreferences.getString(KEY_NUM_COMP, null);//num_compañia
        employee = sharedPreferences.getString(KEY_EMP, null);//num_empleado
    }

    private void listenButtons() {
        // Inputs are copied from the fields on every click, so validation and the request always
        // use what is on screen at that moment.
        btnUpdateNip.setOnClickListener(view -> {
            getDataEditext();
            if (validateFields()) {
                showProgres();
                loadUpdateNipService();
            }
        });
        btnBackUpdateNip.setOnClickListener(view -> finish());
    }

    private void loadServicesGetParametros() {
        // With either value missing, no parameter request is sent and the form is hidden.
        if (employee != null && company != null) {
            showProgres();
            GetParametrosRequest getParametrosRequest = new GetParametrosRequest();
            System.out.println("La num_compañia es: " + numCompany);
            System.out.println("La cvl_compañia es: " + company);
            getParametrosRequest.setClaveCompania(company);
            getParametrosRequest.setNumEmp(employee);
            // The language sent is the app's own laguage_selected resource string, not the value
            // stored in preferences.
            getParametrosRequest.setIdioma(getString(R.string.laguage_selected));
            ApiUtils.getAPIServiceNip().GetParametros(getParametrosRequest).enqueue(new Callback<GetParametrosResponse>() {
                @Override
                public void onResponse(Call<GetParametrosResponse> call, Response<GetParametrosResponse> response) {
                    hideProgress();
                    if (response.isSuccessful()) {
                        // The condition is true for any code other than exactly "0": "0" goes to
                        // the success branch, while "00" or "10" contain a zero but fail the
                        // length check and land here.
                        if (!(response.body().getCodigo().contains("0") && response.body().getCodigo().length() == 1)) {
                            runOnUiThread(() -> {
                                hiddenElements();
                                String packageName = getApplicationContext().getPackageName();
                                // getIdentifier returns 0 when no string resource has the code as
                                // its name, so the check below falls back to showing the raw code
                                // in the dialog.
                                int resId = getApplicationContext().getResources().getIdentifier(response.body().getCodigo(), "string", packageName);
                                if (resId > 0) {
                                    // Both dialog buttons do nothing, so the activity stays open
                                    // with the form hidden by hiddenElements.
                                    Utilities.Companion.showDialog(getString(R.string.notification), getString(resId), getString(R.string.accept), UpdateNipActivity.this, new DialogListener() {
                                        @Override
                                        public void onPositiveButtonClicked() {

                                        }

                                        @Override
                                        public void onNegativeButtonClicked() {

                                        }
                                    });
                                } else {
                                    Utilities.Companion.showDialog(getString(R.string.notification), response.body().getCodigo(), getString(R.string.accept), UpdateNipActivity.this, new DialogListener() {
                                        @Override
                                        public void onPositiveButtonClicked() {

                                        }

                                        @Override
                                        public void onNegativeButtonClicked() {

                                        }
                                    });
                                }
                                Log.i(TAG_SUCCESS, "GetParametrosCallService-else: " + response.body().getCodigo());
                                // A toast with the raw code is shown as well as the dialog,
                                // whichever text the dialog used.
                                Toast.makeText(getApplicationContext(), response.body().getCodigo(), Toast.LENGTH_SHORT).show();
                            });
                        } else {
                            Log.i(TAG_SUCCESS, "updateNipCallService GetParametros: " + response.body().getCodigo());
                            // The reply is stored before loadView, which reads the labels from
                            // this field.
                            getParametrosResponse = response.body();
                            txtEtiqueta1 = getParametrosResponse.getSParametros().getEtiqueta1();
                            if (!(txtEtiqueta2 == null)) {
                                txtEtiqueta2 = getParametrosResponse.getSParametros().getEtiqueta2();
                                etiqueta2Activo = true;
                            }
                            loadView();
                        }
                    } else {
                        // A non-2xx reply leaves the form as it is, but the dialog's accept button
                        // closes the activity.
                        Log.i(TAG_SUCCESS, "GetParametrosCallService-else-else: " + response.code());
                        runOnUiThread(() -> {
                            Utilities.Companion.showDialog(getString(R.string.notification), getString(R.string.retrofit_failure_response), getString(R.string.accept), UpdateNipActivity.this, new DialogListener() {
                                @Override
                                public void onPositiveButtonClicked() {
                                    finish();
                                }

                                @Override
                                public void onNegativeButtonClicked() {

                                }
                            });

                        });

                    }
                }

                @Override
                public void onFailure(Call<GetParametrosResponse> call, Throwable t) {
                    hideProgress();
                    // On a transport failure the form is hidden, and accepting the dialog closes
                    // the activity.
                    hiddenElements();
                    Log.i(TAG_ONFAILURE, "GetParametrosService-failure: " + t.getMessage());
                    runOnUiThread(() -> {
                        Utilities.Companion.showDialog(getString(R.string.notification), getString(R.string.retrofit_failure_response), getString(R.string.accept), UpdateNipActivity.this, new DialogListener() {
                            @Override
                            public void onPositiveButtonClicked() {
                                finish();
                            }

                            @Override
                            public void onNegativeButtonClicked() {

                            }
                        });
                    });
                }
            });
        } else {
            hiddenElements();
        }
    }


    /**
     * Must run only after getParametrosResponse is set. The first label is always applied, and the
     * second field appears only when the reply has a non-null second label.
     */
    final void loadView() {
        rfcET1 = getParametrosResponse.getSParametros().getEtiqueta1();
        System.out.println("Etiqueta1: " + rfcET1);
        if (!(getParametrosResponse.getSParametros().getEtiqueta2() == null)) {
            System.out.println("Etiqueta1: " + curpET2);
            curpET2 = getParametrosResponse.getSParametros().getEtiqueta2();
            hiddenCampo2 = false;
        }

        // When hidden, the second label and field are set to GONE and keep no label text.
        if (hiddenCampo2) {
            labelCampo1.setText(rfcET1);
            edtCampo1.setHint(rfcET1);
            labelCampo2.setVisibility(View.GONE);
            edtCampo2.setVisibility(View.GONE);
        } else {
            labelCampo1.setText(rfcET1);
            edtCampo1.setHint(rfcET1);
            labelCampo2.setText(curpET2);
            edtCampo2.setHint(curpET2);
        }
    }

    /**
     * The null check is repeated here because this method is reached from the button, not only
     * after the parameter request.
     */
    private void loadUpdateNipService() {
        if (employee != null && company != null) {
            UpdateNipRequest updateNipRequest = new UpdateNipRequest();
            updateNipRequest.setClaveCompania(company);
            // The employee value is sent as an int, so it must hold a decimal number; parseInt
            // throws on anything else.
            updateNipRequest.setNumEmp(Integer.parseInt(employee));
            updateNipRequest.setNipActual(txtCurrentNip);
            updateNipRequest.setNipNuevo(txtNewNip);
            // Both identity values are sent upper-cased, and the second one is set only when its
            // field is visible.
            updateNipRequest.setCampo1(txtRFC.toUpperCase());
            if (!(hiddenCampo2)) {
                updateNipRequest.setCampo2(txtCURP.toUpperCase());
            }
            Gson gson = new Gson();
            // The JSON string is used only for the log line; the request object itself is what is
            // passed to the call.
            String json = gson.toJson(updateNipRequest);
            Log.i("UpdateNip", "Request updateNip: " + json);

            ApiUtils.getAPIServiceNip().UpdateNip(updateNipRequest).enqueue(new Callback<UpdateNipResponse>() {
                @Override
                public void onResponse(Call<UpdateNipResponse> call, Response<UpdateNipResponse> response) {
                    hideProgress();
                    if (response.isSuccessful()) {
                        Log.i(TAG_SUCCESS, "updateNipCallService: " + response.body().getCodigo());
                        // The same exact-"0" rule as the parameter reply: any other code is an
                        // error, and it is shown through the matching string resource when one
                        // exists.
                        if (!(response.body().getCodigo().contains("0") && response.body().getCodigo().length() == 1)) {
                            Log.i(TAG_SUCCESS, "updateNipCallService-else: " + response.body().getCodigo());
                            runOnUiThread(() -> {
                                String packageName = getApplicationContext().getPackageName();
                                int resId = getApplicationContext().getResources().getIdentifier(response.body().getCodigo(), "string", packageName);
                                if (resId > 0) {
                                    Toast.makeText(getApplicationContext(), getString(resId), Toast.LENGTH_SHORT).show();
                                } else {
                                    Toast.makeText(getApplicationContext(), response.body().getCodigo(), Toast.LENGTH_SHORT).show();
                                }
                            });
                        } else {
                            updateNipResponse = response.body();
                            runOnUiThread(() -> {
                                // On success the accept button opens LoginActivity and then
                                // finishes this screen.
                                Utilities.Companion.showDialog(getString(R.string.well_done), getString(R.string.updatenip_msg_kchangesuccess), getString(R.string.accept), UpdateNipActivity.this, new DialogListener() {
                                    @Override
                                    public void onPositiveButtonClicked() {
                                        Intent intent = new Intent(UpdateNipActivity.this, LoginActivity.class);
                                        startActivity(intent);
                                        finish();
                                    }

                                    @Override
                                    public void onNegativeButtonClicked() {

                                    }
                                });

                            });
                        }
                    } else {
                        Log.i(TAG_SUCCESS, "updateNipCallService-else-else: " + response.code());
                        // Shows only the numeric HTTP status, for example "404".
                        Toast.makeText(getApplicationContext(), String.valueOf(response.code()), Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onFailure(Call<UpdateNipResponse> call, Throwable t) {
                    // The progress bar is hidden before the toast, so the window accepts touches
                    // again and the user can retry.
                    hideProgress();
                    Log.i(TAG_ONFAILURE, "updateNipCallService-failure: " + t.getMessage());
                    Toast.makeText(getApplicationContext(), getString(R.string.retrofit_failure_response), Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    private void castData() {
        btnUpdateNip = findViewById(R.id.btnUpdateNip);
        progressUpdateNip = findViewById(R.id.progressUpdateNip);

        edtCurrentNip = findViewById(R.id.edtCurrentNip);
        edtNewNip = findViewById(R.id.edtNewNip);
        edtConfirmNewNip = findViewById(R.id.edtConfirmNewNip);
        edtCampo1 = findViewById(R.id.edtCampo1);
        edtCampo2 = findViewById(R.id.edtCampo2);
        labelCampo1 = findViewById(R.id.txtCampo1);
        labelCampo2 = findViewById(R.id.txtCampo2);
        btnBackUpdateNip = findViewById(R.id.back_arrow_btn);
    }

    /**
     * Each value is trimmed, so input made only of spaces counts as empty in validateFields.
     */
    private void getDataEditext() {
        txtCurrentNip = edtCurrentNip.getText().toString().trim();
        txtNewNip = edtNewNip.getText().toString().trim();
        txtConfirmNewNip = edtConfirmNewNip.getText().toString().trim();
        txtRFC = edtCampo1.getText().toString().trim();
        txtCURP = edtCampo2.getText().toString().trim();
    }

    /**
     * Checks run in order, and only the first failure shows a toast. For example, new "1234" with
     * confirm "1243" passes the three empty checks and fails the equality check, showing
     * update_msg_confirm_nip. An empty second field is accepted while hiddenCampo2 is true.
     */
    private boolean validateFields() {
        if (txtCurrentNip.isEmpty()) {//Validar EditText NIP ACTUAL
            Toast.makeText(this, getString(R.string.update_msg_nip), Toast.LENGTH_SHORT).show();
            return false;
        } else if (txtNewNip.isEmpty()) {//Validar EditText NUEVO NIP
            Toast.makeText(this, getString(R.string.update_msg_new_nip), Toast.LENGTH_SHORT).show();
            return false;
        } else if (txtConfirmNewNip.isEmpty()) {//Validar EditText CONFIRM NIP
            Toast.makeText(this, getString(R.string.update_msg_confirm_new_nip), Toast.LENGTH_SHORT).show();
            return false;
        } else if (!(txtNewNip.equals(txtConfirmNewNip))) {
            Toast.makeText(this, getString(R.string.update_msg_confirm_nip), Toast.LENGTH_SHORT).show();
            return false;
        } else if (txtRFC.isEmpty()) {
            Toast.makeText(this, getString(R.string.forgot_msg_error_field) + " " + rfcET1, Toast.LENGTH_SHORT).show();
            return false;
        } else if (txtCURP.isEmpty() && !hiddenCampo2) {
            Toast.makeText(this, getString(R.string.forgot_msg_error_field) + " " + curpET2, Toast.LENGTH_SHORT).show();
            return false;
        } else {
            return true;
        }
    }

    //Cargar progres para mostrar al usuario cuando se haga una petición al back, y cuando termine.
    public void showProgres() {
        progressUpdateNip.setVisibility(View.VISIBLE);
        // FLAG_NOT_TOUCHABLE makes the window ignore all touches, including the back arrow and a
        // second update click, until hideProgress clears it.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
    }

    public void hideProgress() {
        // The changes are posted with runOnUiThread, so hideProgress can be called from any
        // thread.
        runOnUiThread(() -> {
            progressUpdateNip.setVisibility(View.GONE);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        });
    }
}
