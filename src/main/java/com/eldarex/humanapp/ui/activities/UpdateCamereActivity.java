/*
 * Shows a photo received as a Base64 string in the "photo" intent extra and, on confirm, sends it
 * to the enrollment service together with the company, employee and language read from shared
 * preferences. A loading overlay stays visible while the request runs, and each callback hides it.
 * On a response without the error flag, a dialog's accept button opens MainActivity with the
 * stored credentials as extras. The back arrow reopens CameraActivity, and the system back action
 * is ignored.
 */
package com.eldarex.humanapp.ui.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.venturessoft.human.views.DialogListener;
import com.eldarex.humanapp.R;
import com.eldarex.humanapp.model.request.EnrolarRequest;
import com.eldarex.humanapp.model.response.EnrolarResponse;
import com.eldarex.humanapp.services.ApiUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import utils.Utilities;

public class UpdateCamereActivity extends AppCompatActivity {
    private ImageView photoReviewImageView;
    private Button confirmButton, back_arrow_btn;
    /**
     * Stays null when the intent has no "photo" extra, and then nothing is decoded or displayed.
     */
    private String photo = null;
    private LinearLayout linearAmination;
    private EnrolarResponse enrolarResponse;
    /**
     * Filled only when confirm is pressed, so they hold values only after the first send attempt.
     */
    String miidioma, company, employed, minip, mitoken;
    /**
     * These key strings must match the ones the preferences were written under; UpdateNipActivity
     * reads the same keys with the same literals.
     */
    private final static String SHARED_PREF_NAME = "mysharedpref";
    private final static String KEY_IDIO = "keyidio";
    private final static String KEY_COMP = "keycompany";
    private final static String KEY_EMP = "keyemployee";
    private final static String KEY_NIP = "keynyp";
    private final static String KEY_TOKEN = "keytoken";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_camera);
        System.out.println("Accesoo a foto" + getIntent().getStringExtra("photo"));
        initView();
    }

    /**
     * The empty body ignores the system back action, so this screen is left only through the back
     * arrow or a successful enrollment.
     */
    @Override
    public void onBackPressed() {
    }

    /**
     * Order matters: loadIntents sets photo and castData binds the views before loadPhoto uses
     * both, and listenButtons needs the buttons castData looked up.
     */
    private void initView() {
        loadIntents();
        castData();
        listenButtons();
        loadPhoto();
    }

    private void loadPhoto() {
        if (photo != null) {
            byte[] decodedString = Base64.decode(photo, Base64.DEFAULT);
            // decodeByteArray returns null for bytes that are not an image, and
            // setImageBitmap(null) then leaves the view empty.
            Bitmap decodedByte = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
            photoReviewImageView.setImageBitmap(decodedByte);
        }
    }

    private void listenButtons() {
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                callServiceUpdatePhoto();
            }
        });

        back_arrow_btn.setOnClickListener(view -> backView());

    }

    private void backView() {
        finish();
        // finish() does not stop this method, so CameraActivity is still started after this screen
        // is marked to close.
        Intent intent = new Intent(getApplicationContext(), CameraActivity.class);
        startActivity(intent);
    }

    private void castData() {
        photoReviewImageView = findViewById(R.id.photoReviewImageView);
        confirmButton = findViewById(R.id.confirmButton);
        linearAmination = findViewById(R.id.linearAnimationUpdate);
        back_arrow_btn = findViewById(R.id.back_arrow_btn);
    }

    private void loadIntents() {
        System.out.println("Accesoo a foto" + getIntent().getStringExtra("photo"));
        // The extra is copied only when present, so a missing extra keeps photo at its initial
        // null.
        if (getIntent().getStringExtra("photo") != null) {
            photo = getIntent().getStringExtra("photo");
        }
    }

    private void callServiceUpdatePhoto() {
        // The overlay becomes visible before any preference is read and is hidden again in both
        // onResponse and onFailure.
        linearAmination.setVisibility(View.VISIBLE);
        SharedPreferences sharedPreferences = getSharedPreferences(SHARED_PREF_NAME, MODE_PRIVATE);
        miidioma = sharedPreferences.getString(KEY_IDIO, null);
        company = sharedPreferences.getString(KEY_COMP, null);
        employed = sharedPreferences.getString(KEY_EMP, null);
        mitoken = sharedPreferences.getString(KEY_TOKEN, null);
        // The NIP and token are not part of the request; they are read here only so they can be
        // forwarded to MainActivity after success.
        minip = sharedPreferences.getString(KEY_NIP, null);

        EnrolarRequest enrolarRequest = new EnrolarRequest();
        enrolarRequest.setCia(company);
        enrolarRequest.setEmpleado(employed);
        enrolarRequest.setImagen(photo);
        // The stored language is sent upper-cased, so a missing KEY_IDIO value throws here before
        // any request is enqueued.
        enrolarRequest.setIdioma(miidioma.toUpperCase());

        ApiUtils.getAPIServiceEnroll().Enrolar(enrolarRequest).enqueue(new Callback<EnrolarResponse>() {
            @Override
            public void onResponse(Call<EnrolarResponse> call, Response<EnrolarResponse> response) {
                linearAmination.setVisibility(View.INVISIBLE);
                if (response.isSuccessful()) {
                    enrolarResponse = response.body();
                    // A 2xx reply is a success only when the body's return item has its error flag
                    // unset; otherwise the body's toString() is shown in a toast.
                    if (!enrolarResponse.getReturnItemEnrol().isError()) {
                        Utilities.Companion.showDialog(getString(R.string.well_done), getString(R.string.msg_erroll_success), getString(R.string.accept), UpdateCamereActivity.this, new DialogListener() {
                            @Override
                            public void onPositiveButtonClicked() {
                                finish();
                                Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                                // The extras use the same keys with a "2" suffix and carry the
                                // values read from preferences at click time.
                                intent.putExtra("almacenar_compania2", company);
                                intent.putExtra("almacenar_empleado2", employed);
                                intent.putExtra("almacenar_nip2", minip);
                                intent.putExtra("almacenar_idioma2", miidioma);
                                intent.putExtra("almacenar_token2", mitoken);
                                startActivity(intent);
                            }

                            @Override
                            public void onNegativeButtonClicked() {
                            }
                        });

                    } else {
                        Toast.makeText(getApplicationContext(), response.body().toString(), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    // For a non-2xx reply only the numeric HTTP status is shown; for example, a
                    // 500 reply produces the toast text "500".
                    Log.i("onSuccess-  ", String.valueOf(response.code()));
                    Toast.makeText(getApplicationContext(), String.valueOf(response.code()), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<EnrolarResponse> call, Throwable t) {
                linearAmination.setVisibility(View.INVISIBLE);
                Log.i("onFailure::::::::  ", String.valueOf(t.getMessage()));
                Toast.makeText(getApplicationContext(), getString(R.string.retrofit_failure_response), Toast.LENGTH_SHORT).show();
            }
        });
    }
}
