// Stand-in for EasyImage's EasyImage (not served here): a small version of the library's API used by this
// app. It picks one image from the camera or the gallery into a file under the cache folder. The camera
// writes through androidx FileProvider, authority <package>.easyphotopicker.fileprovider, serving the cache
// path "EasyImage/" (manifest entry); without it a file Uri is used, which only older Androids accept.
package pl.aprilapps.easyphotopicker;

import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class EasyImage {
    private static final int REQUEST_CODE = 7458;
    private static final String CAMERA_FILE = "camera_file";

    /** Takes the app's settings; this stand-in always picks one image and copies nothing to the public gallery. */
    public static class Builder {
        public Builder(Context context) { }

        public Builder setCopyImagesToPublicGalleryFolder(boolean copy) { return this; }

        public Builder setChooserType(ChooserType type) { return this; }

        public Builder allowMultiple(boolean allow) { return this; }

        public EasyImage build() { return new EasyImage(); }
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("easyimage", Context.MODE_PRIVATE);
    }

    private static File newFile(Context context) {
        File dir = new File(context.getCacheDir(), "EasyImage");
        dir.mkdirs();
        return new File(dir, "IMG_" + System.nanoTime() + ".jpg");
    }

    public void openChooser(@NonNull Activity activity) {
        File file = newFile(activity);
        prefs(activity).edit().putString(CAMERA_FILE, file.getPath()).apply();
        Uri output;
        try {
            output = FileProvider.getUriForFile(activity, activity.getPackageName() + ".easyphotopicker.fileprovider", file);
        } catch (RuntimeException e) {
            output = Uri.fromFile(file);
        }
        Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, output)
                .addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        camera.setClipData(ClipData.newRawUri("", output));
        Intent gallery = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*").addCategory(Intent.CATEGORY_OPENABLE);
        Intent chooser = Intent.createChooser(gallery, null).putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{camera});
        activity.startActivityForResult(chooser, REQUEST_CODE);
    }

    public void handleActivityResult(int requestCode, int resultCode, @Nullable Intent data, @NonNull Activity activity, @NonNull DefaultCallback callback) {
        if (requestCode != REQUEST_CODE) return;
        String cameraPath = prefs(activity).getString(CAMERA_FILE, null);
        prefs(activity).edit().remove(CAMERA_FILE).apply();
        File camera = cameraPath == null ? null : new File(cameraPath);
        Uri picked = data == null ? null : data.getData();
        MediaSource source = picked != null ? MediaSource.GALLERY : MediaSource.CAMERA_IMAGE;
        if (resultCode != Activity.RESULT_OK) {
            if (camera != null) camera.delete();
            callback.onCanceled(source);
            return;
        }
        try {
            File file;
            if (picked != null) {
                file = newFile(activity);
                try (InputStream in = activity.getContentResolver().openInputStream(picked);
                     OutputStream out = new FileOutputStream(file)) {
                    if (in == null) throw new IOException("Cannot read " + picked);
                    byte[] buffer = new byte[8192];
                    for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
                }
                if (camera != null) camera.delete();
            } else {
                if (camera == null || camera.length() == 0) throw new IOException("No photo was taken");
                file = camera;
                picked = Uri.fromFile(camera);
            }
            callback.onMediaFilesPicked(new MediaFile[]{new MediaFile(picked, file)}, source);
        } catch (IOException | SecurityException e) {
            callback.onImagePickerError(e, source);
        }
    }
}
