/*
 * Turns YUV 4:2:0 camera data, either NV21-ordered bytes or an android.media.Image, into ARGB_8888
 * Bitmaps, with an optional 90 or 270 degree rotation done by BitmapUtil. initConverter() creates
 * the RenderScript context and the YUV-to-RGB intrinsic and stores them in fields. The public
 * conversion methods return null until then and again after release(). On API 17 and later the
 * intrinsic does the colour conversion; older devices compress to JPEG and decode again. Callers
 * may pass a bitmap to reuse, either shaped width by height for the conversion or height by width
 * for the rotation; a bitmap whose size does not match is not used.
 */
package com.vellatro.mediaeditbase;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.media.Image;
import android.os.Build;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicYuvToRGB;
import android.renderscript.Type;

import com.vellatro.mediaeditbase.util.BitmapUtil;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;

public class YUV2BitmapConverter {

    /**
     * Holds the application context taken from the one passed to initConverter().
     */
    public Context context;
    public RenderScript renderScript;
    public ScriptIntrinsicYuvToRGB yuvToRgbScript;

    /**
     * Returns a new bitmap, or null if any exception occurs. The input allocation is a 1-D byte
     * array of yuvData.length and the output is 2-D RGBA of width by height, e.g. 640x480 NV21 is
     * 460800 bytes in and a 640x480 bitmap out.
     */
    public final Bitmap convertYuvBytesToBitmap(RenderScript renderScript, ScriptIntrinsicYuvToRGB yuvToRgbScript, byte[] yuvData, int width, int height) {
        Bitmap resultBitmap = null;
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {

                // NV21 bytes in, RGBA out through the RenderScript intrinsic
                Type.Builder yuvType = new Type.Builder(renderScript, Element.U8(renderScript)).setX(yuvData.length);
                Allocation allocationIn = Allocation.createTyped(renderScript, yuvType.create(), Allocation.USAGE_SCRIPT);

                Type.Builder rgbaType = new Type.Builder(renderScript, Element.RGBA_8888(renderScript)).setX(width).setY(height);
                Allocation allocationOut = Allocation.createTyped(renderScript, rgbaType.create(), Allocation.USAGE_SCRIPT);


                allocationIn.copyFrom(yuvData);

                yuvToRgbScript.setInput(allocationIn);
                yuvToRgbScript.forEach(allocationOut);

                resultBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

                allocationOut.copyTo(resultBitmap);

            } else {
                // Older path: the NV21 data is encoded as a quality-100 JPEG of the full frame,
                // then decoded to ARGB_8888, so the result goes through lossy compression.
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                YuvImage image = new YuvImage(yuvData, ImageFormat.NV21, width, height, null);
                ByteArrayOutputStream os = new ByteArrayOutputStream();
                image.compressToJpeg(new Rect(0, 0, width, height), 100, os);
                byte[] tmp = os.toByteArray();
                BitmapFactory.Options newOpts = new BitmapFactory.Options();
                newOpts.inPreferredConfig = Bitmap.Config.ARGB_8888;

                resultBitmap = BitmapFactory.decodeByteArray(tmp, 0, tmp.length, newOpts);
                os.close();
            }
        } catch (Exception e) {
            return null;
        }
        return resultBitmap;
    }

    /**
     * Like convertYuvBytesToBitmap, but on the RenderScript path it writes into reuseBitmap and
     * returns it. The bitmap must be unrecycled and exactly width by height, or the method
     * delegates to convertYuvBytesToBitmap; the JPEG path always decodes a new bitmap.
     */
    public final Bitmap convertYuvBytesToBitmapInto(RenderScript renderScript, ScriptIntrinsicYuvToRGB yuvToRgbScript,
        byte[] yuvData, Bitmap reuseBitmap, int width, int height) {
        Bitmap resultBitmap = null;

        if (reuseBitmap == null || reuseBitmap.isRecycled() ||
            reuseBitmap.getWidth() != width ||
            reuseBitmap.getHeight() != height) {
            return convertYuvBytesToBitmap(renderScript, yuvToRgbScript, yuvData, width, height);
        }

        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {

                // NV21 bytes in, RGBA out through the RenderScript intrinsic
                Type.Builder yuvType = new Type.Builder(renderScript, Element.U8(renderScript)).setX(yuvData.length);
                Allocation allocationIn = Allocation.createTyped(renderScript, yuvType.create(), Allocation.USAGE_SCRIPT);

                Type.Builder rgbaType = new Type.Builder(renderScript, Element.RGBA_8888(renderScript)).setX(width).setY(height);
                Allocation allocationOut = Allocation.createTyped(renderScript, rgbaType.create(), Allocation.USAGE_SCRIPT);


                allocationIn.copyFrom(yuvData);

                yuvToRgbScript.setInput(allocationIn);
                yuvToRgbScript.forEach(allocationOut);


                // copyTo needs the bitmap size to match the allocation, which the check above
                // guarantees; any thrown exception yields null.
                allocationOut.copyTo(reuseBitmap);
                resultBitmap = reuseBitmap;


            } else {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                YuvImage image = new YuvImage(yuvData, ImageFormat.NV21, width, height, null);
                ByteArrayOutputStream os = new ByteArrayOutputStream();
                image.compressToJpeg(new Rect(0, 0, width, height), 100, os);
                byte[] tmp = os.toByteArray();
                BitmapFactory.Options newOpts = new BitmapFactory.Options();
                newOpts.inPreferredConfig = Bitmap.Config.ARGB_8888;

                resultBitmap = BitmapFactory.decodeByteArray(tmp, 0, tmp.length, newOpts);
                os.close();
            }
        } catch (Exception e) {
            return null;
        }

        return resultBitmap;
    }

    // return RGBA_8888 BITMAP
    public Bitmap convertNV21Bytes2BitmapARGB8888(final byte[] bufferNV21,
        int width, int height, int orientation) {
        // Null input, or a converter without initConverter(), gives null.
        if (bufferNV21 == null || renderScript == null || yuvToRgbScript == null) {
            return null;
        }

        Bitmap result = convertYuvBytesToBitmap(renderScript, yuvToRgbScript,
                bufferNV21, width, height);

        // Only plus or minus 90 and 270 rotate; 0, 180 and any other value return the bitmap as
        // converted.
        if ((Math.abs(orientation) == 90) || (Math.abs(orientation) == 270)) {
            result = BitmapUtil.get90RotateBitmap(result, orientation);
        }
        return result;
    }

    /**
     * For width 640 and height 480, reuseBitmap must be 640x480 and afterRotateReuseBitmap 480x640
     * to count as usable. When neither is usable, a new bitmap is allocated. When both are usable,
     * only reuseBitmap is reused, through convertNV21Bytes2BitmapARGB8888ReuseBefore. When just
     * one is usable, the code below runs.
     */
    public Bitmap convertNV21Bytes2BitmapARGB8888(byte[] bufferNV21, Bitmap reuseBitmap, Bitmap afterRotateReuseBitmap,
        int width, int height, int orientation) {

        if (bufferNV21 == null || renderScript == null || yuvToRgbScript == null) {
            return null;
        }

        if (((reuseBitmap == null) || reuseBitmap.isRecycled() ||
            (reuseBitmap.getWidth() != width) ||
            (reuseBitmap.getHeight() != height)) &&
            ((afterRotateReuseBitmap == null) || afterRotateReuseBitmap.isRecycled() ||
            (afterRotateReuseBitmap.getWidth() != height) ||
            (afterRotateReuseBitmap.getHeight() != width))
            ) {
            return convertNV21Bytes2BitmapARGB8888(bufferNV21, width, height, orientation);
        }

        if ((reuseBitmap != null) && !reuseBitmap.isRecycled() &&
            (reuseBitmap.getWidth()) == width &&
            (reuseBitmap.getHeight() == height) &&
                (afterRotateReuseBitmap != null) && !afterRotateReuseBitmap.isRecycled() &&
                (afterRotateReuseBitmap.getWidth() == height) &&
                (afterRotateReuseBitmap.getHeight() == width)) {
            return convertNV21Bytes2BitmapARGB8888ReuseBefore(bufferNV21, reuseBitmap, width, height, orientation);
        } else if (reuseBitmap != null && !reuseBitmap.isRecycled() &&
                (reuseBitmap.getWidth()) == width &&
                (reuseBitmap.getHeight() == height) &&
                (afterRotateReuseBitmap != null) && !afterRotateReuseBitmap.isRecycled() &&
                (afterRotateReuseBitmap.getWidth() == height) &&
                (afterRotateReuseBitmap.getHeight() == width)) {
            return convertNV21Bytes2BitmapARGB8888ReuseAfter(bufferNV21, afterRotateReuseBitmap, width, height, orientation);
        }

        System.currentTimeMillis();

        Bitmap tmpResult = null;
        // reuseBitmap is passed even when it is unusable, and convertYuvBytesToBitmapInto then
        // allocates a new bitmap instead.
        tmpResult = convertYuvBytesToBitmapInto(renderScript, yuvToRgbScript,
                bufferNV21, reuseBitmap, width, height);

        Bitmap result = null;

        if ((Math.abs(orientation) == 90) || (Math.abs(orientation) == 270)) {
            // The rotation gets afterRotateReuseBitmap as its target bitmap.
            result = BitmapUtil.get90RotateBitmap(tmpResult, afterRotateReuseBitmap, orientation);
        } else {
            result = tmpResult;
        }

        return result;
    }

    /**
     * Reuses a width-by-height bitmap as the conversion target, then rotates through the
     * BitmapUtil overload that takes no target; a mismatched bitmap falls back to the allocating
     * method.
     */
    public Bitmap convertNV21Bytes2BitmapARGB8888ReuseBefore(byte[] bufferNV21,
        Bitmap reuseBitmap,
        int width,
        int height,
        int orientation) {
        if (bufferNV21 == null || renderScript == null || yuvToRgbScript == null) {
            return null;
        }

        if ((reuseBitmap != null) && !reuseBitmap.isRecycled() &&
            (reuseBitmap.getWidth() == width) &&
            (reuseBitmap.getHeight() == height)) {
            Bitmap tmpResult = null;

            tmpResult = convertYuvBytesToBitmapInto(renderScript, yuvToRgbScript,
                    bufferNV21, reuseBitmap, width, height);

            Bitmap result = null;

            if ((Math.abs(orientation) == 90) || (Math.abs(orientation) == 270)) {
                result = BitmapUtil.get90RotateBitmap(tmpResult, orientation);
            } else {
                result = tmpResult;
            }

            return result;
        } else {
            return convertNV21Bytes2BitmapARGB8888(bufferNV21, width, height, orientation);
        }


    }

    /**
     * Expects reuseBitmap shaped for after rotation (height by width) and passes it to the
     * rotation step, while the conversion itself always allocates; with orientation 0 or 180
     * reuseBitmap goes unused.
     */
    public Bitmap convertNV21Bytes2BitmapARGB8888ReuseAfter(byte[] bufferNV21,
        Bitmap reuseBitmap,
        int width,
        int height,
        int orientation) {
        if (bufferNV21 == null || renderScript == null || yuvToRgbScript == null) {
            return null;
        }

        if ((reuseBitmap != null) && !reuseBitmap.isRecycled() &&
            (reuseBitmap.getWidth() == height) &&
            (reuseBitmap.getHeight() == width)) {
            Bitmap tmpResult = null;

            tmpResult = convertYuvBytesToBitmap(renderScript, yuvToRgbScript,
                    bufferNV21, width, height);

            Bitmap result = null;

            if ((Math.abs(orientation) == 90) || (Math.abs(orientation) == 270)) {
                result = BitmapUtil.get90RotateBitmap(tmpResult, reuseBitmap, orientation);
            } else {
                result = tmpResult;
            }

            return result;
        } else {
            return convertNV21Bytes2BitmapARGB8888(bufferNV21, width, height, orientation);
        }

    }

    public Bitmap convertYUV420SPImage2BitmapARGB8888(Image yuv420spImage,
        Bitmap reuseBitmap,
        int width,
        int height,
        int orientation,
        boolean uvSwap) {

        if (yuv420spImage == null || renderScript == null || yuvToRgbScript == null) {
            return null;
        }

        // The buffer size comes from the image format's bits per pixel; YUV_420_888 has 12, so
        // 640x480 needs 640*480*12/8 = 460800 bytes.
        byte[] bufferNV21 = new byte[width * height
            * ImageFormat.getBitsPerPixel(yuv420spImage.getFormat()) / 8];

        // 获得到YUV 420SP的数据
        getYUV420SPBytesFromImage(yuv420spImage, bufferNV21, uvSwap);

        Bitmap tmpResult = null;
        // With orientation 0, reuseBitmap is the conversion target. Any other value, including
        // 180, converts into a new bitmap and hands reuseBitmap to the rotation step, so the
        // caller should size it for the rotated output.
        if (orientation == 0) {
            tmpResult = convertYuvBytesToBitmapInto(renderScript, yuvToRgbScript,
                    bufferNV21, reuseBitmap, width, height);
        } else {
            tmpResult = convertYuvBytesToBitmap(renderScript, yuvToRgbScript,
                    bufferNV21, width, height);
        }

        Bitmap result = null;

        if (orientation == 0) {
            result = tmpResult;
        } else {
            result = BitmapUtil.get90RotateBitmap(tmpResult, reuseBitmap, orientation);
        }

        return result;
    }

    public Bitmap convertYUV420SPImage2BitmapARGB8888(byte[] bufferNV21,
        Bitmap reuseBitmap,
        int width,
        int height,
        int orientation,
        boolean uvSwap) {

        // An empty array returns null as well; otherwise this behaves like the Image overload on
        // bytes that are already packed.
        if (bufferNV21 == null || renderScript == null || yuvToRgbScript == null ||
            bufferNV21.length <= 0) {
            return null;
        }

        Bitmap tmpResult = null;
        if (orientation == 0) {
            tmpResult = convertYuvBytesToBitmapInto(renderScript, yuvToRgbScript,
                    bufferNV21, reuseBitmap, width, height);
        } else {
            tmpResult = convertYuvBytesToBitmap(renderScript, yuvToRgbScript,
                    bufferNV21, width, height);
        }

        Bitmap result = null;

        if (orientation == 0) {
            result = tmpResult;
        } else {
            result = BitmapUtil.get90RotateBitmap(tmpResult, reuseBitmap, orientation);
        }

        return result;
    }


    /**
     * Copies the Y plane, then the two chroma planes, from the image's crop rectangle into
     * yuvBytes. Without uvSwap, U (plane 1) starts at w*h and V (plane 2) at w*h*1.25, both
     * packed. With uvSwap the two are interleaved from w*h with V first. For 640x480, w*h is
     * 307200 and each chroma plane is 320x240, so U fills 307200 to 383999 and V starts at 384000,
     * or with uvSwap V goes to 307200, 307202 and so on and U to 307201, 307203 and so on.
     */
    public void getYUV420SPBytesFromImage(Image image, byte[] yuvBytes, boolean uvSwap) {
        if (image == null) {
            return;
        }

        Rect crop = image.getCropRect();
        image.getFormat();
        int width = crop.width();
        int height = crop.height();
        Image.Plane[] planes = image.getPlanes();
        // The scratch row is sized to the luma row stride, which also fits the chroma rows read
        // here, at most (w-1)*pixelStride+1 bytes each.
        byte[] rowData = new byte[planes[0].getRowStride()];

        int channelOffset = 0;
        int outputStride = 1;


        for (int i = 0; i < planes.length; i++) {
            switch (i) {
                case 0:
                    channelOffset = 0;
                    outputStride = 1;
                    break;
                case 1:
                    channelOffset = width * height;

                    if (!uvSwap) {
                        outputStride = 1;
                    } else {
                        channelOffset += 1;
                        outputStride = 2;
                    }
                    break;
                case 2:
                    channelOffset = width * height;
                    if (!uvSwap) {
                        channelOffset = (int) (channelOffset * 1.25);
                        outputStride = 1;
                    } else {
                        outputStride = 2;
                    }
                    break;
            }

            ByteBuffer buffer = planes[i].getBuffer();
            int rowStride = planes[i].getRowStride();
            int pixelStride = planes[i].getPixelStride();

            // Chroma planes are half size on both axes, and odd sizes round down, e.g. a width of
            // 641 gives 320 chroma columns.
            int shift = (i == 0) ? 0 : 1;
            int w = width >> shift;
            int h = height >> shift;

            // Seeks to the crop origin inside the plane; for chroma the crop top and left are
            // halved to match the subsampling.
            buffer.position(rowStride * (crop.top >> shift) + (crop.left >> shift) * pixelStride);

            for (int row = 0; row < h; row++) {
                int length;

                // Packed source and packed destination allow one bulk copy per row.
                if (pixelStride == 1 && outputStride == 1) {
                    length = w;
                    buffer.get(yuvBytes, channelOffset, length);
                    channelOffset += length;
                } else {
                    // Reads only up to the last sample of the row, e.g. w=320 with pixelStride 2
                    // reads 639 bytes and takes every second byte.
                    length = (w - 1) * pixelStride + 1;
                    buffer.get(rowData, 0, length);

                    for (int col = 0; col < w; col++) {
                        yuvBytes[channelOffset] = rowData[col * pixelStride];
                        channelOffset += outputStride;
                    }
                }

                // Skips the padding at the end of each row but not after the last one, since a
                // plane's buffer can end right after its last sample.
                if (row < h - 1) {
                    buffer.position(buffer.position() + rowStride - length);
                }
            }
        }

    }

    /**
     * A null context leaves the fields null, so every conversion method keeps returning null. The
     * intrinsic is created for U8_4 output, matching the RGBA allocations.
     */
    public void initConverter(Context context) {
        if (context == null) {
            return;
        }

        this.context = context.getApplicationContext();

        renderScript = RenderScript.create(this.context);
        yuvToRgbScript = ScriptIntrinsicYuvToRGB.
                create(renderScript, Element.U8_4(renderScript));

    }

    /**
     * The script is destroyed before its RenderScript context; both fields are set to null, so
     * later conversions return null and a second release() does nothing.
     */
    public void release() {
        if (yuvToRgbScript != null) {
            yuvToRgbScript.destroy();
            yuvToRgbScript = null;
        }

        if (renderScript != null) {
            renderScript.destroy();
            renderScript = null;
        }
    }
}
