/*
 * Produces a blurred, downscaled copy of a bitmap with RenderScript's intrinsic blur. The image is
 * shrunk to a fifth of each side before blurring, and the result is kept in the static
 * outputBitmap and returned.
 */
package com.brirevio.flowerframes.utility;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v8.renderscript.Allocation;
import android.support.v8.renderscript.Element;
import android.support.v8.renderscript.RenderScript;
import android.support.v8.renderscript.ScriptIntrinsicBlur;

public class BlurBuilder {
    private static final float BITMAP_SCALE = 0.2f;
    public static Bitmap outputBitmap;

    public static Bitmap blur(Context context, Bitmap image, float radius) {
        // For example, 1080×1920 scales to 216×384. A side under 3 pixels rounds to 0, which skips
        // the blur and returns whatever outputBitmap held from an earlier call, or null if none.
        int width = Math.round(image.getWidth() * BITMAP_SCALE);
        int height = Math.round(image.getHeight() * BITMAP_SCALE);
        if (width > 0 && height > 0) {
            Bitmap inputBitmap = Bitmap.createScaledBitmap(image, width, height, false);
            outputBitmap = Bitmap.createBitmap(inputBitmap);

            RenderScript rs = RenderScript.create(context);
            ScriptIntrinsicBlur theIntrinsic = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));
            Allocation tmpIn = Allocation.createFromBitmap(rs, inputBitmap);
            Allocation tmpOut = Allocation.createFromBitmap(rs, outputBitmap);
            theIntrinsic.setRadius(radius);
            theIntrinsic.setInput(tmpIn);
            theIntrinsic.forEach(tmpOut);
            tmpOut.copyTo(outputBitmap);
            rs.destroy();
        }
        return outputBitmap;
    }
}
