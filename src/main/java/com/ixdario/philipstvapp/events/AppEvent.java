package com.ixdario.philipstvapp.events;

/**
 * List app wide application events.
 *
 */
public enum AppEvent {

    /** To know signon of device status. */
    SINGON_FAILED,
    /** To know dms lost device status. */
    DMS_LOST,

    /** To handle signon failure. */
    SIGN_ON_FAILURE,

    /** To notify UX about playlist size overflow. */
    PLAYLIST_SIZE_EXCEEDED,

    /** To notify UX about channels removal from playlist. */
    CHANNELS_REMOVED,

    /** To notify UX about schedule recording failure. */
    SCHEDULE_RECORDING_FAILED,

    /** To notify UX about unschedule recording failure. */
    UN_SCHEDULE_RECORDING_FAILED,

    /** To notify UX about making channel favorites failure. */
    MAEKING_FAV_FAILED,

    /** To notify UX about Hard disk full or not available. */
    HDD_ERROR,

    /** To notify UX active tv has No channels. */
    NO_CHANNELS,

    /** to notify the playlist updated max capacity. */
    MAX_PLAYLIST_CREATED,

    /** To notify UX about ambiligh hue failure. */
    AMBILIGHT_HUE_ERROR,

    /** to notify the progress of background browse opeartions. */
    BROWSE_PROGRESS,

    /**To notify about Device was not paired when tried to make channel as Favorite*/
    CHANNEL_FAV_DEVICE_NOT_PAIRED,

    /**To notify that marking a channel as Favorite failed*/
    CHANNEL_FAV_MARK_FAILED,

    /**TV is switched to Standby Moods*/
    TV_STANDBY,

    /**TV Network is changes when user using our APP*/
    TV_NETWORK_CHANGED,

    /**TV Paired first time after installing the APP*/
    TV_PAIRED,

    /**MyNotificationMessages will ll be notified as event to app*/
    RENDERER_MESSAGES,

}
