/*
 * Checks model rules. A Channel survives a parcel round trip whole. A favourite entry resolves its
 * name, rcid and download flags through the channel its parent list holds. Favourite lists sort by
 * numeric id. A Recording counts as tadable only once its playableUrl is set. Ambilight settings
 * compare by value.
 */
package com.ixdario.philipstvapp.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;

import com.ixdario.philipstvapp.ambilight.AmbilightMode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ModelRulesTest {

    /**
     * Sets every value that the parcel test reads back.
     */
    private static Channel bbcOne() {
        Channel channel = new Channel("1021", "5", "BBC One", "3", "audio_video", "DVB-T");
        channel.scid = "s92";
        channel.rcid = "r7";
        channel.serverUpdateCount = 4;
        channel.setPlayableUrl("/tad/1021.ts");
        return channel;
    }

    /** All channels list with one favourite list whose entry stands for BBC One. */
    private static ChannelItem favouriteEntry(Channel channel) {
        // Builds the all-channels list holding the channel and one favourite list "favtv" whose
        // parent is "alltv". The entry gives only a ccid and links to the channel through that
        // parent.
        FavoriteChannelList all = new FavoriteChannelList(new ChannelDbItem("alltv", "1", false, null));
        all.setList(new ArrayList<Channel2>(Collections.singletonList(channel)));
        all.addFavoriteChannel(new ChannelDbItem("favtv", "1", true, "alltv"));
        ChannelItem entry = new ChannelItem("1021", "1");
        all.favoriteChannels.get(0).setList(new ArrayList<Channel2>(Collections.singletonList(entry)));
        return entry;
    }

    @Test
    public void aChannelWrittenToAParcelIsReadBackWhole() {
        Channel channel = bbcOne();
        // Marking the channel scrambled must come back as push disabled and not tadable, even
        // though it has a playable URL.
        channel.setScrambled();

        Parcel parcel = Parcel.obtain();
        channel.writeToParcel(parcel, 0);
        // Rewinds to the start, since reading begins at the current data position.
        parcel.setDataPosition(0);
        // Reading through the base type's CREATOR must still give a Channel, so the written data
        // determines which subclass is built.
        Channel2 read = Channel2.CREATOR.createFromParcel(parcel);
        parcel.recycle();

        assertTrue(read instanceof Channel);
        assertEquals("1021", read.getCcid());
        assertEquals("5", read.getPresetId());
        assertEquals("BBC One", read.getName());
        assertEquals("DVB-T", read.getChannelType());
        assertEquals("s92", read.getScid());
        assertEquals("r7", read.getRcid());
        assertEquals(4, read.getIncrementalVersion());
        assertEquals("/tad/1021.ts", read.getPlayUrl());
        assertTrue(read.isPushDisabled());
        assertFalse(read.isTadable());
    }

    @Test
    public void aFavouriteEntryParcelledAsParcelableComesBackWithItsChannel() {
        ChannelItem entry = favouriteEntry(bbcOne());
        entry.setLabel("1");

        Parcel parcel = Parcel.obtain();
        // writeParcelable stores the class along with the data, so readParcelable can rebuild a
        // ChannelItem. Its name, rcid and tadable state are expected back from the channel.
        parcel.writeParcelable(entry, 0);
        parcel.setDataPosition(0);
        Channel2 read = parcel.readParcelable(Channel2.class.getClassLoader());
        parcel.recycle();

        assertTrue(read instanceof ChannelItem);
        assertEquals("F_1021", read.getKey());
        assertEquals("1", read.getLabel());
        assertEquals("BBC One", read.getName());
        assertEquals("r7", read.getRcid());
        assertTrue(read.isTadable());
    }

    @Test
    public void aFavouriteEntryStandsForTheChannelOfItsParentList() {
        Channel channel = bbcOne();
        ChannelItem entry = favouriteEntry(channel);

        assertEquals("BBC One", entry.getName());
        // Flags set on the entry show on the channel. After channel.setDownloading(true), the
        // entry no longer reports a cancelled download, so the entry reads its flags from the
        // channel.
        entry.setDownloading(true);
        assertTrue(channel.isDownloading());
        entry.cancelRequests(true);
        assertTrue(channel.isDownloadCancelled());
        channel.setDownloading(true);
        assertFalse(entry.isDownloadCancelled());
        // The keys differ by prefix, A_ for the channel and F_ for the entry, while both carry the
        // same ccid.
        assertEquals("A_1021", channel.getKey());
    }

    @Test
    public void favouriteListsSortByTheirNumericIdNonNumericFirst() {
        FavoriteChannelList all = new FavoriteChannelList(new ChannelDbItem("alltv", "1", false, null));
        for (String id : Arrays.asList("12", "3", "favtv", "7")) {
            all.addFavoriteChannel(new ChannelDbItem(id, "1", true, "alltv"));
        }
        List<FavoriteChannel> lists = new ArrayList<>(all.favoriteChannels);
        // The ids "12", "3", "favtv" and "7" sort as favtv, 3, 7, 12: the non-numeric id comes
        // first, and the rest are compared as numbers, so 3 precedes 12 even though "12" sorts
        // before "3" as text.
        Collections.sort(lists, new ChannelNumberComparator(all));

        List<String> ids = new ArrayList<>();
        for (FavoriteChannel list : lists) {
            ids.add(list.config.id);
            // Each favourite list added this way keeps the all-channels list as its parent.
            assertSame(all, list.parent);
        }
        assertEquals(Arrays.asList("favtv", "3", "7", "12"), ids);
    }

    @Test
    public void aRecordingIsPlayableOnceItsStreamIsKnown() {
        Recording recording = new Recording();
        recording.title = "News";
        assertEquals("News", recording.getTitle());
        assertFalse(recording.isTadable());
        recording.playableUrl = "/rec/8.ts";
        assertTrue(recording.isTadable());
    }

    @Test
    public void aStyleListsItsAlgorithmsAsLabelsAndAColourIsEmptyWhenBlack() {
        AmbilightSetting style = new AmbilightSetting(AmbilightMode.FOLLOW_AUDIO,
                Arrays.asList("ENERGY_ADAPTIVE_BRIGHTNESS", "VU_METER"), 0L, 255);
        // The algorithm names passed in are expected back unchanged as the labels.
        assertEquals(style.algorithms, style.labels);

        AmbilightSetting colour = new AmbilightSetting();
        // A new setting is empty. Setting hue to 12 makes it non-zero, and two settings with the
        // same hue are equal.
        assertTrue(colour.isEmpty());
        colour.hue = 12;
        assertFalse(colour.isZero());
        AmbilightSetting same = new AmbilightSetting();
        same.hue = 12;
        assertEquals(colour, same);
    }
}
