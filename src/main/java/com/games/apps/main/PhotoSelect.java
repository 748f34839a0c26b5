/*
 * Lets an activity get a photo from the gallery or the camera, decode it scaled to the screen,
 * turn camera shots upright from their EXIF tag, save it as a PNG and report the saved path or an
 * error to a listener. photoSelect must run first: it stores the listener, the save directory and
 * the screen size, then shows the chooser dialog. The host activity gets the result under
 * RESULT_LOAD or PHOTO_URL and must then call grabImage(Context, String, boolean) on this same
 * instance. The camera target URI and the screen size live only in its fields.
 */
package com.games.apps.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.view.Display;

import java.io.File;

public class PhotoSelect {

    /**
     * Request codes passed to startActivityForResult. The host activity compares the returned code
     * with these to tell a camera shot (PHOTO_URL) from a gallery pick (RESULT_LOAD).
     */
    public int PHOTO_URL = 1001;
    public int RESULT_LOAD = 1002;
    private int selected = 0;
    /**
     * Screen size in pixels, set by photoSelect and zero before it runs. grabImage passes these as
     * the target size for the sample-size calculation.
     */
    private int scrWidth = 0;
    private int scrHeight = 0;
    /**
     * Folder name passed to SaveBitmap, which resolves it under the external storage root.
     */
    private String dir = null;
    private PhotoListener listener;
    /**
     * File URI the camera app writes to, set when Camera is chosen. grabImage reads it for camera
     * results, and a gallery result overwrites it.
     */
    private Uri mImageUri;

    interface PhotoListener {
        void onPhotoSuccessfullyGet(String url);
        void onPhotoError(String error);
    }

    /**
     * context must be an Activity, or the cast below throws ClassCastException before any dialog
     * appears.
     */
    public void photoSelect(Context context, String path, PhotoListener listener) {

        this.listener = listener;
        this.dir = path;

        Display display = ((Activity) context).getWindowManager().getDefaultDisplay();

        // Display.getSize exists from API 13, so it is used above HONEYCOMB_MR1 (API 12). Older
        // devices fall back to the deprecated getWidth and getHeight.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB_MR1) {
            Point size = new Point();
            display.getSize(size);
            scrWidth = size.x;
            scrHeight = size.y;
        } else {
            scrWidth = display.getWidth();
            scrHeight = display.getHeight();
        }
        selectImageFrom(context);
    }

    private void selectImageFrom(final Context context) {

        // build alert dialog
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
        // With setCancelable(false) the back key cannot close the dialog, so the user has to press
        // Gallery or Camera.
        alertDialogBuilder
                .setMessage("Do you want to close this application ?")
                .setCancelable(false)
                .setPositiveButton("Gallery",
                        new DialogInterface.OnClickListener() {
                            // The picked image's content URI comes back in the activity result
                            // data under RESULT_LOAD. The host passes it to grabImage as a string.
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                                Intent i = new Intent(
                                        Intent.ACTION_PICK,
                                        android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

                                // Start the Intent
                                ((Activity)context).startActivityForResult(i, PhotoSelect.this.RESULT_LOAD);
                            }
                        })
                .setNegativeButton("Camera",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                                Intent i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                try {
                                    // A null from createTemporaryFile makes delete throw; the
                                    // catch below then reports it and no camera activity starts.
                                    // Deleting keeps only the unique path, which the camera app
                                    // writes to.
                                    File imageFile = new Utility().createTemporaryFile("photo1",
                                            ".png");
                                    imageFile.delete();
                                    mImageUri = Uri.fromFile(imageFile);
                                    i.putExtra(MediaStore.EXTRA_OUTPUT, mImageUri);
                                    ((Activity)context).startActivityForResult(i, PHOTO_URL);
                                } catch (Exception e) {
                                    // The listener is called without a null check, so photoSelect
                                    // must have set it before this button is pressed.
                                    listener.onPhotoError(e.getLocalizedMessage());
                                }

                            }
                        });

        // create alert dialog
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.setTitle("Choose");
        // show it
        alertDialog.show();
    }

    /**
     * openCamera true decodes the stored mImageUri. Otherwise img_decodable_str is parsed into
     * mImageUri, and a null string leaves the bitmap null and reports "Bitmap is null". SaveBitmap
     * returns null when the write fails, and that null is still passed to onPhotoSuccessfullyGet.
     */
    public void grabImage(Context context, String img_decodable_str, boolean openCamera) {

        try {

            Bitmap bitmap = null;
            if (openCamera) {
                bitmap = grabImage(context, mImageUri, true);
            } else if (img_decodable_str != null) {
                mImageUri = Uri.parse(img_decodable_str);
                bitmap = grabImage(context, mImageUri, false);
            }
            if (bitmap != null) {
                String path = new Utility().SaveBitmap(context, bitmap, dir);
                listener.onPhotoSuccessfullyGet(path);
            } else {
                listener.onPhotoError("Bitmap is null");
            }
        } catch (Exception e) {
            // If photoSelect never ran, the listener calls above throw NullPointerException, which
            // lands here. This check then drops it silently.
            if (listener != null) {
                listener.onPhotoError(e.getLocalizedMessage());
            }
        }
    }

    /**
     * Decodes in two passes. The first pass reads only outWidth and outHeight, the sample size is
     * then chosen against the screen size, and the second pass decodes the pixels. Both passes
     * read the file at uri.getPath(), so the URI's path must name a real file.
     */
    public Bitmap grabImage(Context context, Uri uri, boolean openCamera) {

        ContentResolver cr = context.getContentResolver();
        cr.notifyChange(uri, null);

        Bitmap bitmap = null;
        try {

            BitmapFactory.Options bounds = new BitmapFactory.Options();
            bounds.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(uri.getPath(), bounds);

            // Decode with inSampleSize
            bounds.inSampleSize = new Utility().calculateInSampleSize(bounds, scrWidth, scrHeight);

            bounds.inJustDecodeBounds = false;
            try {
                bitmap = BitmapFactory.decodeFile(uri.getPath(), bounds);
            } catch (OutOfMemoryError v) {
                // Retry with a larger sample size to use less memory
                bounds.inSampleSize = bounds.inSampleSize * 4;
                bitmap = BitmapFactory.decodeFile(uri.getPath(), bounds);

            }

            // The 90, 180 and 270 degree EXIF values are rotated; every other orientation keeps
            // the bitmap as decoded. A null bitmap makes rotateImage throw, which returns null.
            if (openCamera) {
                // ExifInterface reads the same file path. An IOException here goes to the catch
                // below and discards the bitmap that was already decoded.
                ExifInterface ei = new ExifInterface(uri.getPath());
                int orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                        ExifInterface.ORIENTATION_UNDEFINED);

                switch (orientation) {
                    case ExifInterface.ORIENTATION_ROTATE_90:
                        bitmap = new Utility().rotateImage(bitmap, 90);
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_180:
                        bitmap = new Utility().rotateImage(bitmap, 180);
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_270:
                        bitmap = new Utility().rotateImage(bitmap, 270);
                        break;

                }
            }
        } catch (Exception e) {
            // Any exception returns null, which the String overload reports as "Bitmap is null".
            return null;
        }
        return bitmap;
    }
}
