/*
 * Helpers for JPEG images: read the EXIF orientation with the metadata-extractor library, turn it
 * into degrees, decode a downsampled bitmap, rotate it, and write it back as JPEG.
 * extractExifOrientation feeds getRotationAmount, whose result suits rotateBitmap. The methods
 * share no state.
 */
package com.ixlazo;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.util.Log;

import com.drew.imaging.jpeg.JpegMetadataReader;
import com.drew.metadata.Metadata;
import com.drew.metadata.exif.ExifIFD0Directory;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class GraphicUtils {

    /**
     * Returns -1 when the file has no IFD0 directory or reading fails. A failure is logged as a
     * warning, not thrown.
     */
    public static int extractExifOrientation(File imageFile) {

        int angle = -1;
        try {

            Metadata metadata = JpegMetadataReader.readMetadata(imageFile);

            if (metadata != null && metadata.containsDirectory(ExifIFD0Directory.class)) {

                ExifIFD0Directory directory =
                        metadata.getDirectory(ExifIFD0Directory.class);

                angle = directory.getInt(ExifIFD0Directory.TAG_ORIENTATION);

            }

        } catch (Exception e) {

            Log.w("exif", "Unable to extract EXIF metadata", e);

        }

        return angle;

    }

    /**
     * Only the three rotate tags map to degrees. -1, normal, and the mirrored or transposed tags
     * all give 0, so no rotation follows.
     */
    public static int getRotationAmount(int exifOrientationTag) {

        int degree = 0;

        switch (exifOrientationTag) {

            case ExifInterface.ORIENTATION_ROTATE_90:
                degree = 90;
                break;

            case ExifInterface.ORIENTATION_ROTATE_180:
                degree = 180;
                break;

            case ExifInterface.ORIENTATION_ROTATE_270:
                degree = 270;
                break;

        }

        return degree;

    }

    /**
     * A first pass with inJustDecodeBounds reads only the dimensions. The second pass decodes
     * pixels with a fresh Options object, so the bounds flag does not carry over.
     */
    public static Bitmap resizeBitmap(File bitmapFile, int maxSize)
            throws IOException {

        BitmapFactory.Options options = new BitmapFactory.Options();

        options.inJustDecodeBounds = true;

        try (FileInputStream in = new FileInputStream(bitmapFile)) {
            BitmapFactory.decodeStream(in, null, options);
        }

        int height = options.outHeight;
        int width = options.outWidth;

        int sampleSize = 1;

        // For maxSize 1000 and a 3000-pixel side, log(1/3)/log(0.5) is about 1.58, which rounds up
        // to 2. That gives a sample size of 4 and a 750-pixel side. Images already within maxSize
        // decode at full size.
        if(height > maxSize || width > maxSize) {

            // Smallest power of two that brings the larger side within maxSize
            sampleSize = (int)Math.pow(2,
                    (int)Math.ceil(Math.log(maxSize / (double)Math.max(height, width))/Math.log(0.5)));

        }

        options = new BitmapFactory.Options();
        options.inSampleSize = sampleSize;

        try (FileInputStream in = new FileInputStream(bitmapFile)) {
            return BitmapFactory.decodeStream(in, null, options);
        }

    }

    /**
     * A zero angle returns the same bitmap. Any other angle creates a new filtered bitmap, whose
     * width and height swap for 90 and 270.
     */
    public static Bitmap rotateBitmap(Bitmap originalBitmap, int rotateAmount) {

        if(rotateAmount != 0) {

            Matrix matrix = new Matrix();
            matrix.postRotate(rotateAmount);

            originalBitmap = Bitmap.createBitmap(originalBitmap, 0, 0,
                    originalBitmap.getWidth(), originalBitmap.getHeight(),
                    matrix, true);

        }

        return originalBitmap;

    }

    /**
     * Writes the bitmap as JPEG at quality 80, replacing any existing file.
     */
    public static void saveBitmapToFile(Bitmap bitmap, File destinationFile)
            throws IOException{

        FileOutputStream out = new FileOutputStream(destinationFile);

        bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);

        out.flush();
        out.close();

    }

}
