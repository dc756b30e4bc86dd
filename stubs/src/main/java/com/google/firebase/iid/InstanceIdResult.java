// Stand-in for Firebase's InstanceIdResult (a service not to be had here): a small version of the library's
// API used by this app, the install's id and push token.
package com.google.firebase.iid;

import androidx.annotation.NonNull;

public class InstanceIdResult {
    private final String id;
    private final String token;

    InstanceIdResult(String id, String token) {
        this.id = id;
        this.token = token;
    }

    @NonNull public String getId() { return id; }

    @NonNull public String getToken() { return token; }
}
