/*
 * Keeps each fake Allocation's pixels in a shared identity map so a blur can run without the
 * native runtime. createFromBitmap copies the source into the map, getType files that bitmap under
 * a new Type, and createTyped takes it back out to make a blank output of the same size.
 * ShadowBlurScript blurs its input's bitmap into the output's, copyTo writes an allocation's
 * pixels into a caller's bitmap, and destroy drops the entry. createTyped needs a Type returned by
 * getType, and each such Type serves one createTyped because its entry is removed there.
 */
package com.ixdario.philipstvapp.effects;

import android.graphics.Bitmap;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.renderscript.Type;

import java.util.IdentityHashMap;
import java.util.Map;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;

/**
 * Stand-in for the native RenderScript runtime behind effects/BitmapBlur: under Robolectric the platform's
 * ScriptIntrinsicBlur leaves its output empty. These shadows (registered in robolectric.properties) keep each
 * Allocation's pixels in a Bitmap and run a real blur: a box blur of the given radius, across then down.
 */
public final class RenderScriptBlurShadows {

    /**
     * Keys are compared by identity, so separate allocations and types made by
     * Shadow.newInstanceOf each keep their own entry whatever their equals does.
     */
    private static final Map<Object, Bitmap> PIXELS = new IdentityHashMap<>();

    private RenderScriptBlurShadows() {
    }

    @Implements(Allocation.class)
    public static class ShadowBlurAllocation {
        @RealObject
        private Allocation realAllocation;

        @Implementation
        protected static Allocation createFromBitmap(RenderScript rs, Bitmap b, Allocation.MipmapControl mips, int usage) {
            Allocation allocation = Shadow.newInstanceOf(Allocation.class);
            // The source is copied as a mutable ARGB_8888 bitmap, so the blur writes to the copy
            // rather than to the caller's bitmap, and the pixel layout is known.
            PIXELS.put(allocation, b.copy(Bitmap.Config.ARGB_8888, true));
            return allocation;
        }

        @Implementation
        protected static Allocation createTyped(RenderScript rs, Type type) {
            Allocation allocation = Shadow.newInstanceOf(Allocation.class);
            // The Type's entry is removed here, so the map no longer holds it once the output
            // exists.
            Bitmap like = PIXELS.remove(type);
            // The output starts blank at the input's size; only the dimensions come from like.
            PIXELS.put(allocation, Bitmap.createBitmap(like.getWidth(), like.getHeight(), Bitmap.Config.ARGB_8888));
            return allocation;
        }

        @Implementation
        protected Type getType() {
            Type type = Shadow.newInstanceOf(Type.class);
            // The Type shares the allocation's bitmap object, which createTyped reads only for its
            // size.
            PIXELS.put(type, PIXELS.get(realAllocation));
            return type;
        }

        @Implementation
        protected void copyTo(Bitmap b) {
            Bitmap source = PIXELS.get(realAllocation);
            int[] pixels = new int[source.getWidth() * source.getHeight()];
            // Pixels are copied with a stride equal to the source width, so b must be at least as
            // large as the source.
            source.getPixels(pixels, 0, source.getWidth(), 0, 0, source.getWidth(), source.getHeight());
            b.setPixels(pixels, 0, source.getWidth(), 0, 0, source.getWidth(), source.getHeight());
        }

        @Implementation
        protected void destroy() {
            PIXELS.remove(realAllocation);
        }
    }

    @Implements(ScriptIntrinsicBlur.class)
    public static class ShadowBlurScript {
        private Allocation input;
        /**
         * The radius is 5 whenever setRadius is never called.
         */
        private int radius = 5;

        @Implementation
        protected static ScriptIntrinsicBlur create(RenderScript rs, Element e) {
            return Shadow.newInstanceOf(ScriptIntrinsicBlur.class);
        }

        @Implementation
        protected void setInput(Allocation ain) {
            input = ain;
        }

        @Implementation
        protected void setRadius(float r) {
            // The radius is truncated, so 2.7 becomes 2.
            radius = (int) r;
        }

        @Implementation
        protected void forEach(Allocation aout) {
            Bitmap in = PIXELS.get(input);
            int w = in.getWidth();
            int h = in.getHeight();
            int[] pixels = new int[w * h];
            in.getPixels(pixels, 0, w, 0, 0, w, h);
            pixels = pass(pass(pixels, w, h, 1, w), w, h, w, 1);
            PIXELS.get(aout).setPixels(pixels, 0, w, 0, 0, w, h);
        }

        /** One box-blur pass along lines of length {@code (step == 1 ? w : h)}, lines {@code lineStep} apart. */
        private int[] pass(int[] src, int w, int h, int step, int lineStep) {
            // The result goes to a new array, so every window reads unblurred source pixels.
            int[] dst = new int[src.length];
            int length = step == 1 ? w : h;
            int lines = step == 1 ? h : w;
            for (int line = 0; line < lines; line++) {
                // For rows, base is the row's first index; for columns, it is the column index,
                // and j * step walks down the column.
                int base = line * lineStep;
                for (int i = 0; i < length; i++) {
                    // The window is clipped at the ends of the line, so pixel 0 with radius 5
                    // averages only pixels 0 to 5 (n = 6).
                    int from = Math.max(0, i - radius);
                    int to = Math.min(length - 1, i + radius);
                    int[] sum = new int[4];
                    for (int j = from; j <= to; j++) {
                        int c = src[base + j * step];
                        for (int k = 0; k < 4; k++) {
                            // Byte k of the ARGB int is blue for 0, green for 1, red for 2 and
                            // alpha for 3, each summed separately.
                            sum[k] += (c >>> (k * 8)) & 0xFF;
                        }
                    }
                    int n = to - from + 1;
                    int c = 0;
                    for (int k = 0; k < 4; k++) {
                        // Each channel's mean is truncated: six black and five white pixels give
                        // 1275 / 11 = 115 for red, green and blue, while alpha stays 255.
                        c |= (sum[k] / n) << (k * 8);
                    }
                    dst[base + i * step] = c;
                }
            }
            return dst;
        }
    }
}
