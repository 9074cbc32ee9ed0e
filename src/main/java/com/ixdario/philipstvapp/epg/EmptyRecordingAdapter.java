/*
 * A base class for ProgressListener in which every callback has an empty body. The request
 * listeners in this package extend it and override only the events their request produces, for
 * example onItemsAt for a reply list or onProgress for a status code.
 */
package com.ixdario.philipstvapp.epg;

import com.ixdario.philipstvapp.tvdata.ProgressListener;

import java.util.List;

/**
 * Adapter with empty default implementations.
 */
public class EmptyRecordingAdapter implements ProgressListener  {

    @Override
    public void onCancel() {
    }

    @Override
    public void onFailure(final int errorCode) {
    }

    @Override
    public void onFinish() {
    }

    @Override
    public void onItems(final List items) {
    }

    /**
     * status is an extra code sent with the items; subclasses read 3 as a conflict.
     */
    @Override
    public void onItemsAt(final List items, final int status) {
    }

    @Override
    public void onProgress(final int percentage) {
    }

    @Override
    public void onStart() {
    }
}
