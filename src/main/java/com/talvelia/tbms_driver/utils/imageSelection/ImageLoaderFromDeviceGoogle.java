/*
 * Gets a picture by starting a system app with one of two request codes. The app is either the
 * camera at once or whatever the user picks from a Camera/Gallery list. The owning activity must
 * pass its onActivityResult calls here, and only results with the two codes above, RESULT_OK and
 * non-null data are handled. A camera result arrives as a bitmap and is written as a JPEG, while a
 * gallery pick is copied byte for byte. The listener also learns which of the two sources the
 * picture came from.
 */
package com.talvelia.tbms_driver.utils.imageSelection;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Gets a picture from the device's camera or gallery through the system apps. The owning activity
 * forwards onActivityResult here; the picture is copied into the app's cache folder and that file's
 * path goes to the listener.
 */
public class ImageLoaderFromDeviceGoogle {
    /**
     * These codes mark a result as this class's own, and any other code passed to onActivityResult
     * is ignored. The activity's own request codes must not use these values.
     */
    private static final int REQUEST_CAMERA = 7101;
    private static final int REQUEST_GALLERY = 7102;

    private Activity activity;
    /**
     * true opens the camera at once; false lets the user choose camera or gallery.
     */
    private boolean cameraOnly;
    private ImageSelectListener imageSelectListener;

    public ImageLoaderFromDeviceGoogle(Activity activity, boolean cameraOnly, ImageSelectListener imageSelectListener) {
        this.activity = activity;
        this.cameraOnly = cameraOnly;
        this.imageSelectListener = imageSelectListener;
    }

    public void selectImage() {
        if (cameraOnly) {
            openCamera();
            return;
        }
        new AlertDialog.Builder(activity)
                .setTitle("Add picture")
                .setItems(new String[]{"Camera", "Gallery"}, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // which is the index in the items array: 0 is Camera, and any other index
                        // opens the gallery.
                        if (which == 0) {
                            openCamera();
                        } else {
                            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                            intent.setType("image/*");
                            // The chooser lists every app that can return an image, so the user
                            // can pick one.
                            start(Intent.createChooser(intent, "Select picture"), REQUEST_GALLERY);
                        }
                    }
                })
                .show();
    }

    private void openCamera() {
        start(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_CAMERA);
    }

    private void start(Intent intent, int requestCode) {
        try {
            // startActivityForResult throws ActivityNotFoundException when no app handles the
            // intent. The exception is caught here and shown as a toast.
            activity.startActivityForResult(intent, requestCode);
        } catch (Exception e) {
            Toast.makeText(activity, "No app found to get a picture", Toast.LENGTH_SHORT).show();
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if ((requestCode != REQUEST_CAMERA && requestCode != REQUEST_GALLERY)
                || resultCode != Activity.RESULT_OK || data == null) {
            return;
        }
        // The name uses the current milliseconds, for example expense_ + the count + ".jpg", so
        // each pick gets its own file and earlier pictures are kept.
        File file = new File(activity.getCacheDir(), "expense_" + System.currentTimeMillis() + ".jpg");
        try {
            if (requestCode == REQUEST_CAMERA) {
                // Without EXTRA_OUTPUT the camera app returns the picture as a bitmap extra.
                Bitmap bitmap = (Bitmap) data.getExtras().get("data");
                OutputStream out = new FileOutputStream(file);
                // Written at JPEG quality 90 of 100. Without EXTRA_OUTPUT, the bitmap in the data
                // extra is the camera's small thumbnail, not a full-size photo.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
                out.close();
            } else {
                InputStream in = activity.getContentResolver().openInputStream(data.getData());
                OutputStream out = new FileOutputStream(file);
                byte[] buffer = new byte[8192];
                int n;
                // Copies in 8 KB chunks until read returns -1 at the end of the stream. Writing
                // only n bytes keeps a short last chunk from adding stale bytes from the buffer.
                while ((n = in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                }
                in.close();
                out.close();
            }
        } catch (Exception e) {
            // Any failure to read or write ends here, including a null bitmap or a null stream,
            // and the listener is not called.
            Toast.makeText(activity, "Could not read the picture", Toast.LENGTH_SHORT).show();
            return;
        }
        // The second argument is true only when the picture came from the camera.
        imageSelectListener.onImageSelected(file.getAbsolutePath(), requestCode == REQUEST_CAMERA);
    }
}
