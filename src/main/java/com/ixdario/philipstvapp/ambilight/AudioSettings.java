/*
 * Holds the audio style's base color, color delta, tuning and algorithm in package-visible fields
 * that AmbilightUtils and AudioAmbilightStyle read and write directly.
 */
package com.ixdario.philipstvapp.ambilight;

import com.ixdario.philipstvapp.model.AmbilightSetting;

public final class AudioSettings {

    AmbilightSetting color;
    AmbilightSetting colorDelta;
    int tuning;
    AudioAlgorithm algorithm;

    @Override
    public final boolean equals(Object another) {
        super.equals(another);

        AudioSettings test = (AudioSettings) another;

        return (test != null
                && this.color != null && this.color.equals(test.color)
                && this.colorDelta != null && this.colorDelta.equals(test.colorDelta)
                && this.tuning == test.tuning);
    }

    @Override
    public int hashCode() {
        return 15397;
    }
}
