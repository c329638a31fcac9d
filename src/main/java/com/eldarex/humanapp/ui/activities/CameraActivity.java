/*
 * Has no layout of its own: onCreate launches the camera at once, and onActivityResult converts
 * the returned bitmap before closing.
 */
package com.eldarex.humanapp.ui.activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Base64;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import java.io.ByteArrayOutputStream;

/**
 * Asks the phone's camera app for a picture and hands it, as Base64 JPEG, to UpdateCamereActivity
 * for review.
 */
public class CameraActivity extends AppCompatActivity {

    private static final int REQUEST_IMAGE_CAPTURE = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_IMAGE_CAPTURE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancel or an empty result skips the handoff; finish below runs in either case, so this
        // screen never stays open.
        if (requestCode == REQUEST_IMAGE_CAPTURE && resultCode == RESULT_OK && data != null && data.getExtras() != null) {
            // With no output URI given, ACTION_IMAGE_CAPTURE returns a small thumbnail Bitmap in
            // the data extra.
            Bitmap photo = (Bitmap) data.getExtras().get("data");
            ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
            photo.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
            Intent intent = new Intent(this, UpdateCamereActivity.class);
            // Base64.DEFAULT inserts a line break every 76 characters.
            intent.putExtra("photo", Base64.encodeToString(jpeg.toByteArray(), Base64.DEFAULT));
            startActivity(intent);
        }
        finish();
    }
}
