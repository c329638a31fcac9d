package com.venturessoft.human.views;

/**
 * Receives the button taps of a dialog shown through Utilities.Companion.showDialog.
 */
public interface DialogListener {

    void onPositiveButtonClicked();

    void onNegativeButtonClicked();
}
