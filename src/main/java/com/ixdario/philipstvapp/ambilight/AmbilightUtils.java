/*
 * Static helpers for the Ambilight screens. They convert between Android color ints and 0–255 HSV
 * settings, save a pending style choice to Preferences and rebuild it, and clamp or stretch a
 * dragged point relative to a center. loadState and saveState use the same SettingKey entries, so
 * audio and color styles share the base color, delta and algorithm keys. Only the audio tuning and
 * the color speed use separate keys. One static StyleChange listener is kept for other code to set
 * and fetch.
 */
package com.ixdario.philipstvapp.ambilight;

import android.graphics.Point;
import android.util.Log;

import com.ixdario.philipstvapp.model.AmbilightSetting;
import com.ixdario.philipstvapp.utils.Preferences;
import com.ixdario.philipstvapp.utils.SettingKey;

public final class AmbilightUtils {

    private static final String TAG = AmbilightUtils.class.getSimpleName();
    /**
     * Process-wide single slot: setListener replaces it, and getListener returns null until a
     * listener has been set.
     */
    private static StyleChange listener;

    /** Don't allow instantiation */
    private AmbilightUtils() {
    }

    /**
     * The result is truncated toward zero: (0,0) to (3,4) gives 5, while (0,0) to (1,1) gives
     * 1.41, which becomes 1.
     */
    public static int distance(Point p1, Point p2) {

        int dx = p1.x - p2.x;
        int dy = p1.y - p2.y;

        return (int) (Math.sqrt(dx*dx+dy*dy));
    }

    /**
     * Rescales the three hsv components to the 0–255 range that AmbilightSetting uses. Hue is
     * taken as degrees, so 180 becomes 180*255/360 = 127.5 and is truncated to 127. Saturation and
     * value are taken as fractions, so 0.5 becomes 127.
     */
    public static AmbilightSetting intToColor(int color) {

        HsvColor c = new HsvColor(color);

        AmbilightSetting s = new AmbilightSetting();

        s.hue = (int) (c.hsv[0] * 255 / 360);
        s.saturation = (int) (c.hsv[1] * 255);
        s.brightness = (int) (c.hsv[2] * 255);

        return s;
    }

    /**
     * Inverse of intToColor. The f suffix forces float division, so 128/255f is 0.502 rather than
     * 0. A round trip can drift: hue 180 goes to 127 and comes back as 179.29.
     */
    public static HsvColor colorToHsv(AmbilightSetting s) {

        HsvColor c = new HsvColor();

        c.hsv[0] = s.hue * 360 / 255f;
        c.hsv[1] = s.saturation / 255f;
        c.hsv[2] = s.brightness / 255f;

        return c;
    }

    /**
     * Rebuilds a PendingSetting from Preferences. The base color, delta, tuning, speed and
     * algorithm are read whatever the stored style is. A style object is created only for
     * FOLLOW_AUDIO or FOLLOW_COLOR. Any other stored name, including OFF or FOLLOW_VIDEO, leaves
     * pending.style null.
     */
    public static PendingSetting loadState() {

        PendingSetting pending = new PendingSetting();
        AmbilightStyle style = null;

        String nameStyle = Preferences.getString(SettingKey.STRING_AMBILIGHT_STYLE_NAME);
        int color_hue = Preferences.getInt(SettingKey.INT_AMBILIGHT_LAST_SENT_COLOR_HUE);
        int color_sat = Preferences.getInt(SettingKey.INT_AMBILIGHT_LAST_SENT_COLOR_SATURATION);
        int color_bri = Preferences.getInt(SettingKey.INT_AMBILIGHT_LAST_SENT_COLOR_BRIGHTNESS);
        int delta_hue = Preferences.getInt(SettingKey.INT_AMBILIGHT_LAST_SENT_COLOR_DELTA_HUE);
        int delta_sat = Preferences.getInt(SettingKey.INT_AMBILIGHT_LAST_SENT_COLOR_DELTA_SATURATION);
        int delta_bri = Preferences.getInt(SettingKey.INT_AMBILIGHT_LAST_SENT_COLOR_DELTA_BRIGHTNESS);
        int tuning = Preferences.getInt(SettingKey.INT_AMBILIGHT_LAST_SENT_TUNING);
        // The audio branch uses tuning and the color branch uses this speed, so each keeps its own
        // value even though both share the color keys.
        int old_speed = Preferences.getInt(SettingKey.INT_AMBILIGHT_LAST_SENT_SPEED);
        String algorithm = Preferences.getString(SettingKey.STRING_AMBILIGHT_ALGORITHM);
        boolean isExpert = Preferences.getBoolean(SettingKey.BOOL_AMBILIGHT_IS_CUSTOM);

        AmbilightSetting base = new AmbilightSetting();
        base.hue = color_hue;
        base.saturation = color_sat;
        base.brightness = color_bri;

        AmbilightSetting delta  = new AmbilightSetting();
        delta.hue = delta_hue;
        delta.saturation = delta_sat;
        delta.brightness = delta_bri;

        if (AmbilightMode.FOLLOW_AUDIO.toString().equals(nameStyle)) {

            style = new AudioAmbilightStyle();
            style.mode = AmbilightMode.FOLLOW_AUDIO;
            style.expert = isExpert;
            AudioSettings audioSettings = new AudioSettings();
            audioSettings.color = base;
            audioSettings.colorDelta = delta;
            audioSettings.tuning = tuning;
            // only take over a stored algorithm that is a known one
            if (algorithm != null && AudioAlgorithm.isKnown(algorithm)) {
                audioSettings.algorithm = AudioAlgorithm.valueOf(algorithm);
            }

            ((AudioAmbilightStyle) style).audioSettings = audioSettings;

        } else if (AmbilightMode.FOLLOW_COLOR.toString().equals(nameStyle)) {

            style = new ColorAmbilightStyle();
            style.mode = AmbilightMode.FOLLOW_COLOR;
            style.expert = isExpert;
            ColorSettings colorSettings = new ColorSettings();
            colorSettings.hueColor = base;
            colorSettings.colorDelta = delta;
            colorSettings.speed = old_speed;

            // An unknown stored name is only logged. colorSettings.algorithm then keeps whatever
            // ColorSettings set when it was constructed.
            if (algorithm != null) {
                try {
                    colorSettings.algorithm = HueMode.valueOf(algorithm);
                } catch (IllegalArgumentException e) {
                    Log.w(TAG, "unknown color algorithm: " + algorithm);
                }
            }

            ((ColorAmbilightStyle) style).colorSettings = colorSettings;

        }

        pending.style = style;
        pending.title = Preferences.getString(SettingKey.STRING_AMBILIGHT_MODE);
        pending.index = Preferences.getInt(SettingKey.INT_AMBILIGHT_LAST_SET_PRESET_POSITION);
        // enabled is restored from the same key that saveState writes from pendingSetting.enabled,
        // so the two round-trip.
        pending.enabled = isExpert;

        return pending;
    }

