package com.ixdario.philipstvapp.tvdata;

import static org.junit.Assert.assertEquals;

import com.ixdario.philipstvapp.model.Channel;
import com.ixdario.philipstvapp.model.Channel2;
import com.ixdario.philipstvapp.model.ChannelItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** How the channel lists are ordered (ChannelTableManager sorts each list it receives) and numbered. */
@RunWith(RobolectricTestRunner.class)
public class ChannelOrderTest {

    private static List<String> sortedIds(Channel2... channels) {
        List<Channel2> list = new ArrayList<>(Arrays.asList(channels));
        // PresetVersionComparator is used as ChannelTableManager uses it, with a null argument.
        // The arguments are given out of order, so each case checks that the sort moved them.
        Collections.sort(list, new PresetVersionComparator(null));
        List<String> ids = new ArrayList<>();
        for (Channel2 channel : list) {
            ids.add(channel.getId());
        }
        return ids;
    }

    /**
     * A list sorts by preset: as numbers, "x.y" presets part by part; a favourite list's entries by their own
     * preset (the user's order), not by their channels'. The number shown for a channel is its preset's first part.
     */
    @Test
    public void listsSortByPresetAndChannelsShowItsNumber() {
        // Compared as numbers, "10" comes after "9"; as strings it would sort first.
        assertEquals(Arrays.asList("c2", "c9", "c10"), sortedIds(new Channel("c10", "10", "Ten"),
                new Channel("c2", "2", "Two"), new Channel("c9", "9", "Nine")));
        // Parts compare one by one as numbers, so "1.9" comes before "1.10", and every "1.x"
        // before "2.1".
        assertEquals(Arrays.asList("c1.2", "c1.9", "c1.10", "c2.1"), sortedIds(new Channel("c1.10", "1.10", "a"),
                new Channel("c2.1", "2.1", "b"), new Channel("c1.9", "1.9", "c"), new Channel("c1.2", "1.2", "d")));
        // A ChannelItem sorts by its own preset, the second argument: 505 (1), then 501 (2), then
        // 503 (3).
        assertEquals(Arrays.asList("505", "501", "503"), sortedIds(new ChannelItem("501", "2"),
                new ChannelItem("503", "3"), new ChannelItem("505", "1")));

        // Only the part before the dot counts: "12.3" gives 12.
        assertEquals(12, new Channel("c12.3", "12.3", "x").getNumber());
        assertEquals(7, new Channel("c7", "7", "x").getNumber());
        // A preset that does not start with a number gives 0.
        assertEquals(0, new Channel("cA", "A1", "x").getNumber());
    }
}
