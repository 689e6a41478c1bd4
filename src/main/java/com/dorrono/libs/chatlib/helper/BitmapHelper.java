/*
 * Sizes and shapes chat images for display. init turns fixed dp limits into pixel bounds held in
 * static fields. fitToBounds scales an oversized bitmap into those bounds, cropping very tall
 * images, and roundCorners masks a bitmap to rounded corners. RoundedCornersTransform chains the
 * two for Glide. The bounds are 0 until init runs, so init has to come before any transform, while
 * calculateInSampleSize and getExifRotation are standalone helpers for decoding image files.
 */
package com.dorrono.libs.chatlib.helper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.ExifInterface;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.dorrono.libs.log.DensityUtil;

import java.io.IOException;

public class BitmapHelper {

    /**
     * Pixel bounds read by fitToBounds; aspectRatio is the width-to-height ratio of the maximum
     * box and decides which side limits the scaling.
     */
    public static float aspectRatio;
    public static int maxWidth;
    public static int maxHeight;
    public static int minWidth;

    /**
     * Both maxima come from the same 120dp input and the minimum width from 50dp, so the maximum
     * box is square.
     */
    public static void init(Context context) {
        maxWidth = DensityUtil.dp2px(context, 120);
        maxHeight = DensityUtil.dp2px(context, 120);
        minWidth = DensityUtil.dp2px(context, 50);
        aspectRatio = (float)maxWidth / (float)maxHeight;
    }

    /**
     * Returns the input itself when it fits within maxWidth by maxHeight; otherwise draws it into
     * a new ARGB_8888 bitmap scaled so the more overflowing side meets its bound. For example,
     * with a 360 by 360 box, a 1000 by 500 image has ratio 2, above aspectRatio 1, so it becomes
     * 360 by round(360 / 1000 * 500) = 180.
     */
    private static Bitmap fitToBounds(Bitmap img) {
        int imgWidth = img.getWidth();
        int imgHeight = img.getHeight();
        float ratio = (float) imgWidth / (float) imgHeight;
        if(imgWidth > maxWidth || imgHeight > maxHeight){
            Rect srcRect = new Rect(0, 0, imgWidth, imgHeight);

            int desWidth = maxWidth;
            int desHeight = maxHeight;

            if(ratio > aspectRatio) {
                desWidth = maxWidth;
                desHeight = Math.round((float) desWidth / (float) imgWidth * (float) imgHeight);
            } else {
                // The image is at least as tall as the box relative to its width, so height is
                // pinned to maxHeight and width scales with it.
                desHeight = maxHeight;
                desWidth = Math.round((float)desHeight / (float)imgHeight * (float)imgWidth);
            }
            // Very tall images would end up narrower than minWidth, so width is raised to
            // minWidth, height is capped at maxHeight and the source is cropped by an equal band
            // at top and bottom. With a 360 box and minWidth 150, a 100 by 1000 image first gives
            // width 36; then minRatio is 1.5, scaledHeight 1500, offsetY 570 and startY 380, so
            // rows 380 to 620 (240 rows, times 1.5 = 360) fill a 150 by 360 output.
            if(desWidth < minWidth) {
                desWidth = minWidth;
                float minRatio = (float)desWidth / (float)imgWidth;
                int scaledHeight = Math.round(minRatio * (float)imgHeight);
                int offsetY = (scaledHeight - maxHeight) / 2;
                int startY = Math.round((float)offsetY / minRatio);
                desHeight = maxHeight;
                srcRect.top = startY;
                srcRect.bottom = imgHeight - startY;
            }

            try {
                Bitmap output = Bitmap.createBitmap(desWidth, desHeight, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(output);
                final Rect dstRect = new Rect(0, 0, desWidth, desHeight);
                final Paint paint = new Paint();
                canvas.drawBitmap(img, srcRect, dstRect, paint);
                return output;
            } catch (OutOfMemoryError e) {
                return img;
            }
        }
        return img;
    }

    /**
     * Expects options already filled with outWidth and outHeight, typically by a decode with
     * inJustDecodeBounds set, and returns a power of two. For a 4000 by 3000 image and a 500 by
     * 500 request the halves are 2000 and 1500; the loop doubles to 2 (1500 and 2000 exceed 500)
     * and to 4 (750 and 1000), then stops because 375 is not above 500, so the image decodes at
     * 1000 by 750.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {

            final int heightRatio = height / 2;
            final int widthRatio = width / 2;

            // Double inSampleSize while both half dimensions divided by it
            // stay larger than the requested height and width.
            while ((heightRatio / inSampleSize) > reqHeight && (widthRatio / inSampleSize) > reqWidth ) {
                inSampleSize *= 2;
            }
        }

        return inSampleSize;
    }

    /**
     * Translates the EXIF orientation tag into degrees of rotation; only the three plain rotation
     * values map to 90, 180 and 270, and a missing tag, any mirrored orientation or a file that
     * can't be read gives 0.
     */
    public static int getExifRotation(String imgPath) {
        try {
            ExifInterface exif;
            exif = new ExifInterface(imgPath);
            int rotationParam;
            switch (exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    rotationParam = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    rotationParam = 270;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    rotationParam = 180;
                    break;
                default:
                    rotationParam = 0;
            }
            return rotationParam;
        } catch (IOException e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * Paints an opaque rounded rectangle on a transparent bitmap of the same size, then draws the
     * input with SRC_IN so only the pixels inside that shape keep the input's colors and the
     * corners stay transparent. Any Exception returns the input unchanged.
     */
    public static Bitmap roundCorners(Bitmap input, int cornerRadius) {
        try {
            Bitmap res = Bitmap.createBitmap(input.getWidth(),
                    input.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(res);

            final Rect rect = new Rect(0, 0, input.getWidth(), input.getHeight());
            final RectF rectF = new RectF(rect);
            final float roundPx = cornerRadius;

            final Paint paint = new Paint();
            paint.setAntiAlias(true);
            canvas.drawARGB(0, 0, 0, 0);
            // Only this color's full alpha matters, because SRC_IN keeps the source colors
            // wherever the destination is opaque.
            paint.setColor(0xff424242);
            canvas.drawRoundRect(rectF, roundPx, roundPx, paint);

            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            canvas.drawBitmap(input, rect, rect, paint);
            return  res;
        }catch (Exception ex){
            return  input;
        }
    }


    public static class RoundedCornersTransform extends BitmapTransformation {
        private Context appContext;

        public RoundedCornersTransform(Context context) {
            super(context);
            appContext = context;
        }

        /**
         * Ignores Glide's outWidth and outHeight; the result size comes from fitToBounds, and
         * corners are rounded with a 5dp radius.
         */
        @Override
        protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
            Bitmap processed = fitToBounds(toTransform);
            if (processed != null) {
                Bitmap rounded = roundCorners(processed, DensityUtil.dp2px(appContext, 5));
                // Only an intermediate copy is recycled: never Glide's input, never the result.
                if (rounded != null && rounded != processed && processed != toTransform) {
                    processed.recycle();
                }
                // Returns the rounded bitmap, or the fitted one if rounding gave null.
                toTransform = (rounded == null) ? processed : rounded;
            }
            return toTransform;
        }

        /**
         * Glide uses this string in the cache key of transformed images, so changing it keys
         * cached results differently.
         */
        @Override public String getId() {
            return "com.magicbox";
        }
    }
}