    /**
     * Inverse of loadState. The style name, color and algorithm keys are written only for audio or
     * color styles. For a null style or any other type, only the title, index and enabled keys
     * change, and the older color keys stay stored. Whenever the base color is non-null, the delta
     * is read as well.
     */
    public static void saveState(PendingSetting pendingSetting) {

        AmbilightStyle style = pendingSetting.style;
        ColorSettings colorSettings = null;
        AudioSettings audioSettings = null;

        if (style instanceof AudioAmbilightStyle) {

            audioSettings = ((AudioAmbilightStyle) style).audioSettings;

            Preferences.put(SettingKey.STRING_AMBILIGHT_STYLE_NAME, style.mode.toString());

            if (audioSettings.color != null) {
                Preferences.put(SettingKey.INT_AMBILIGHT_LAST_SENT_COLOR_HUE, audioSettings.color.hue);
                Preferences.put(SettingKey.INT_AMBILIGHT_LAST_SENT_COLOR_SATURATION, audioSettings.color.saturation);
                Preferences.put(SettingKey.INT_AMBILIGHT_LAST_SENT_COLOR_BRIGHTNESS, audioSettings.color.brightness);
                Preferences.put(SettingKey.INT_AMBILIGHT_LAST_SENT_COLOR_DELTA_HUE, audioSettings.colorDelta.hue);
                Preferences.put(SettingKey.INT_AMBILIGHT_LAST_SENT_COLOR_DELTA_SATURATION, audioSettings.colorDelta.saturation);
                Preferences.put(SettingKey.INT_AMBILIGHT_LAST_SENT_COLOR_DELTA_BRIGHTNESS, audioSettings.colorDelta.brightness);
                Preferences.put(SettingKey.INT_AMBILIGHT_LAST_SENT_TUNING, audioSettings.tuning);
            }

            // A null algorithm leaves the previously stored algorithm string in place, so the next
            // loadState returns that older value.
            if (audioSettings.algorithm != null) {
                Preferences.put(SettingKey.STRING_AMBILIGHT_ALGORITHM, audioSettings.algorithm.toString());
            }

        } else if (style instanceof ColorAmbilightStyle) {

            colorSettings = ((ColorAmbilightStyle) style).colorSettings;

            Preferences.put(SettingKey.STRING_AMBILIGHT_STYLE_NAME, style.mode.toString());

            if (colorSettings.hueColor != null) {
                Preferences.put(SettingKey.INT_AMBILIGHT_LAST_SENT_COLOR_HUE, colorSettings.hueColor.hue);
                Preferences.put(SettingKey.INT_AMBILIGHT_LAST_SENT_COLOR_SATURATION, colorSettings.hueColor.saturation);
                Preferences.put(SettingKey.INT_AMBILIGHT_LAST_SENT_COLOR_BRIGHTNESS, colorSettings.hueColor.brightness);
                Preferences.put(SettingKey.INT_AMBILIGHT_LAST_SENT_COLOR_DELTA_HUE, colorSettings.colorDelta.hue);
                Preferences.put(SettingKey.INT_AMBILIGHT_LAST_SENT_COLOR_DELTA_SATURATION, colorSettings.colorDelta.saturation);
                Preferences.put(SettingKey.INT_AMBILIGHT_LAST_SENT_COLOR_DELTA_BRIGHTNESS, colorSettings.colorDelta.brightness);
                Preferences.put(SettingKey.INT_AMBILIGHT_LAST_SENT_SPEED, colorSettings.speed);
            }

            Log.d(TAG, "algorithm: " + colorSettings.algorithm);

            if (colorSettings.algorithm != null) {
                Log.d(TAG, "algorithm: " + colorSettings.algorithm.toString());

                Preferences.put(SettingKey.STRING_AMBILIGHT_ALGORITHM, colorSettings.algorithm.toString());

            }
        }

        // These three keys are written for every style, including a null one.
        Preferences.put(SettingKey.STRING_AMBILIGHT_MODE, pendingSetting.title);
        Preferences.put(SettingKey.INT_AMBILIGHT_LAST_SET_PRESET_POSITION, pendingSetting.index);
        Preferences.put(SettingKey.BOOL_AMBILIGHT_IS_CUSTOM, pendingSetting.enabled);
    }

