/*
 * Shows a launch screen, then after a fixed delay routes the app according to permissions, session
 * state and push notification extras. onCreate reads whether the session is open and whether the
 * intent carries a notification "title", and only then schedules the delayed check. When storage
 * and camera are both granted, an open session launched from a push goes to ChatActivity for chat
 * messages or to MainActivity for other messages, and any other case goes to LoginActivity.
 * Without both permissions it requests them, and onRequestPermissionsResult continues the flow.
 */
package com.eldarex.humanapp.ui.activities;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.eldarex.humanapp.R;

import utils.Utilities;

public class SplashActivity extends AppCompatActivity {
    final int REQUEST_PERMISSION_CODE = 1;
    /**
     * Delay of 1500 ms before the permission check runs, during which the splash layout stays
     * visible.
     */
    final long TIME_OUT_SPLASH = 1500; //MILI-SEC
    private static final String SHARED_PREF_NAME = "mysharedpref";
    private static final String KEY_NIP = "keynyp";
    private static final String KEY_EMP = "keyemployee";
    private static final String KEY_COMP = "keycompany";
    private static final String KEY_IDIO = "keyidio";
    private static final String KEY_STATUS = "keystatus";
    /**
     * Extra key under which the chat contact from the push is handed to ChatActivity.
     */
    private static final String PARAM_CLV_NUM_USER = "clv_num";
    /**
     * Set in onCreate when the launching intent has a "title" extra, which marks a notification
     * tap.
     */
    boolean isFromPushAndClosedApp = false;
    boolean enabledSession;
    /**
     * A no-argument Handler binds to the looper of the creating thread, here the main thread, so
     * the delayed runnable runs on the UI thread.
     */
    private final Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        // Runs before loadPermission so enabledSession is set by the time the delayed runnable
        // reads it.
        loadStatusAplication();


        if ( getIntent().getExtras() != null && getIntent().getExtras().getString("title") != null ) {
            isFromPushAndClosedApp = true;
        }

        loadPermission();
    }

    private void loadPermission() {
        handler.postDelayed( new Runnable() {
            @SuppressLint("NewApi")
            public void run() {
                if ( ContextCompat.checkSelfPermission( SplashActivity.this,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE ) == PackageManager.PERMISSION_GRANTED
                        &&
                        ContextCompat.checkSelfPermission( SplashActivity.this,
                                Manifest.permission.CAMERA ) == PackageManager.PERMISSION_GRANTED )
                {
                    Log.v("PERMISOS","Permission is granted");
                    // A push launch is honored only with an open session; otherwise the user goes
                    // to login and the push extras are not passed on.
                    if( isFromPushAndClosedApp && enabledSession ){
                        System.out.println("Type: "+ getIntent().getExtras().getString("type"));
                        System.out.println("Titulo: "+ getIntent().getExtras().getString("title"));
                        System.out.println("Username: "+ getIntent().getExtras().getString("to_contact_chat"));

                        // The empty default keeps a missing type from causing a null dereference,
                        // and contains matches any type with "Chat" in it, such as "GroupChat".
                        if( getIntent().getExtras().getString("type", "").contains("Chat") ){
                            Intent intentChat = new Intent(SplashActivity.this, ChatActivity.class);
                            intentChat.putExtra("username", getIntent().getExtras().getString("title"));
                            // The notification title becomes the chat username, and
                            // to_contact_chat is passed as the contact number under clv_num.
                            intentChat.putExtra(PARAM_CLV_NUM_USER, getIntent().getExtras().getString("to_contact_chat"));
                            startActivity(intentChat);
                            finish();

                        }else{

                            Intent intentMainActivity = new Intent(SplashActivity.this, MainActivity.class);
                            // MainActivity receives the push flag together with the notification
                            // title and body.
                            intentMainActivity.putExtra("IS_FROM_PUSH_PARAM",true);
                            intentMainActivity.putExtra("TITLE_PARAM",getIntent().getExtras().getString("title"));
                            intentMainActivity.putExtra("BODY_PARAM",getIntent().getExtras().getString("body"));
                            startActivity(intentMainActivity);
                            finish();

                        }

                    }else{
                        Intent intent = new Intent(SplashActivity.this, LoginActivity.class);
                        startActivity(intent);
                        finish();
                    }

                } else
                {
                    // Both permissions are requested even if one is already granted; the answer
                    // arrives in onRequestPermissionsResult with this request code.
                    ActivityCompat.requestPermissions( SplashActivity.this, new String[] {
                                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                    Manifest.permission.CAMERA },REQUEST_PERMISSION_CODE );
                }
            }
        }, TIME_OUT_SPLASH );
    }

    private void loadStatusAplication() {
        // Calling equals on the literal gives false when the stored status is null, so a missing
        // status counts as a closed session.
        enabledSession = "OPEN".equals(Utilities.Companion.getStatusApp());
    }

    /* Checks if external storage is available for read and write */
    public boolean isExternalStorageWritable() {
        // Counts as writable only in the MEDIA_MOUNTED state.
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            return true;
        }
        return false;
    }

    /* Checks if external storage is available to atLeast read */
    public boolean isExternalStorageReadable() {
        // Read-only media also counts as readable here.
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state) ||
                Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
            return true;
        }
        return false;
    }

    /* this is called when requestpermissionsresult() */
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Both permissions must be granted. Any denial, or an empty result from an interrupted
        // request, finishes this screen. After granting, the flow always goes to login, push
        // extras included, and this screen finishes too.
        if (grantResults.length == 2 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED ) {
            startActivity( new Intent( this, LoginActivity.class ) );
            finish();
        } else {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A screen left before the delay ends routes nowhere.
        handler.removeCallbacksAndMessages(null);
    }

}
