/*
 * Three buttons each start one screen: chat contacts, NIP change and camera. After wiring them,
 * onCreate checks the launching intent for push extras and, if they are present, shows their title
 * and body in a one-button dialog.
 */
package com.eldarex.humanapp.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

import com.venturessoft.human.views.DialogListener;
import com.eldarex.humanapp.R;

import utils.Utilities;

/**
 * The hub after login: chat, NIP change and photo enrolment. Started from a push, it shows the
 * message's title and body.
 */
public class MainActivity extends AppCompatActivity {

    Button btnChat, btnUpdateNip, btnCamera;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        btnChat = findViewById(R.id.btnChat);
        btnUpdateNip = findViewById(R.id.btnUpdateNip);
        btnCamera = findViewById(R.id.btnCamera);
        btnChat.setOnClickListener(view -> startActivity(new Intent(this, ChatContactsActivity.class)));
        btnUpdateNip.setOnClickListener(view -> startActivity(new Intent(this, UpdateNipActivity.class)));
        btnCamera.setOnClickListener(view -> startActivity(new Intent(this, CameraActivity.class)));
        showPush();
    }

    private void showPush() {
        // Without IS_FROM_PUSH_PARAM the default false applies, so a normal launch shows nothing.
        if (getIntent().getBooleanExtra("IS_FROM_PUSH_PARAM", false)) {
            Utilities.Companion.showDialog(getIntent().getStringExtra("TITLE_PARAM"),
                    getIntent().getStringExtra("BODY_PARAM"), getString(R.string.accept), this, new DialogListener() {
                        // Nothing to do, since the dialog closes on tap; showDialog sets no
                        // negative button, so the other method is not called.
                        @Override
                        public void onPositiveButtonClicked() {
                        }

                        @Override
                        public void onNegativeButtonClicked() {
                        }
                    });
        }
    }
}
