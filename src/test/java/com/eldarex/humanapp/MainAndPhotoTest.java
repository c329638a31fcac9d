/*
 * Robolectric tests of the main menu, a main screen started from a push notification, and the
 * photo flow. The camera screen asks for an image capture for result; a bitmap fed back as that
 * result opens UpdateCamereActivity with the photo as a Base64 string, and its confirm button
 * posts the photo to a MockWebServer. The session is seeded straight into shared preferences
 * instead of through a login.
 */
package com.eldarex.humanapp;

import static com.eldarex.humanapp.AppTestSupport.acceptDialog;
import static com.eldarex.humanapp.AppTestSupport.answering;
import static com.eldarex.humanapp.AppTestSupport.click;
import static com.eldarex.humanapp.AppTestSupport.dialogMessage;
import static com.eldarex.humanapp.AppTestSupport.latestDialog;
import static com.eldarex.humanapp.AppTestSupport.next;
import static com.eldarex.humanapp.AppTestSupport.stop;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.provider.MediaStore;
import android.util.Base64;

import com.eldarex.humanapp.ui.activities.CameraActivity;
import com.eldarex.humanapp.ui.activities.ChatContactsActivity;
import com.eldarex.humanapp.ui.activities.MainActivity;
import com.eldarex.humanapp.ui.activities.UpdateCamereActivity;
import com.eldarex.humanapp.ui.activities.UpdateNipActivity;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockWebServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MainAndPhotoTest {

    @Test
    public void theMainScreenLeadsToChatNipChangeAndPhoto() {
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Without push extras the main screen shows no dialog.
        assertNull(ShadowDialog.getLatestDialog());
        // getNextStartedActivity removes each intent as it is read, so checking right after each
        // click pairs every button with its screen.
        click(main, R.id.btnChat);
        assertEquals(ChatContactsActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        click(main, R.id.btnUpdateNip);
        assertEquals(UpdateNipActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        click(main, R.id.btnCamera);
        assertEquals(CameraActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void startedFromAPushTheMainScreenShowsItsMessage() {
        // With IS_FROM_PUSH_PARAM set, the body extra is shown in a dialog.
        Intent push = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra("IS_FROM_PUSH_PARAM", true).putExtra("TITLE_PARAM", "Aviso").putExtra("BODY_PARAM", "Junta a las 10");
        Robolectric.buildActivity(MainActivity.class, push).setup();
        assertEquals("Junta a las 10", dialogMessage(latestDialog()));
    }

    @Test
    public void aPhotoFromTheCameraIsReviewedEnrolledAndLeadsToTheMainScreen() throws Exception {
        // The answer's error flag false is what the review screen treats as success.
        MockWebServer server = answering("{\"return\":{\"error\":false}}");
        // commit writes synchronously, so the values are in place before the activity reads them.
        RuntimeEnvironment.getApplication().getSharedPreferences("mysharedpref", Context.MODE_PRIVATE).edit()
                .putString("keycompany", "ELDAREX").putString("keyemployee", "1").putString("keyidio", "es").commit();
        Activity camera = Robolectric.buildActivity(CameraActivity.class).setup().get();
        // The camera screen starts the capture as soon as it is set up.
        Intent capture = shadowOf(camera).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());

        // An 8x8 red bitmap is returned in the data extra, the way a capture result carries a
        // thumbnail.
        Bitmap picture = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.RED);
        shadowOf(camera).receiveResult(capture, Activity.RESULT_OK, new Intent().putExtra("data", picture));
        // After a good result the camera screen finishes and hands the photo on.
        assertTrue(camera.isFinishing());
        Activity review = next(camera, UpdateCamereActivity.class);
        String photo = review.getIntent().getStringExtra("photo");
        byte[] jpeg = Base64.decode(photo, Base64.DEFAULT);
        // The Base64 string decodes to an image 8 pixels wide, so the picture is passed on without
        // scaling.
        assertEquals(8, BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length).getWidth());

        click(review, R.id.confirmButton);
        JsonObject sent = new JsonParser().parse(server.takeRequest(5, TimeUnit.SECONDS).getBody().readUtf8()).getAsJsonObject();
        assertEquals("ELDAREX", sent.get("cia").getAsString());
        assertEquals("1", sent.get("empleado").getAsString());
        // The stored language es is sent upper-case as ES.
        assertEquals("ES", sent.get("idioma").getAsString());
        // The photo is sent exactly as the same Base64 string the review screen received.
        assertEquals(photo, sent.get("imagen").getAsString());
        // The success dialog must be accepted before MainActivity opens.
        acceptDialog(review.getString(R.string.msg_erroll_success));
        next(review, MainActivity.class);
        stop(server);
    }

    @Test
    public void aCancelledPictureEndsTheCameraScreen() {
        Activity camera = Robolectric.buildActivity(CameraActivity.class).setup().get();
        Intent capture = shadowOf(camera).getNextStartedActivityForResult().intent;
        // A cancelled result arrives with no data intent and must still finish the camera screen.
        shadowOf(camera).receiveResult(capture, Activity.RESULT_CANCELED, null);
        assertTrue(camera.isFinishing());
        // Any remaining started intents may only be capture requests, so a cancel never opens the
        // review screen.
        for (Intent started; (started = shadowOf(camera).getNextStartedActivity()) != null; ) {
            assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, started.getAction());
        }
    }
}
