/*
 * Aligns bitmaps with their EXIF orientation tag, or writes that tag, through `ExifInterface`.
 * Both `correctImageRotation` overloads map tag values 6, 3 and 8 to 90, 180 and 270 degrees
 * (anything else to 0), then call `rotateImage`. When `imageRequestCode` is 1, `rotateImage` also
 * mirrors the result. The path overload also turns the result by 180 degrees on certain pre-API-23
 * devices and returns null when the tag can't be read. `imageRotation` rotates by the tag alone
 * and never mirrors. No state is shared between calls.
 */
package io.jibble.core.jibbleframework.helpers;

import android.bluetooth.BluetoothAdapter;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Build;

import androidx.exifinterface.media.ExifInterface;

import java.io.IOException;
import java.io.InputStream;

public class BitmapRotationHelper {

    /**
     * Writes only the tag, not the pixels. A bitmap wider than tall, such as 1600x1200, is tagged
     * 6 (rotate 90); square or portrait bitmaps are tagged 1. `saveAttributes` rewrites the file
     * at the URI's path.
     */
    public static void addExifRotationToImage(Uri fileUri, Bitmap cropImageBitmap) throws IOException {
        ExifInterface exif = new ExifInterface(fileUri.getPath());
        if (cropImageBitmap.getWidth() > cropImageBitmap.getHeight()) {
            exif.setAttribute("Orientation", "6");
        } else {
            exif.setAttribute("Orientation", "1");
        }
        exif.saveAttributes();
    }

    public static Bitmap correctImageRotation(Bitmap bitmap, String imageAbsolutePath, int imageRequestCode) {
        int orientation;
        Bitmap bmRotated = null;
        try {
            // A missing tag defaults to 1, which falls through to a 0-degree rotation.
            orientation = new ExifInterface(imageAbsolutePath).getAttributeInt("Orientation", 1);
            if (orientation == 6) {
                bmRotated = rotateImage(bitmap, 90, imageRequestCode);
            } else if (orientation == 3) {
                bmRotated = rotateImage(bitmap, 180, imageRequestCode);
            } else if (orientation == 8) {
                bmRotated = rotateImage(bitmap, 270, imageRequestCode);
            } else {
                bmRotated = rotateImage(bitmap, 0, imageRequestCode);
            }
            // The extra 180-degree turn is applied after the EXIF correction, so a tag of 6 on a
            // matched device gives 270 degrees in total.
            if (isLandscapeCameraTablet()) {
                bmRotated = rotateImage(bmRotated, 180, imageRequestCode);
            }
        } catch (IOException e) {
            // On a read failure `bmRotated` stays null, so callers must handle a null return.
            e.printStackTrace();
        }
        return bmRotated;
    }

    /**
     * Same mapping as the path overload, but without the device check, and read failures are
     * thrown to the caller instead of caught.
     */
    public static Bitmap correctImageRotation(Bitmap bitmap, InputStream inputStream, int imageRequestCode) throws IOException {
        int orientation;
        Bitmap bmRotated = null;
        orientation = new ExifInterface(inputStream).getAttributeInt("Orientation", 1);
        if (orientation == 6) {
            bmRotated = rotateImage(bitmap, 90, imageRequestCode);
        } else if (orientation == 3) {
            bmRotated = rotateImage(bitmap, 180, imageRequestCode);
        } else if (orientation == 8) {
            bmRotated = rotateImage(bitmap, 270, imageRequestCode);
        } else {
            bmRotated = rotateImage(bitmap, 0, imageRequestCode);
        }
        return bmRotated;
    }

    /**
     * Always false on API 23 and above. Otherwise it matches the build model, or the Bluetooth
     * adapter name (falling back to `Build.DEVICE`), against a fixed set of device strings.
     */
    private static boolean isLandscapeCameraTablet() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            return false;

        String buildModel = Build.MODEL;
        String deviceName = null;
        if (BluetoothAdapter.getDefaultAdapter() != null && BluetoothAdapter.getDefaultAdapter().getName() != null) {
            deviceName = BluetoothAdapter.getDefaultAdapter().getName();
        }

        if (deviceName == null)
            deviceName = Build.DEVICE;

        if (buildModel != null) {
            if (buildModel.equals("AGS2-L09") || buildModel.contains("AGS2-L09")) {
                return true;
            }
        }

        //Huawei Tablets:
        return (deviceName != null &&
                (deviceName.toLowerCase().equals("huawei mediapad t5") ||
                        deviceName.toLowerCase().contains("huawei mediapad t5") ||
                        deviceName.toLowerCase().equals("huaweimediapadt5") ||
                        deviceName.toLowerCase().contains("huaweimediapadt5")));
    }

    /**
     * `preRotate` followed by `postConcat` applies the rotation first and the mirror second.
     * `mirrorY` negates x, flipping the image horizontally. `createBitmap` with filter `true`
     * smooths the transformed pixels and returns a new bitmap sized to the rotated bounds.
     */
    private static Bitmap rotateImage(Bitmap source, float angle, int imageRequestCode) {
        Matrix matrix = new Matrix();
        if (angle != 0f)
            matrix.preRotate(angle);
        if (imageRequestCode == 1) {
            Matrix mirrorMatrix = new Matrix();
            float[] mirrorY = {-1, 0, 0, 0, 1, 0, 0, 0, 1};
            mirrorMatrix.setValues(mirrorY);

            matrix.postConcat(mirrorMatrix);
        }

        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
    }

    /**
     * Missing or unmapped tags leave `rotate` at 0, so the result is an unrotated copy.
     */
    public static Bitmap imageRotation(InputStream inputStream, Bitmap bitmap) throws IOException {
        int orientation;
        ExifInterface exif = new ExifInterface(inputStream);
        orientation = exif.getAttributeInt("Orientation", 1);

        int rotate = 0;
        switch (orientation) {
            case 6:
                rotate = 90;
                break;
            case 3:
                rotate = 180;
                break;
            case 8:
                rotate = 270;
                break;
        }

        Matrix m = new Matrix();
        m.postRotate(rotate);

        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);

    }
}
