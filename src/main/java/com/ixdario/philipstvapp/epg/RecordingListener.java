package com.ixdario.philipstvapp.epg;

import com.ixdario.philipstvapp.model.Recording;

/**
 * Callbacks for the results of scheduling, unscheduling and loading recordings.
 */
public abstract interface RecordingListener {

    /**
     * Invoked when the recording list has to be fetched again.
     */
    public abstract void onRefetchRequested();

    /**
     * Raised when unschedule request for a recording is failed.
     *
     * @param bgChannel the recording that could not be unscheduled
     */
    public abstract void onUnscheduleFailed(Recording bgChannel);

    /**
     * is invoked when schedule request for an event is fetched.
     *
     * @param callbackInfo the program the request was made for
     * @param success      -true if the event scheduling is success otherwise false
     * @param isConflict   -true if the event scheduling is resulted into a conflict otherwise false
     * @param recInfo      the resulting recording, or null
     */
    public abstract void onScheduleResult(ProgramInfo callbackInfo, boolean success, boolean isConflict, Recording recInfo);

    /**
     * Invoked when loading of the recording list starts.
     */
    public abstract void onLoadStarted();

}
