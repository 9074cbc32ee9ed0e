/*
 * Data of the programme-data stand-in (EpgStandIn): the channels it knows (the TV stand-in's ccid, its own
 * scid and rcid, the name) and their programmes for any day, computed from the daily schedule of each
 * channel in the data file (stubs/standin/epg/guide.txt; its head says the format).
 */
package standin.epg;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.List;

public class Guide {

    /** A channel as the programme-data server knows it. */
    public static final class Channel {
        public final String ccid;
        public final String scid;
        public final String name;
        final List<Slot> slots = new ArrayList<>();

        Channel(String ccid, String scid, String name) {
            this.ccid = ccid;
            this.scid = scid;
            this.name = name;
        }

        /** The id under which the server keeps the channel's programme files. */
        public String rcid() {
            return "r" + scid;
        }
    }

    /** A programme of the daily schedule. */
    static final class Slot {
        final int minute;
        final int minutes;
        final String title;
        final String text;
        final String genre;

        Slot(int minute, int minutes, String title, String text, String genre) {
            this.minute = minute;
            this.minutes = minutes;
            this.title = title;
            this.text = text;
            this.genre = genre;
        }
    }

    /** A programme on a given day. */
    public static final class Programme {
        public final int id;
        public final Channel channel;
        public final long start;
        public final long end;
        public final String title;
        public final String text;
        public final String genre;

        Programme(int id, Channel channel, long start, long end, Slot slot) {
            this.id = id;
            this.channel = channel;
            this.start = start;
            this.end = end;
            this.title = slot.title;
            this.text = slot.text;
            this.genre = slot.genre;
        }
    }

    public final List<Channel> channels = new ArrayList<>();
    final ZoneId zone = ZoneId.systemDefault();

    public Guide(Path file) throws IOException {
        Channel channel = null;
        for (String line : Files.readAllLines(file, StandardCharsets.UTF_8)) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            if (line.startsWith("channel ")) {
                String[] words = line.split("\\s+", 4);
                channel = new Channel(words[1], words[2], words[3]);
                channels.add(channel);
            } else if (channel != null) {
                String[] words = line.split("\\s+", 3);
                String[] time = words[0].split(":");
                String[] texts = words[2].split("\\|");
                channel.slots.add(new Slot(Integer.parseInt(time[0]) * 60 + Integer.parseInt(time[1]), Integer.parseInt(words[1]),
                        texts[0].trim(), texts.length > 1 ? texts[1].trim() : "", texts.length > 2 ? texts[2].trim() : ""));
            } else {
                throw new IOException("a programme before any channel: " + line);
            }
        }
    }

    public Channel byScid(String scid) {
        for (Channel channel : channels) {
            if (channel.scid.equals(scid)) {
                return channel;
            }
        }
        return null;
    }

    public Channel byRcid(String rcid) {
        for (Channel channel : channels) {
            if (channel.rcid().equals(rcid)) {
                return channel;
            }
        }
        return null;
    }

    /** The channel's programmes of that day (local time), in order. */
    public List<Programme> programmes(Channel channel, LocalDate day) {
        List<Programme> programmes = new ArrayList<>();
        long dayStart = day.atStartOfDay(zone).toEpochSecond();
        for (int i = 0; i < channel.slots.size(); i++) {
            Slot slot = channel.slots.get(i);
            long start = dayStart + slot.minute * 60L;
            int id = (int) (day.toEpochDay() % 1000) * 1000000 + Integer.parseInt(channel.scid) % 1000 * 1000 + i;
            programmes.add(new Programme(id, channel, start, start + slot.minutes * 60L, slot));
        }
        return programmes;
    }

    /** The programme of that id (on any day), or null. */
    public Programme programme(int id) {
        LocalDate day = LocalDate.ofEpochDay(LocalDate.now(zone).toEpochDay() / 1000 * 1000 + id / 1000000);
        for (Channel channel : channels) {
            for (Programme programme : programmes(channel, day)) {
                if (programme.id == id) {
                    return programme;
                }
            }
        }
        return null;
    }

    /** The programme running at that time (epoch seconds) on the channel. */
    public Programme at(Channel channel, long time) {
        LocalDate day = LocalDate.ofEpochDay(Math.floorDiv(time + zone.getRules().getOffset(java.time.Instant.ofEpochSecond(time)).getTotalSeconds(), 86400));
        for (Programme programme : programmes(channel, day)) {
            if (programme.start <= time && time < programme.end) {
                return programme;
            }
        }
        return null;
    }
}
