/*
 * Asks the parameters service which identity questions an employee must answer, using a company
 * key and employee number typed on this screen, then opens the next NIP screen with those question
 * labels. The "view" extra decides both the title and the destination: the flow goes to
 * AddNipActivity when the extra contains "AddNipActivity", and to ForgotNipActivity otherwise. A
 * tap on next copies and validates the inputs, blocks touches behind a progress bar and enqueues
 * the request. A "0" code stores the response and lets loadNextView build the intent, while other
 * outcomes show toasts. The extras it sends, "campo1", "campo2", "company" and "employee", are the
 * keys that ForgotNipActivity reads.
 */
package com.eldarex.humanapp.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.Gson;
import com.eldarex.humanapp.R;
import com.eldarex.humanapp.model.request.GetParametrosRequest;
import com.eldarex.humanapp.model.response.GetParametrosResponse;
import com.eldarex.humanapp.services.ApiUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class GetParametrosForgotNipActivity extends AppCompatActivity {

    // CONSTANTS
    private static final String TAG_SUCCESS = "onSuccess";
    private static final String TAG_ONFAILURE = "onFailure";

    // CONTROLS
    ImageView backHome;
    Button btnNextView;
    /**
     * Declared as TextView although they hold the typed company key and employee number; only
     * their text is read.
     */
    TextView edtCompany, edtEmployee;
    ProgressBar progressForgotNip;
    TextView titleGetParametros;

    // VARIABLES
    String rfcET1, curpET2;
    /**
     * Trimmed copies made by loadData on each tap; they feed both the request and the extras of
     * the next screen.
     */
    String company, employee;
    /**
     * Value of the "view" extra; loadIntent compares it exactly when setting the title, while
     * loadNextView only checks that it contains "AddNipActivity".
     */
    String redirect_view;
    /**
     * Stays true unless the response carries a second label, and decides whether "campo2" is put
     * in the next intent.
     */
    Boolean hiddenCampo2 = true;

    // REQUEST & RESPONSE
    private GetParametrosResponse getParametrosResponse;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_get_parametos_forgot_nip);
        initView();
    }

    /**
     * castData runs first because loadIntent may set the title on a view that castData finds.
     */
    private void initView() {
        castData();
        loadIntent();
        listenButtons();
    }

    private void loadIntent() {
        redirect_view = getIntent().getStringExtra("view");
        if( redirect_view.equals("AddNipActivity") ){
            titleGetParametros.setText( getString(R.string.title_add_nip) );
        }
        System.out.println("redirect_view: "+ redirect_view);
    }

    private void listenButtons() {
        backHome.setOnClickListener(v -> finish());
        // Validation passes before showProgres, so touches are blocked only while a request is
        // actually pending.
        btnNextView.setOnClickListener( view -> {
            loadData();
            if( validateFields() ){
                showProgres();
                loadServicesGetParametros();
            }
        } );
    }

    private void loadData() {
        company = edtCompany.getText().toString().trim();
        employee = edtEmployee.getText().toString().trim();
    }

    private void loadServicesGetParametros(){
        if( employee != null && company !=null ){

            GetParametrosRequest getParametrosRequest = new GetParametrosRequest();
            getParametrosRequest.setClaveCompania(company);
            // Here the employee number is sent as the trimmed string, with no numeric parsing.
            getParametrosRequest.setNumEmp(employee);
            // The language is read from a string resource, so it follows whichever resource set
            // Android picks for the device configuration.
            getParametrosRequest.setIdioma( getString(R.string.laguage_selected) );
            // Logs the whole request serialized with Gson.
            Log.i("GetParametros: ", "getParametrosRequest: "+new Gson().toJson(getParametrosRequest));

            Call<GetParametrosResponse> getParametrosCall = ApiUtils.getAPIServiceNip().GetParametros(getParametrosRequest);
            getParametrosCall.enqueue(new Callback<GetParametrosResponse>() {
                @Override
                public void onResponse(Call<GetParametrosResponse> call, Response<GetParametrosResponse> response) {
                    // Hiding first lifts the touch block on every response path.
                    hideProgress();
                    if (response.isSuccessful()) {
                        Log.i(TAG_SUCCESS, "updateNipCallService: " + response.body().getCodigo());

                        // Same success rule as in ForgotNipActivity: the code must be exactly "0",
                        // so "0" passes while "10" or "2" go to the error branch.
                        if (response.body().getCodigo().contains("0") &&
                                response.body().getCodigo().length() == 1 ){

                            // Stored in the field because loadNextView reads it after being posted
                            // to the UI thread.
                            getParametrosResponse = response.body();

                            runOnUiThread(() -> {
                                loadNextView();
                            });

                        } else {
                            // manage response
                            runOnUiThread(() -> {
                                String packageName = getApplicationContext().getPackageName();
                                // A code that matches the name of a string resource is shown as
                                // that text; otherwise getIdentifier returns 0 and the raw code is
                                // shown.
                                int id = getApplicationContext().getResources().getIdentifier(response.body().getCodigo(), "string", packageName);
                                if (id > 0) {
                                    Toast.makeText(getApplicationContext(), getString(id), Toast.LENGTH_SHORT).show();
                                } else{
                                    Toast.makeText(getApplicationContext(), response.body().getCodigo(), Toast.LENGTH_SHORT).show();
                                }
                                Log.i(TAG_SUCCESS, "GetParametrosService-else: " + response.body().getCodigo());

                                Toast.makeText(getApplicationContext(), response.body().getCodigo(), Toast.LENGTH_SHORT).show();
                            });

                        }
                    } else {
                        // erros
                        Log.i(TAG_SUCCESS, "GetParametrosCallService-else-else: " + response.code());
                        // manage errors
                        Toast.makeText(getApplicationContext(), String.valueOf(response.code()), Toast.LENGTH_SHORT).show();
                    }

                }

                @Override
                public void onFailure(Call<GetParametrosResponse> call, Throwable e) {
                    hideProgress();
                    // Failure covers requests that got no HTTP response or whose body could not be
                    // converted.
                    Log.i(TAG_ONFAILURE, "GetParametrosCallService-failure: " + e.getMessage());
                    Toast.makeText(getApplicationContext(), getString(R.string.retrofit_failure_response), Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    /**
     * Etiqueta1 is passed as the first label every time. Etiqueta2 is passed only when it is not
     * null, and its absence tells ForgotNipActivity to hide the second field.
     */
    private void loadNextView(){
        rfcET1 = getParametrosResponse.getSParametros().getEtiqueta1();
        System.out.println("Etiqueta1: "+rfcET1);
        if ( getParametrosResponse.getSParametros().getEtiqueta2() != null){
            System.out.println("Etiqueta1: "+curpET2);
            curpET2 = getParametrosResponse.getSParametros().getEtiqueta2();
            hiddenCampo2 = false;
        }

        // Validar
            if( redirect_view.contains("AddNipActivity")  ){
                Log.i("GetParametros","AddNipActivity");
                Intent addNIP = new Intent(this, AddNipActivity.class);
                // The two branches differ only in the "campo2" extra.
                if (hiddenCampo2){
                    addNIP.putExtra("campo1", rfcET1);
                    addNIP.putExtra("company", company);
                    addNIP.putExtra("employee", employee);
                }else{
                    addNIP.putExtra("campo1", rfcET1);
                    addNIP.putExtra("campo2", curpET2);
                    addNIP.putExtra("company", company);
                    addNIP.putExtra("employee", employee);
                }
                startActivity(addNIP);
                // Finishing here removes this screen from the back stack, so leaving the next
                // screen does not return to it.
                finish();
            }else{
                Log.i("GetParametros","ForgotNip");
                Intent forgotNIP = new Intent(this, ForgotNipActivity.class);
                if (hiddenCampo2){
                    forgotNIP.putExtra("campo1", rfcET1);
                    forgotNIP.putExtra("company", company);
                    forgotNIP.putExtra("employee", employee);
                }else{
                    forgotNIP.putExtra("campo1", rfcET1);
                    forgotNIP.putExtra("campo2", curpET2);
                    forgotNIP.putExtra("company", company);
                    forgotNIP.putExtra("employee", employee);
                }
                startActivity(forgotNIP);
                finish();
            }


    }

    private void castData() {
        titleGetParametros = findViewById(R.id.titleGetparametros);
        backHome = findViewById(R.id.backHome);
        btnNextView = findViewById(R.id.btnNextView);
        edtCompany = findViewById(R.id.edtCompany);
        edtEmployee = findViewById(R.id.edtEmployee);
        progressForgotNip = findViewById(R.id.progressForgotNip);
    }

    /**
     * Reads the fields again instead of using the copies from loadData; company is checked before
     * the employee number, and only the first empty one is reported.
     */
    private boolean validateFields() {

        String company = edtCompany.getText().toString().trim();
        String idEmployed = edtEmployee.getText().toString().trim();

        if (company.isEmpty()) {
            Toast.makeText(this, getString(R.string.get_parametros_validate_company), Toast.LENGTH_SHORT).show();
            return false;
        }

        if( idEmployed.isEmpty() ){
            Toast.makeText(this, getString(R.string.get_parametros_validate_employee), Toast.LENGTH_SHORT).show();
            return false;
        }



        return true;

    }

    /**
     * FLAG_NOT_TOUCHABLE keeps touches from reaching this window, so next cannot be tapped again
     * until hideProgress clears it.
     */
    public void showProgres() {
        progressForgotNip.setVisibility(View.VISIBLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
    }

    /**
     * Runs through runOnUiThread, so the Retrofit callbacks can call it from whichever thread they
     * use.
     */
    public void hideProgress() {
        runOnUiThread(() -> {
            progressForgotNip.setVisibility(View.GONE);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        });
    }
}
