/*
 * Reads, writes, lists and deletes images kept in app-private directories obtained through
 * Context.getDir, and decodes images from content URIs. Stored files are addressed by a two-part
 * path "directory/name". The listing methods produce that form, and fileFromPath,
 * loadFileByteArray, loadFromDocs and deleteFileAtPath resolve it back to a File, while
 * saveToDocsImage splits it itself. getThumbnail and getThumbnailImage read a content URI and pass
 * the decoded bitmap, together with a freshly opened stream, to BitmapRotationHelper. Apart from
 * one static constant the class holds no state, so its methods can be called in any order.
 */
package io.jibble.core.jibbleframework.service;

import android.content.Context;
import android.content.ContextWrapper;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import io.jibble.core.jibbleframework.helpers.BitmapRotationHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class LocalFileService {

    /**
     * Directory name used by getImagePathListInUploadsDir, so every path it returns begins with
     * "uploads/".
     */
    static final String UPLOADS_PATH = "uploads";

    // Delete file at path
    public void deleteFileAtPath(String path, Context context) {

        if (path == null) {
            return;
        }

        if (path.length() == 0) {
            return;
        }

        // Resolves through fileFromPath, so a path not of the form "dir/name" yields null and
        // nothing is deleted; the result of delete() is ignored, so a missing file returns the
        // same way as a deleted one.
        File file = fileFromPath(path, context);

        if (file != null) {
            file.delete();
        }
    }

    // Get file from path
    public File fileFromPath(String path, Context context) {

        if (path == null) {
            return null;
        }

        if (path.length() == 0) {
            return null;
        }

        // We are expecting one slash seperating the type from the name
        String[] components = path.split("/");
        // Exactly two parts are required. "uploads/a.jpg" gives ["uploads", "a.jpg"]. "a/b/c"
        // gives three parts and "uploads/" gives one, because split drops trailing empty strings,
        // and both return null.
        if (components.length != 2) {
            return null;
        }

        ContextWrapper cw = new ContextWrapper(context);
        // getDir returns the app-private directory for this name and creates it if needed; the
        // File is built without checking that the name exists there.
        File directory = cw.getDir(components[0], Context.MODE_PRIVATE);
        File file = new File(directory, components[1]);

        return file;
    }

    // Get Image Path list
    public ArrayList<String> getImagePathListInSnapsDir(String directoryName, Context context) {

        if (directoryName == null) {
            return null;
        }

        if (directoryName.length() == 0) {
            return null;
        }

        ArrayList<String> result = new ArrayList<>();

        ContextWrapper cw = new ContextWrapper(context);
        File directory = cw.getDir(directoryName, Context.MODE_PRIVATE);

        File[] files = directory.listFiles();

        // Each entry becomes "dir/name", the form fileFromPath and loadFromDocs accept back;
        // File.listFiles gives no ordering guarantee, so the list is not sorted.
        String directoryPrefix = directoryName + "/";

        for(File file : files) {
            result.add(directoryPrefix + file.getName());
        }

        return result;
    }

    // Get Image Path list
    ArrayList<String> getImagePathListInUploadsDir(Context context) {

        // Same listing as getImagePathListInSnapsDir but fixed to UPLOADS_PATH, so no null or
        // empty check on the name is needed.
        ArrayList<String> result = new ArrayList<>();

        ContextWrapper cw = new ContextWrapper(context);
        File directory = cw.getDir(UPLOADS_PATH, Context.MODE_PRIVATE);

        File[] files = directory.listFiles();

        String directoryPrefix = UPLOADS_PATH + "/";

        for(File file : files) {
            result.add(directoryPrefix + file.getName());
        }

        return result;
    }

    // Get real file path from URI
    public String getRealPathFromURI(Context context, Uri contentUri) {

        Cursor cursor = null;

        try {
            // Asks the content resolver only for the MediaStore DATA column, the file-system path
            // of the media row.
            String[] proj = { MediaStore.Images.Media.DATA };
            cursor = context.getContentResolver().query(contentUri, proj, null, null, null);
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            cursor.moveToFirst();
            return cursor.getString(column_index);
        } catch (Exception e) {
            // Any failure is turned into an empty string rather than thrown. This covers a null
            // cursor from query, a missing DATA column, and an empty result where getString fails
            // after moveToFirst.
            return "";
        } finally {
            // The cursor is closed on both the success and failure paths, after the return value
            // has been computed.
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    // Get thumbnail
    public Bitmap getThumbnail(Uri uri, Context context, double maxImageSize) throws IOException {

        // Decodes in two passes so a large image is not decoded at full size: the first pass reads
        // only the dimensions, the second decodes at a reduced sample size.
        InputStream input = context.getContentResolver().openInputStream(uri);

        BitmapFactory.Options onlyBoundsOptions = new BitmapFactory.Options();
        // With inJustDecodeBounds set, decodeStream returns no bitmap and only fills outWidth and
        // outHeight; the stream is then spent, which is why a new one is opened for each later
        // pass.
        onlyBoundsOptions.inJustDecodeBounds = true;
        onlyBoundsOptions.inDither=true;//optional
        onlyBoundsOptions.inPreferredConfig=Bitmap.Config.ARGB_8888;//optional
        BitmapFactory.decodeStream(input, null, onlyBoundsOptions);
        input.close();

        // The dimensions stay -1 when the data cannot be decoded as an image, and the method then
        // returns null.
        if ((onlyBoundsOptions.outWidth == -1) || (onlyBoundsOptions.outHeight == -1)) {
            return null;
        }

        int originalSize;
        if (onlyBoundsOptions.outHeight > onlyBoundsOptions.outWidth) {
            originalSize = onlyBoundsOptions.outHeight;
        } else {
            originalSize = onlyBoundsOptions.outWidth;
        }

        // The longer side sets the scale. For 4000x3000 and maxImageSize 1000, ratio is 4.0,
        // giving inSampleSize 4 and a 1000x750 bitmap. A 3000-pixel side gives ratio 3.0, which
        // rounds down to 2, so the result is 1500 pixels, above the maximum. Images already within
        // the limit keep ratio 1.0.
        double ratio = (originalSize > maxImageSize) ? (originalSize / maxImageSize) : 1.0;

        BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
        bitmapOptions.inSampleSize = getPowerOfTwoForSampleRatio(ratio);
        bitmapOptions.inDither=true;//optional
        bitmapOptions.inPreferredConfig=Bitmap.Config.ARGB_8888;
        input = context.getContentResolver().openInputStream(uri);
        Bitmap resizedBitmap = BitmapFactory.decodeStream(input, null, bitmapOptions);
        input.close();
        // A third stream is opened because imageRotation takes the source stream alongside the
        // bitmap, and both earlier streams are already closed.
        input = context.getContentResolver().openInputStream(uri);
        resizedBitmap = BitmapRotationHelper.imageRotation(input, resizedBitmap);
        input.close();
        return resizedBitmap;
    }

    // Get thumbnail
    public Bitmap getThumbnailImage(Uri uri, Context context) throws IOException {
        InputStream input = context.getContentResolver().openInputStream(uri);

        // Decodes at full resolution with no sampling, then hands the separately opened stream and
        // the bitmap to imageRotation.
        Bitmap bitmap = MediaStore.Images.Media.getBitmap(context.getContentResolver(),uri);
        bitmap = BitmapRotationHelper.imageRotation(input,bitmap);
        return  bitmap;
    }

    // Load file bytes
    byte[] loadFileByteArray(String path,Context context) throws IOException {

        if (path == null) {
            return null;
        }

        if (path.length() == 0) {
            return null;
        }

        // We are expecting one slash seperating the type from the name
        String[] components = path.split("/");
        if (components.length != 2) {
            return null;
        }

        // Resolves "dir/name" the same way as fileFromPath; null, empty or not exactly two-part
        // paths return null instead of throwing.
        ContextWrapper cw = new ContextWrapper(context);
        File directory = cw.getDir(components[0], Context.MODE_PRIVATE);
        File file = new File(directory, components[1]);

        // The buffer is sized from the file length cast to int. A file that does not exist has
        // length 0, and FileInputStream then throws FileNotFoundException to the caller.
        byte[] bytes = new byte[(int) file.length()];
        FileInputStream input = new FileInputStream(file);
        input.read(bytes);
        input.close();
        return bytes;
    }

    // Load image from native docs
    public Bitmap loadFromDocs(String path,Context context) {

        if (path == null) {
            return null;
        }

        if (path.length() == 0) {
            return null;
        }

        File file = fileFromPath(path, context);

        // Returns null, not an exception, for null, empty or malformed paths and for files that
        // are not on disk.
        if (file == null || !file.exists()) {
            return null;
        }

        FileInputStream streamIn = null;

        try {

            streamIn = new FileInputStream(file);
            // decodeStream returns null for data that is not a decodable image, so null also comes
            // back for an unreadable file; other exceptions are printed and fall through to the
            // null at the end.
            Bitmap bitmap = BitmapFactory.decodeStream(streamIn);
            return bitmap;

        } catch (Exception e) {

            e.printStackTrace();

        } finally {

            // The stream is closed in finally, so it is released whether decoding returned or
            // threw.
            if (streamIn != null) {
                try {
                    streamIn.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return null;
    }

    // Save to native docs
    public void saveToDocs(
            Bitmap bitmapImage,
            String directoryName,
            String fileName,
            int rotationDegree,
            Context context) throws IOException{

        ContextWrapper cw = new ContextWrapper(context);
        // getDir creates the private directory for directoryName, and the file at
        // directory/fileName is created or overwritten.
        File directory = cw.getDir(directoryName, Context.MODE_PRIVATE);

        if(!directory.exists()){
            directory.mkdirs();
        }

        File path = new File(directory, fileName);
        FileOutputStream fos = new FileOutputStream(path);

        // The first JPEG write at quality 50 puts the image on disk so its file URI and path can
        // be passed to the rotation helpers.
        bitmapImage.compress(Bitmap.CompressFormat.JPEG, 50, fos);
        fos.close();

        //Get image rotation
        Uri photoUri = Uri.fromFile(path);
        BitmapRotationHelper.addExifRotationToImage(photoUri, bitmapImage);
        bitmapImage = BitmapRotationHelper.correctImageRotation(bitmapImage, photoUri.getPath(), rotationDegree);
        // The bitmap returned by correctImageRotation for rotationDegree replaces the file written
        // above, again at quality 50.
        fos = new FileOutputStream(path);
        bitmapImage.compress(Bitmap.CompressFormat.JPEG, 50, fos);
        fos.close();
    }

    // Save to native docs image
    void saveToDocsImage(Bitmap bitmapImage, String imagePath, Context context) throws IOException {

        ContextWrapper cw = new ContextWrapper(context);
        // imagePath must be "dir/name". A path without a slash throws
        // ArrayIndexOutOfBoundsException at the second split. With "a/b/c", only "a" and "b" are
        // used.
        String directoryName = imagePath.split("/")[0];
        String imageName = imagePath.split("/")[1];
        File directory = cw.getDir(directoryName, Context.MODE_PRIVATE);

        if(!directory.exists()){
            directory.mkdirs();
        }

        File path = new File(directory, imageName);
        // Writes at JPEG quality 75, higher than the 50 used by saveToDocs, and applies no
        // rotation correction.
        FileOutputStream fos = new FileOutputStream(path);

        // Use the compress method on the BitMap object to write image to the OutputStream
        bitmapImage.compress(Bitmap.CompressFormat.JPEG, 75, fos);
        fos.close();
    }

    /**
     * Rounds the ratio down to the power of two BitmapFactory uses for inSampleSize: 4.0 gives 4,
     * 5.9 floors to 5 and gives 4, and 3.0 gives 2. A ratio below 1 floors to 0, whose highest bit
     * is 0, so 1 is returned to mean no subsampling.
     */
    private static int getPowerOfTwoForSampleRatio(double ratio){
        int k = Integer.highestOneBit((int)Math.floor(ratio));
        if(k==0) return 1;
        else return k;
    }

    /**
     * Converts the byte length to mebibytes: 2,621,440 bytes gives 2.5, and a missing file has
     * length 0 and gives 0.
     */
    public float calculateFileSize(File file){

        return file.length() / 1024.0f / 1024.0f;
    }
}
