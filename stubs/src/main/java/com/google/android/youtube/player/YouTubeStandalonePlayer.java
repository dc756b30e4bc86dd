// Stand-in for the YouTube Android Player API's YouTubeStandalonePlayer (not served here): a small version of
// the library's API used by this app, an Intent for the standalone player of the installed YouTube app.
package com.google.android.youtube.player;

import android.app.Activity;
import android.content.Intent;

public final class YouTubeStandalonePlayer {
    private YouTubeStandalonePlayer() { }

    public static Intent createVideoIntent(Activity activity, String developerKey, String videoId, int timeMillis,
                                           boolean autoplay, boolean lightboxMode) {
        return new Intent("com.google.android.youtube.api.StandalonePlayerActivity.START")
                .setPackage("com.google.android.youtube")
                .putExtra("developer_key", developerKey)
                .putExtra("app_package", activity.getPackageName())
                .putExtra("video_id", videoId)
                .putExtra("start_time_millis", timeMillis)
                .putExtra("autoplay", autoplay)
                .putExtra("lightbox_mode", lightboxMode);
    }
}
