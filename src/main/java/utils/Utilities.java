package utils;

import android.app.Activity;

import androidx.appcompat.app.AlertDialog;

import com.eldarex.humanapp.BuildConfig;
import com.venturessoft.human.views.DialogListener;

public class Utilities {

    public static final class Companion {

        /**
         * "OPEN" once a login succeeded in this process; null before.
         */
        private static String statusApp;

        private Companion() {
        }

        /**
         * The environment this build targets: a release build talks to production.
         */
        public static String getAmbiente() {
            return BuildConfig.DEBUG ? Constants.DevTest : Constants.Productivo;
        }

        public static String getStatusApp() {
            return statusApp;
        }

        public static void setStatusApp(String status) {
            statusApp = status;
        }

        /**
         * A dialog with one button, labelled acceptText, that calls onPositiveButtonClicked.
         */
        public static void showDialog(String title, String message, String acceptText, Activity activity, DialogListener listener) {
            new AlertDialog.Builder(activity)
                    .setTitle(title)
                    .setMessage(message)
                    .setPositiveButton(acceptText, (dialog, which) -> listener.onPositiveButtonClicked())
                    .show();
        }
    }
}
