// Stand-in for EasyImage's MediaFile (not served here): a small version of the library's API used by this
// app, a picked image as a file in the app's cache folder and the Uri it came from.
package pl.aprilapps.easyphotopicker;

import android.net.Uri;

import androidx.annotation.NonNull;

import java.io.File;

public class MediaFile {
    private final Uri uri;
    private final File file;

    public MediaFile(@NonNull Uri uri, @NonNull File file) {
        this.uri = uri;
        this.file = file;
    }

    @NonNull public Uri getUri() { return uri; }

    @NonNull public File getFile() { return file; }
}
