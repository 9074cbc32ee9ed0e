/*
 * Player commands whose ordinals run from 0 to 24, so a numeric index maps back to a command.
 */
package com.ixdario.philipstvapp.tvdata;

public enum PlayerCommand {
    PLAY,// 0
    PAUSE,
    RESUME,
    IS_END_OF_MEDIA,
    POSITION_POLLING,// 4
    SET_VOLUME_LEVEL,
    GET_VOLUME_LEVEL,
    SET_MUTE,
    SUBSCRIBE,
    UNSUBSCRIBE,// 9
    SET_POSITION,
    GET_MUTE,
    STOP,
    GET_MEDIA_SERVER_INFO,
    GET_AV_OBJECT,// 14
    GET_PLAYLIST_INFO,
    SET_PLAYLIST,
    NEXT,
    PREVIOUS,
    GET_PLAY_MODE,// 19
    GET_TRANSFORM,
    SET_TRANSFORM,
    SET_SUBTITLE_INFO,
    SEEK_PLAY,
    SELECT_TRACK;// 24

    /**
     * An index outside 0 to 24 throws ArrayIndexOutOfBoundsException; for example fromIndex(4)
     * returns POSITION_POLLING.
     */
    public static PlayerCommand fromIndex(int index) {
        return PlayerCommand.values()[index];
    }

}
