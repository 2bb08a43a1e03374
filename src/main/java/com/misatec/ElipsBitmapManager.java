/*
 * Keeps one shared RGB_565 bitmap and one shared ARGB_8888 bitmap, created lazily by getBitmap and
 * released together by clear.
 */
package com.misatec;

import android.graphics.Bitmap;

public class ElipsBitmapManager {
    private static Bitmap bitmap16;
    private static Bitmap bitmap32;
    
    public static Bitmap getBitmap(boolean is32, int w, int h) {
        // w and h matter only at creation; later calls return the cached bitmap whatever size is
        // asked for, until clear() sets it back to null.
        if(is32) {
            if(bitmap32 == null) { 
                bitmap32 = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            }
            return bitmap32;
        } else {
            if(bitmap16 == null) {
                bitmap16 = Bitmap.createBitmap(w, h, Bitmap.Config.RGB_565);
            }
            return bitmap16;
        }
    }
    
    public static void clear() {
        if(bitmap16 != null) {
            bitmap16.recycle();
            bitmap16 = null;
        }
        if(bitmap32 != null) {
            bitmap32.recycle();
            bitmap32 = null;
        }
    }
}
