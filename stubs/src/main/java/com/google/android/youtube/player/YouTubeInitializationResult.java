// Stand-in for the YouTube Android Player API's YouTubeInitializationResult (not served here): a small version
// of the library's API used by this app; its error dialog says that the YouTube app is missing.
package com.google.android.youtube.player;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;

public enum YouTubeInitializationResult {
    SUCCESS, SERVICE_MISSING;

    public Dialog getErrorDialog(Activity activity, int requestCode) {
        return new AlertDialog.Builder(activity)
                .setTitle("YouTube ontbreekt")
                .setMessage("Installeer de YouTube-app om deze video af te spelen.")
                .setPositiveButton("OK", null)
                .create();
    }
}
