package com.cyvato.novelreader.wxapi;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

public class Util {

    /**
     * The bitmap as PNG bytes (a share's thumbnail); recycles the bitmap when asked.
     */
    public static byte[] bmpToByteArray(Bitmap bmp, boolean needRecycle) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
        if (needRecycle) {
            bmp.recycle();
        }
        return output.toByteArray();
    }
}
