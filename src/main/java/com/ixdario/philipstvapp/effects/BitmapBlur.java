package com.ixdario.philipstvapp.effects;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;

import com.ixdario.philipstvapp.infra.CpuAbi;
import com.ixdario.philipstvapp.infra.DeviceArch;

/**
 * Fades the bottom edge of a bitmap and blurs bitmaps through one RenderScript context, which each
 * instance creates in its constructor and keeps.
 */
public class BitmapBlur {

    private static final String TAG = BitmapBlur.class.getSimpleName();
    private final RenderScript renderScript;

    public BitmapBlur(Context ctx) {
        renderScript = RenderScript.create(ctx);
    }

    /**
     * Applies vertical fade effect to the bottom of the bitmap.
     *
     * @param originalBitmap bitmap to fade, may be null
     * @param gradientHeight height of the faded area at the bottom
     * @return faded copy of the bitmap, or null when no bitmap is given
     */
    public static Bitmap applyGradientFade(Bitmap originalBitmap, float gradientHeight) {
        Bitmap bitmap = null;
        if (originalBitmap != null) {
            int h = originalBitmap.getHeight();
            int w = originalBitmap.getWidth();
            // ARGB_8888 gives the copy an alpha channel, so the fade below can make pixels
            // transparent whatever the source config is.
            bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            Canvas tempCanvas = new Canvas(bitmap);
            tempCanvas.drawBitmap(originalBitmap, 0, 0, null);
            Paint p = new Paint();
            // Alpha runs from opaque at h - gradientHeight to transparent at h. Example: h=400 and
            // gradientHeight=100 fade rows 300 to 400, and rows above are left as they are.
            LinearGradient shader = new LinearGradient(0, h - gradientHeight, 0, h, 0xFFFFFFFF, 0x00FFFFFF, Shader.TileMode.CLAMP);
            String.format("gradientHeight:%f h:%d w:%d", gradientHeight, h, w);

            p.setShader(shader);
            // DST_IN keeps the drawn pixels and scales their alpha by the gradient alpha, so only
            // transparency changes, not colour.
            p.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
            tempCanvas.drawRect(0, h - gradientHeight, w, h, p);


        }
        return bitmap;
    }




    public final Bitmap blurBitmap(Bitmap bitmap) {
        Bitmap out = null;
        // On ARMEABI this returns null, so callers must handle a null result. The bitmap must be
        // non-null on every other arch.
        if (DeviceArch.arch == CpuAbi.ARMEABI) {
            // no blurred bitmap on armeabi devices
        } else {
            out = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), bitmap.getConfig());

            // Allocate memory for Renderscript to work with
            Allocation input = Allocation.createFromBitmap(renderScript, bitmap,
                    Allocation.MipmapControl.MIPMAP_FULL, Allocation.USAGE_SCRIPT);
            Allocation output = Allocation.createTyped(renderScript, input.getType());

            //Load up an instance of the specific script that we want to use.
            ScriptIntrinsicBlur scriptIntrinsicBlur = ScriptIntrinsicBlur.create(renderScript, Element.U8_4(renderScript));
            scriptIntrinsicBlur.setInput(input);

            // Set the blur radius
            scriptIntrinsicBlur.setRadius(10);

            // Start the ScriptIntrinisicBlur
            scriptIntrinsicBlur.forEach(output);

            // Copy the output to the blurred bitmap
            output.copyTo(out);

            // Allocations are created on every call and destroyed here, so repeated blurs do not
            // hold on to native memory.
            input.destroy();
            output.destroy();
        }
        return out;
    }

}
