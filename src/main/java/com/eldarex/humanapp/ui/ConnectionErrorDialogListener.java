/*
 * Dialog callback for a failed chat connection: the positive button finishes the activity that
 * showed the dialog, and the negative button does nothing.
 */
package com.eldarex.humanapp.ui;

import android.app.Activity;

import com.venturessoft.human.views.DialogListener;

class ConnectionErrorDialogListener implements DialogListener {
    final MyApplication application;
    final Activity activity;

    ConnectionErrorDialogListener(MyApplication application, Activity activity) {
        this.application = application;
        this.activity = activity;
    }

    @Override
    public void onPositiveButtonClicked() {
        activity.finish();
    }

    @Override
    public void onNegativeButtonClicked() {
    }
}
