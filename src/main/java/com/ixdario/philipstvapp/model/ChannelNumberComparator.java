/*
 * Orders FavoriteChannel entries by their config id. Ids that fail FavoriteChannelList.isDigits
 * come first and tie with each other, and numeric ids follow in numeric order.
 */
package com.ixdario.philipstvapp.model;

import java.util.Comparator;

public final class ChannelNumberComparator implements Comparator {

    final FavoriteChannelList favorite;

    public ChannelNumberComparator(FavoriteChannelList favorite) {
        this.favorite = favorite;
    }

    @Override
    public final int compare(Object firstObject, Object secondObject) {
        FavoriteChannel firstChannel = (FavoriteChannel) firstObject;
        FavoriteChannel secondChannel = (FavoriteChannel) secondObject;
        int result;
        String firstChannelNumber = firstChannel.config.id;
        if (!FavoriteChannelList.isDigits(firstChannelNumber)) {
            result = FavoriteChannelList.isDigits(secondChannel.config.id) ? -1 : 0;
        } else {
            String secondChannelNumber = secondChannel.config.id;
            // Two numeric ids compare by subtraction, e.g. "5" against "12" gives -7, so "5" comes
            // first. An id that passes isDigits but does not parse, such as an empty one, makes
            // parseInt throw.
            result = FavoriteChannelList.isDigits(secondChannelNumber) ? (Integer.parseInt(firstChannelNumber)) - (Integer.parseInt(secondChannelNumber)) : 1;
        }
        return result;
    }
}
