/*
 * Center-crops bitmaps. One overload turns a ratio into the largest size that fits inside the
 * source, and the other cuts a given size from the middle, returning null when that size is larger
 * than the source.
 */
package org.wysaid.thl_camera;

import android.graphics.Bitmap;

public class CropUtils {
   /**
    * 根据宽高比例, 从中心裁剪图片
    * @param src      源图像
    * @param widthR   宽比例
    * @param heightR  高比例
    * @return         裁剪后的图像
    */
   public static Bitmap cropBitmap(int widthR, int heightR, Bitmap src) {
       int w = src.getWidth();
       int h = src.getHeight();
       double ratioSrc = h * 1.0 / w;
       double ratioDest = widthR * 1.0 / heightR;

       int newWidth;
       int newHeight;

       // The result keeps height/width equal to widthR/heightR. For example, a 1000x2000 source
       // with 4:3 gives ratioDest 1.333, which is below 2.0, so the crop is width 1000 by height
       // 1333.
       if (ratioSrc > ratioDest) {
           newWidth = w;
           newHeight = (int)(w * ratioDest);
       } else {
           newHeight = h;
           newWidth = (int)(h / ratioDest);
       }
       return cropBitmap(src, newWidth, newHeight);
   }

   /**
    * 指定宽高, 从中心裁剪图像
    */
   public static Bitmap cropBitmap(Bitmap src, int width, int height) {
       int w = src.getWidth();
       int h = src.getHeight();
       if (width > w || height > h) return null;
       int startX = (w - width) / 2;
       int startY = (h - height) / 2;
       return Bitmap.createBitmap(src, startX, startY, w - startX * 2, h - startY * 2);
   }
}
