/*
 * Launches SplashActivity as the launcher would and times its hand-off. With camera and storage
 * permissions granted, it starts the login screen after more than 1000 and at most 1600 ms, then
 * finishes. Without them, it asks for permissions with request code 1; if one is refused, it
 * finishes without starting anything.
 */
package com.eldarex.humanapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.eldarex.humanapp.ui.MyApplication;
import com.eldarex.humanapp.ui.activities.LoginActivity;
import com.eldarex.humanapp.ui.activities.SplashActivity;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    private Activity launch() {
        Application app = RuntimeEnvironment.getApplication();
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The manifest's launcher activity must be the splash, so both tests start from the screen
        // the app really opens first.
        assertEquals(SplashActivity.class.getName(), launcher.getComponent().getClassName());
        return Robolectric.buildActivity(SplashActivity.class, launcher).setup().get();
    }

    @Test
    public void withPermissionsTheSplashOpensLoginAfterItsDelay() {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof MyApplication);
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Activity splash = launch();

        // Nothing is started at 1000 ms, but login is after 600 ms more, 1600 in total, which
        // places the delay in that window.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertNull(shadowOf(splash).getNextStartedActivity());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertEquals(LoginActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void refusedPermissionsFinishTheSplash() {
        Activity splash = launch();
        // Without granted permissions, the splash requests them with code 1 once its delay has
        // passed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
        assertEquals(1, shadowOf(splash).getLastRequestedPermission().requestCode);
        // Taken here so that the null check below sees only activities started after the refusal.
        shadowOf(splash).getNextStartedActivity(); // the system's permission dialog

        // One of the two permissions refused, passed in an order other than the grant order, is
        // enough to finish the splash.
        splash.onRequestPermissionsResult(1,
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA},
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
        assertTrue(splash.isFinishing());
        assertNull(shadowOf(splash).getNextStartedActivity());
    }
}
