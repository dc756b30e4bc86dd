// Stand-in for EasyImage's DefaultCallback (not served here): a small version of the library's API used by
// this app, told the outcome of a pick.
package pl.aprilapps.easyphotopicker;

import androidx.annotation.NonNull;

public abstract class DefaultCallback {
    public abstract void onMediaFilesPicked(@NonNull MediaFile[] imageFiles, @NonNull MediaSource source);

    public void onImagePickerError(@NonNull Throwable error, @NonNull MediaSource source) { }

    public void onCanceled(@NonNull MediaSource source) { }
}
