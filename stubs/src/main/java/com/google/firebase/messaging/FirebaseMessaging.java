// Stand-in for Firebase Cloud Messaging's FirebaseMessaging (a service not to be had here): a small version of
// the library's API used by this app, with no Google servers. Subscribed topics are kept in the
// SharedPreferences "firebase_messaging" under the string set "topics".
package com.google.firebase.messaging;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashSet;
import java.util.Set;

public class FirebaseMessaging {
    private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();

    @NonNull public static FirebaseMessaging getInstance() { return INSTANCE; }

    private static Application application() {
        try {
            return (Application) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static SharedPreferences prefs() {
        return application().getSharedPreferences("firebase_messaging", Context.MODE_PRIVATE);
    }

    public boolean isAutoInitEnabled() { return prefs().getBoolean("auto_init", true); }

    public void setAutoInitEnabled(boolean enabled) { prefs().edit().putBoolean("auto_init", enabled).apply(); }

    @NonNull public Task<Void> subscribeToTopic(@NonNull String topic) { return change(topic, true); }

    @NonNull public Task<Void> unsubscribeFromTopic(@NonNull String topic) { return change(topic, false); }

    private Task<Void> change(String topic, boolean subscribe) {
        Set<String> topics = new HashSet<>(prefs().getStringSet("topics", new HashSet<>()));
        if (subscribe) topics.add(topic); else topics.remove(topic);
        prefs().edit().putStringSet("topics", topics).apply();
        return Tasks.forResult(null);
    }
}
