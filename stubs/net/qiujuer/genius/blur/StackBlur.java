// Stand-in for net.qiujuer.genius:blur (not the real library, which no registry serves): the one
// called member, a stack blur in Java.
package net.qiujuer.genius.blur;

import android.graphics.Bitmap;

public class StackBlur {

    /**
     * Blurs the bitmap with a stack blur of the given radius, in place when canReuseInBitmap and
     * the bitmap is mutable, else on a copy. Returns the blurred bitmap.
     */
    public static Bitmap blurNatively(Bitmap original, int radius, boolean canReuseInBitmap) {
        if (original == null || radius < 1) {
            return original;
        }
        Bitmap bitmap = canReuseInBitmap && original.isMutable() ? original
                : original.copy(Bitmap.Config.ARGB_8888, true);
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] pix = new int[w * h];
        bitmap.getPixels(pix, 0, w, 0, 0, w, h);
        int[] tmp = new int[w * h];
        blurPass(pix, tmp, w, h, radius);   // rows into tmp, transposed
        blurPass(tmp, pix, h, w, radius);   // columns back into pix
        bitmap.setPixels(pix, 0, w, 0, 0, w, h);
        return bitmap;
    }

    /**
     * One stack-blur pass along each row of src (w by h); the result goes transposed into dst, so
     * two passes blur both directions. Each pixel gets weights radius+1-|d| for offsets d.
     */
    private static void blurPass(int[] src, int[] dst, int w, int h, int radius) {
        int div = (radius + 1) * (radius + 1);
        for (int y = 0; y < h; y++) {
            int row = y * w;
            for (int c = 0; c < 4; c++) {
                int shift = c * 8;
                long inSum = 0;
                long outSum = 0;
                long sum = 0;
                // stack state for x = 0: left side clamped to the first pixel
                for (int i = -radius; i <= radius; i++) {
                    int p = (src[row + Math.min(w - 1, Math.max(0, i))] >>> shift) & 0xFF;
                    int weight = radius + 1 - Math.abs(i);
                    sum += (long) p * weight;
                    if (i > 0) {
                        inSum += p;
                    } else {
                        outSum += p;
                    }
                }
                for (int x = 0; x < w; x++) {
                    int value = (int) (sum / div);
                    int index = x * h + y;
                    dst[index] = (dst[index] & ~(0xFF << shift)) | (value << shift);
                    // slide the stack one pixel right
                    sum -= outSum;
                    int leaving = (src[row + Math.max(0, x - radius)] >>> shift) & 0xFF;
                    outSum -= leaving;
                    int center = (src[row + Math.min(w - 1, x + 1)] >>> shift) & 0xFF;
                    int entering = (src[row + Math.min(w - 1, x + radius + 1)] >>> shift) & 0xFF;
                    inSum += entering;
                    sum += inSum;
                    outSum += center;
                    inSum -= center;
                }
            }
        }
    }
}