    public static void setListener(StyleChange listener) {
        AmbilightUtils.listener = listener;
    }

    /**
     * Pulls requested in place toward center when its truncated distance exceeds limit, keeping
     * its direction by scaling dx and dy with integer division by d. Returns true only when the
     * point was moved. When limit is not negative, d > limit means d is at least 1, so the
     * division never sees zero.
     */
    public static boolean limitDistance(Point center, int limit, Point requested) {

        boolean changed = false;

        int dx = requested.x - center.x;
        int dy = requested.y - center.y;
        // The products equal dx*dx and dy*dy, so this is the same truncated Euclidean distance
        // that distance() computes.
        int d = (int) (Math.sqrt(dx*(requested.x - center.x)+dy *(requested.y - center.y)));

        if (d > limit) {

            requested.x = center.x + (dx * limit + d) / d;
            requested.y = center.y + (dy * limit + d) / d;

            changed = true;
        }

        return changed;

    }

    /**
     * Same clamp as limitDistance, but with an axis choice. With x == 0 only y is corrected, and
     * with y == 0 only x is corrected; otherwise both are scaled as in limitDistance. When x and y
     * are both 0, the vertical branch wins. Example: center (0,0), limit 10, requested (6,20) with
     * x == 0. Here d = 20, xTarget = ceil(sqrt(100-36)) = 8, and y becomes 8, giving (6,8).
     */
    public static boolean limitDistanceAxis(Point center, int limit, Point requested, int x , int y) {

        boolean changed = false;

        int dx = requested.x - center.x;
        int dy = requested.y - center.y;
        int d = (int) (Math.sqrt(dx*(requested.x - center.x) + dy*(requested.y - center.y)));

        if (d > limit) {
            if ( x == 0) {

                // constrain move to vertical

                int yDir = dy > 0 ? 1 : -1;

                // If |dx| exceeds limit, the square root is NaN, which casts to 0, so y is placed
                // at center.y.
                int xTarget = (int) Math.ceil(Math.sqrt(limit*limit-dx*dx));

                // Subtracting dy - yDir*xTarget is the same as setting y to center.y +
                // yDir*xTarget. This keeps the original side of the center.
                requested.y -= dy - (yDir*xTarget);

            } else if ( y == 0) {

                // constrain move to horizontal

                int xDir = dx > 0 ? 1 : -1;

                // Mirror of the vertical case. If |dy| exceeds limit, the target is 0 and x is
                // placed at center.x.
                int yTarget = (int) Math.ceil(Math.sqrt(limit*limit-dy*dy));

                requested.x -= dx - ( xDir*yTarget );

            } else {
                // constrain move to limit
                requested.x = center.x + (dx * limit + d) / d;
                requested.y = center.y + (dy * limit + d) / d;
            }

            changed = true;
        }

        return changed;

    }

    public static StyleChange getListener() {
        return listener;
    }

    /**
     * The opposite of limitDistance: a point nearer than limit is pushed out along its own
     * direction to roughly distance limit. Example: center (0,0), limit 10, requested (3,4). Here
     * d = 5, so the point becomes (6,8). When d is 0 the direction is undefined, so the point is
     * left alone, which also avoids dividing by zero.
     */
    public static boolean stretchDistance(Point center, int limit, Point requested) {

        boolean changed = false;

        int dx = requested.x - center.x;
        int dy = requested.y - center.y;
        int d = (int) (Math.sqrt(dx*(requested.x - center.x) + dy*(requested.y - center.y)));

        if (d < limit && d > 0) {

            requested.x = center.x + dx * limit / d;
            requested.y = center.y + dy * limit / d;

            changed = true;
        }

        return changed;

    }
}
