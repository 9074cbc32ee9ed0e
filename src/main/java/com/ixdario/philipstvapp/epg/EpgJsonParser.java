/*
 * Static helpers that turn server JSON responses into the app's model objects: streamed program
 * guide data, channel lists, mappings and presets, list references, catch-up and VOD catalogs,
 * recommendations, recordings, reminders and service settings. Each method reads one response and
 * hands back a value, list, map or status code; none keeps state between calls. Most parse
 * failures are caught and become null, an empty collection or a negative code instead of an
 * exception, and each method has its own choice among these. A few calls have side effects:
 * parseSesoServices and parseTouStatus write flags to Preferences, parseTouStatus and
 * handleErrorCode post EventBus events, and parseChannelMapping delivers its result through a
 * listener. parseVodItems and parseReminders also read from managers held by the AppEngine
 * singleton.
 */
package com.ixdario.philipstvapp.epg;

import android.text.TextUtils;
import android.util.JsonReader;

import com.ixdario.philipstvapp.debug.DebugFlags;
import com.ixdario.philipstvapp.model.ChannelDbItem;
import com.ixdario.philipstvapp.model.ChannelEntry;
import com.ixdario.philipstvapp.model.ChannelItem;
import com.ixdario.philipstvapp.model.ChannelList;
import com.ixdario.philipstvapp.model.ChannelMapping;
import com.ixdario.philipstvapp.model.RcidMappings;
import com.ixdario.philipstvapp.model.Recording;
import com.ixdario.philipstvapp.services.AppEngine;
import com.ixdario.philipstvapp.utils.AppUtils;
import com.ixdario.philipstvapp.utils.AuthConfig;
import com.ixdario.philipstvapp.utils.EventBus;
import com.ixdario.philipstvapp.utils.EventType;
import com.ixdario.philipstvapp.utils.Preferences;
import com.ixdario.philipstvapp.utils.ReaderState;
import com.ixdario.philipstvapp.utils.SettingKey;

import com.ixdario.philipstvapp.utils.Checks;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class EpgJsonParser {

    /**
     * Tag passed to Checks.checkNotNull when parseChannelMapping validates its listener.
     */
    private static final String LOG_TAG = EpgJsonParser.class.getSimpleName();

    /**
     * Instantiates a new epg json parser.
     */
    private EpgJsonParser() {
    }

    /**
     * @param inStream     inStream
     * @param programInfo  programInfo
     * @param scid         scid
     * @param updateCounts updateCounts
     * @return err
     */
    public static int parseProgramData(InputStream inStream, List programInfo,
            int updateCounts, String scid) {
        // Reads a guide response whose top-level keys are updateCount, scid and programs, in any
        // order. Each kept program is appended to the caller's raw list, so programs added before
        // a failure stay in that list. The result is the response's updateCount (0 if the key is
        // absent), -1 when the response's scid differs from the requested one, or -2 when the
        // stream can't be read or a value has the wrong type.
        ReaderState state = ReaderState.START;
        JsonReader reader;
        String tmpscid = null;
        int tmpUpdateCount = 0;
        String name = null;
        // Cutoff passed through AppUtils.getDayStartSeconds and compared with each program's
        // utcStartTime. Programs that start before it are dropped unless they are deletions.
        long plutoUtcStartTime = AppUtils.getDayStartSeconds(System.currentTimeMillis());

        // The reader decodes the stream with AuthConfig.UTF_8. The finally block closes it on
        // every exit path, including the early scid return.
        reader = new JsonReader(new InputStreamReader(inStream, AuthConfig.UTF_8));
        try {
            reader.beginObject();
            while (reader.hasNext()) {
                name = reader.nextName();
                if (name.equals("updateCount")) {
                    tmpUpdateCount = reader.nextInt();
                    // A differing update count does not stop parsing. The programs are still
                    // collected, and the count from the response, not the requested one, is
                    // returned.
                    if (updateCounts != tmpUpdateCount) {
                        new StringBuilder("parseProgramDataResponse:updatecount mismatch:")
                                .append(updateCounts).append(':').append(tmpUpdateCount);
                    }
                } else if (name.equals("scid")) {
                    tmpscid = reader.nextString();
                    // The requested scid must not be null, because equals is called on it. A
                    // mismatch ends parsing at once with -1. Programs read before the scid key
                    // have already been added to the list.
                    if (!scid.equals(tmpscid)) {
                        new StringBuilder("parseProgramDataResponse:scid mismatch:")
                                .append(scid).append(':').append(tmpscid);
                        reader.close();
                        return -1;
                    }
                } else if (name.equals("programs")) {
                    reader.beginArray();
                    while (reader.hasNext()) {
                        reader.beginObject();
                        // Each element of the programs array becomes one ProgramInfo. Every field
                        // is optional, and missing numbers keep the defaults of a new ProgramInfo.
                        ProgramInfo child = new ProgramInfo();
                        while (reader.hasNext()) {
                            // A fresh list is made for each field name, but it is attached to the
                            // program only while a persons array is being read. Any later persons
                            // key on the same program therefore replaces the earlier list instead
                            // of adding to it.
                            List<Person> personsList = new ArrayList<Person>();
                            name = reader.nextName();
                            if (name.equals("id")) {
                                child.programId = reader.nextInt();
                            } else if (name.equals("altId")) {
                                child.altId = reader.nextInt();
                            } else if (name.equals("status")) {
                                child.status = reader.nextString();
                            } else if (name.equals("utcStartTime")) {
                                // Start and end times are read as longs and compared directly with
                                // the day cutoff, so they must use the same unit as the value that
                                // getDayStartSeconds returns.
                                child.startTime = reader.nextLong();
                            } else if (name.equals("utcEndTime")) {
                                child.endTime = reader.nextLong();
                            } else if (name.equals("title")) {
                                child.title = reader.nextString();
                            } else if (name.equals("text")) {
                                child.text = reader.nextString();
                            } else if (name.equals("series")) {
                                child.series = reader.nextString();
                            } else if (name.equals("subtitle")) {
                                child.subtitle = reader.nextString();
                            } else if (name.equals("seriesNumber")) {
                                child.seriesNumber = reader.nextString();
                            } else if (name.equals("seriesCount")) {
                                child.seriesCount = reader.nextInt();
                            } else if (name.equals("nature")) {
                                child.nature = reader.nextString();
                            } else if (name.equals("persons")) {
                                reader.beginArray();
                                while (reader.hasNext()) {
                                    reader.beginObject();
                                    Person actor = new Person();
                                    while (reader.hasNext()) {
                                        name = reader.nextName();
                                        if (name.equals("type")) {
                                            actor.type = reader.nextString();
                                        } else if (name.equals("id")) {
                                            actor.id = reader.nextString();
                                        } else if (name.equals("name")) {
                                            actor.name = reader.nextString();
                                        } else if (name.equals("role")) {
                                            actor.role = reader.nextString();
                                        } else {
                                            reader.skipValue();
                                        }
                                    }
                                    personsList.add(actor);
                                    reader.endObject();
                                    // The list is attached after each person is read, so an empty
                                    // persons array leaves child.persons exactly as it was.
                                    child.persons = personsList;
                                }
                                reader.endArray();
                            } else if (name.equals("Program_genre")) {
                                child.programGenre = reader.nextString();
                            } else if (name.equals("Moview_genre")) {
                                child.movieGenre = reader.nextString();
                            } else if (name.equals("Moview_releasedin")) {
                                child.movieReleasedIn = reader.nextLong();
                            } else if (name.equals("Season_number")) {
                                child.seasonNumber = reader.nextString();
                            } else if (name.equals("Episode_number")) {
                                child.episodeNumber = reader.nextString();
                            } else if (name.equals("Episode_name")) {
                                child.episodeName = reader.nextString();
                            } else if (name.equals("program_rating")) {
                                child.rating = reader.nextString();
                            } else if (name.equals("parental_guidance")) {
                                child.parentalGuidance = reader.nextString();
                            } else if (name.equals("program_image")) {
                                child.programImage = reader.nextString();
                            } else if (name.equals("moview_image")) {
                                child.movieImage = reader.nextString();
                            } else {
                                // Unknown keys are skipped, so new fields in the response do not
                                // break parsing.
                                reader.skipValue();
                            }
                        }
                        // Every program gets the scid read so far. Programs that appear before the
                        // scid key in the stream get null here.
                        child.scid = tmpscid;
                        // A program is kept when it starts on or after the cutoff, or when its
                        // status is "delete" regardless of time. With a cutoff of 1000, a program
                        // starting at 900 is dropped unless its status is "delete", and one
                        // starting at 1000 is kept.
                        if (child.startTime >= plutoUtcStartTime || "delete".equals(child.status)) {
                            programInfo.add(child);
                        }
                        reader.endObject();
                    }
                    reader.endArray();
                } else {
                    reader.skipValue();
                }
            }
            reader.endObject();
            state = ReaderState.STOP;
        } catch (IOException e) {
            new StringBuilder("IOException").append(e.getMessage());
            return -2;
        } catch (IllegalStateException e) {
            new StringBuilder("IllegalStateException").append(e.getMessage());
            return -2;
        } catch (NumberFormatException e) {
            new StringBuilder("NumberFormatException").append(e.getMessage());
            return -2;
        } finally {
            try {
                reader.close();
            } catch (IOException e) {
                new StringBuilder("IOException").append(e.getMessage());

            }
        }
        // When the updateCount key is absent this is 0, which callers cannot tell apart from a
        // real count of zero.
        return tmpUpdateCount;
    }

    /**
     * To Parse Channel Mapping data
     *
     * @param responseData responseData
     * @param listener     listener
     * @param reqID        reqID
     * @param tag          tag
     * @return status
     */
    public static int parseChannelMapping(JSONObject responseData, String reqID, String tag,
            RecommendationListener listener) {

        // Result codes: 0 when parsing finished, even if the listener was not called; -1 when the
        // channelList id differs from reqID; -2 on a JSON error. The listener is called at most
        // once, and only on success.
        String version = null;
        String channelVersion = null;
        int err = 0;
        new StringBuilder("inside parseChannelMapping response: ")
                .append(responseData.toString());
        // The listener is checked before any parsing, so a null listener fails here and not after
        // the channel work is done.
        Checks.checkNotNull(LOG_TAG, listener);
        List<ChannelEntry> channelList = null;
        ChannelEntry channelEntry = null;
        JSONObject jsonObj = null;
        // The iterator is taken before the try, so a null responseData fails with an exception
        // that no catch here handles.
        Iterator<?> keys = responseData.keys();
        try {
            // When retryDelayTime is present nothing else is parsed, and the method returns 0
            // without calling the listener. getInt only makes a non-integer value fall to the
            // outer catch, which returns -2.
            if (responseData.has("retryDelayTime")) {
                responseData.getInt("retryDelayTime");
            } else {
                try {
                    channelList = new ArrayList<ChannelEntry>();
                    while (keys.hasNext()) {
                        String key = keys.next().toString();
                        if (key.equals("version")) {
                            version = responseData.getString(key);
                        } else if (key.equals("channelList")) {
                            jsonObj = responseData.getJSONObject("channelList");
                            // Keys come in any order, so channels parsed before the channelList
                            // key are thrown away when the id check fails. The id and version of
                            // channelList are both required, and a missing one gives -2.
                            if (!jsonObj.getString("id").equals(reqID)) {
                                err = -1;
                                return err;
                            }
                            channelVersion = jsonObj.getString("version");
                        } else if (key.equals("channels")) {
                            JSONArray jsonArray = responseData.getJSONArray("channels");
                            for (int i = 0; i < jsonArray.length(); i++) {
                                // ccid and scid are required in each channel, and a missing one
                                // ends the whole parse with -2. logoid, epgdefault and recommend
                                // are optional: the booleans default to false and logoid to an
                                // empty string.
                                channelEntry = new ChannelEntry();
                                jsonObj = jsonArray.getJSONObject(i);
                                channelEntry.ccid = jsonObj.getString("ccid");
                                String scid = jsonObj.getString("scid");
                                channelEntry.scid = scid;
                                String logoId = jsonObj.optString("logoid");
                                // The logo falls back to the channel's scid. For example, a
                                // channel with scid "s1" and no logoid, or an empty one, gets logo
                                // "s1".
                                if (logoId != null && !TextUtils.isEmpty(logoId)) {
                                    channelEntry.logo = logoId;
                                } else {
                                    channelEntry.logo = scid;
                                }
                                channelEntry.epgDefault = jsonObj.optBoolean("epgdefault");
                                channelEntry.recommend = jsonObj.optBoolean("recommend");
                                channelList.add(channelEntry);
                            }
                        }
                    }
                    // Both the top-level version and the channelList version must have been seen.
                    // The listener receives the channelList version, not the top-level one. If
                    // either is missing, err stays 0 and no one is notified.
                    if (version != null && channelVersion != null) {
                        listener.onProgramsLoaded(tag, channelVersion, reqID, channelList);
                    } else {
                        new StringBuilder("parseChannelMappingResponse"
                                + ":invalid version info from NetTV server:")
                                .append(version).append(":")
                                .append(channelVersion);
                    }
                } catch (JSONException e) {
                    // An error in the channel data gives -2, and the partial list is never
                    // delivered.
                    err = -2;
                    new StringBuilder("parseChannelMappingResponse:JSONException:")
                            .append(e.getMessage());
                }
            }
        } catch (JSONException e) {
            // Reached only when retryDelayTime is present but is not an integer.
            err = -2;
            e.getMessage();
        }
        return err;
    }

    /**
     * ParseChannelListResponse
     *
     * @param responseData channel list Response
     * @param reqID        request ID
     * @return channel list
     */
    public static ChannelList parseChannelListResponse(JSONObject responseData, String reqID) {
        // Returns null for null input, for an id that differs from reqID, and for any JSON error.
        // Otherwise it returns a ChannelList tagged with reqID. Fields whose keys are absent are
        // left as the ChannelList constructor set them.
        ChannelList channelList = null;
        if (responseData != null) {
            channelList = new ChannelList(reqID);
            List<com.ixdario.philipstvapp.model.Channel> channels = null;

            Iterator<?> keys = responseData.keys();
            while (keys.hasNext()) {
                try {
                    String key = keys.next().toString();
                    if (key.equals("version")) {
                        channelList.version = responseData.getString(key);
                        new StringBuilder("version: ").append(channelList.version);
                    } else if (key.equals("id")) {
                        String id = responseData.getString(key);
                        new StringBuilder("Dl channel list id: ").append(id)
                                .append(",reqID:").append(reqID);
                        // Because keys come in any order, any fields already copied into the list
                        // are discarded when the id check fails.
                        if (!id.equals(reqID)) {
                            return null;
                        }
                    } else if (key.equals("channels")) {
                        // Each time the channels key is processed, the list is rebuilt from
                        // scratch and then assigned.
                        channels = new ArrayList<com.ixdario.philipstvapp.model.Channel>();
                        JSONArray jsonChannels = responseData.getJSONArray(key);
                        for (int j = 0; j < jsonChannels.length(); j++) {
                            JSONObject jsonChannel = jsonChannels.getJSONObject(j);
                            // ccid, preset, name and logoversion are required; servicetype and
                            // type default to an empty string. The numeric preset is stored as a
                            // string, so preset 5 becomes "5".
                            com.ixdario.philipstvapp.model.Channel channel = new com.ixdario.philipstvapp.model.Channel(jsonChannel.getString("ccid"),
                                    String.valueOf(jsonChannel.getInt("preset")),
                                    jsonChannel.getString("name"),
                                    jsonChannel.getString("logoversion"),
                                    jsonChannel.optString("servicetype"),
                                    jsonChannel.optString("type")
                            );
                            channels.add(channel);
                        }
                        channelList.channels = channels;
                    } else

                    if (key.equals("installCountry")) {
                        channelList.installCountry = responseData.getString(key);
                        new StringBuilder(" channelInstallCountry for id: ")
                                .append(channelList.installCountry);
                    } else if (key.equals("operator")) {
                        channelList.operator = responseData.getString(key);
                        new StringBuilder(" channelOperator for id: ")
                                .append(channelList.operator);
                    }
                } catch (JSONException e) {
                    // A single malformed channel or field voids the whole list: the method returns
                    // null and stops reading keys.
                    channelList = null;
                    e.getMessage();
                    break;
                } catch (NumberFormatException e) {
                    new StringBuilder("NumberFormatException:").append(e.getMessage());

                }
            }
        }
        return channelList;
    }

    /**
     * ParseListReferenceResponse
     *
     * @param responseData ListReferenceResponse
     * @return channelDbList
     */
    public static List<ChannelDbItem> parseListReferences(JSONObject responseData) {
        // Returns null for null input and on any JSON error. An object with neither key gives an
        // empty list. Entries keep the order of the arrays and of the key iteration.
        List<ChannelDbItem> channelDbList = null;
        if (responseData != null) {
            JSONObject jsonListObject = null;
            Iterator<?> keys = responseData.keys();
            channelDbList = new ArrayList<>();

            String id = null;
            String version = null;
            while (keys.hasNext()) {
                try {
                    String key = keys.next().toString();
                    // Keys are matched without regard to case, so "channellists" is accepted too.
                    if (key.equalsIgnoreCase("ChannelLists")) {
                        JSONArray jsonChannelLists = responseData.getJSONArray(key);
                        for (int i = 0; i < jsonChannelLists.length(); i++) {
                            jsonListObject = jsonChannelLists.getJSONObject(i);
                            // Both id and version are required, and a missing one makes the whole
                            // result null. ChannelLists entries are built with false as the third
                            // constructor argument.
                            id = jsonListObject.getString("id");
                            version = jsonListObject.getString("version");
                            channelDbList.add(new ChannelDbItem(id, version, false, null));
                            new StringBuilder("List db ID: ").append(id)
                                    .append(", version ").append(version);
                        }
                    } else if (key.equalsIgnoreCase("FavoriteLists")) {
                        JSONArray jsonFavLists = responseData.getJSONArray(key);
                        for (int j = 0; j < jsonFavLists.length(); j++) {
                            jsonListObject = jsonFavLists.getJSONObject(j);
                            id = jsonListObject.getString("id");
                            version = jsonListObject.getString("version");
                            // Favorite list entries differ from channel list entries only in
                            // passing true as the third constructor argument.
                            channelDbList.add(new ChannelDbItem(id, version, true, null));
                            new StringBuilder("favoriteLists ID: ").append(id)
                                    .append(", version ").append(version);
                        }
                    }
                } catch (JSONException e) {
                    channelDbList = null;
                    new StringBuilder("Error parsing JSON:").append(e.getMessage());
                    break;
                }
            }
        }
        return channelDbList;
    }

    /**
     * parseCutvPrograms
     *
     * @param jsonProgList JSON data
     * @param channel  channel
     * @param manager      Cutv manager
     * @return List<Program>
     */
    public static List<Program> parseCutvPrograms(JSONObject jsonProgList, Channel channel,
            CutvManager manager) {

        // The header, with resultdesc and no_results, is required, and a missing one gives an
        // empty immutable list. A result other than OK, or a count of zero or less, gives an empty
        // mutable list without reading the prog array.
        List<Program> programList;
        try {
            JSONObject header = jsonProgList.getJSONObject("header");
            String resultdesc = header.getString("resultdesc");
            int noResults = header.getInt("no_results");
            programList = new ArrayList<Program>();
            if (resultdesc.equalsIgnoreCase("OK")) {
                if (noResults > 0) {
                    JSONArray jsonProgArray = jsonProgList.getJSONArray("prog");
                    for (int i = 0; i < jsonProgArray.length(); i++) {
                        // getJSONObject sits outside the per-entry try, so an array element that
                        // is not an object falls to the outer catch and throws away every program
                        // parsed so far.
                        JSONObject jsonProg = jsonProgArray.getJSONObject(i);
                        try {
                            Program prog = new Program();
                            String broadcasterId = jsonProg.getString("broadcasterId");
                            // A null channel or one with id "-1" accepts every broadcaster.
                            // Otherwise only programs whose broadcasterId equals the channel id
                            // are kept, so channel "12" keeps broadcasterId "12" and skips "13".
                            if (broadcasterId != null &&
                                    (channel == null || channel.id.equals("-1")
                                            || channel.id.equals(broadcasterId))) {
                                prog.id = jsonProg.getString("catchupTvItemId");
                                prog.broadcasterId = broadcasterId;
                                // With a specific channel its own name is used. In the accept-all
                                // case the name is looked up through manager.findBroadcaster for
                                // every program.
                                prog.channelName =
                                        channel != null && !channel.id.equals("-1") ? channel.name :
                                                manager
                                                        .findBroadcaster(broadcasterId).name;
                                // Values go into the fields as they are: publicationDate is stored
                                // in genre and link in startTime.
                                prog.genre = jsonProg.getString("publicationDate");
                                prog.description = jsonProg.getString("description");
                                prog.startTime = jsonProg.getString("link");
                                prog.thumbnailUrl = jsonProg.getString("thumbnail");
                                prog.title = jsonProg.getString("title");
                                prog.seriesId = jsonProg.getString("seriesId");
                                prog.favorite = jsonProg.getBoolean("favorite");
                                prog.series = jsonProg.getBoolean("series");
                                programList.add(prog);
                            }
                        } catch (JSONException e) {
                            new StringBuilder("parseCutvData()==> Invalid data entry for Cutv: ")
                                    .append(e.toString());
                        }
                    }
                }
            }
        } catch (JSONException e) {
            programList = Collections.emptyList();
            new StringBuilder("JSONException:").append(e.getMessage());
        }
        return programList;
    }

    /**
     * parseVodItems
     *
     * @param jsonProgList Data in JSON format
     * @param baseLogoUrl  baseLogoUrl
     * @param supplier     supplier
     * @return List<ProgramDetails>
     */
    public static List<ProgramDetails> parseVodItems(JSONObject jsonProgList, String baseLogoUrl,
            Supplier supplier) {

        // Returns an empty immutable list when the header fields are missing, when resultdesc is
        // not OK, when no prog array is found for the command, or on a JSON error outside the
        // per-item loop. A mutable list is returned otherwise.
        List<ProgramDetails> programDetailsList = null;
        JSONArray jsonProgArray = null;
        try {
            JSONObject header = jsonProgList.getJSONObject("header");
            String command = header.getString("command");
            String resultdesc = header.getString("resultdesc");

            // The gallery base URL is read from the EPG manager's configuration before the result
            // is checked. When it is null or empty, suppliers get no category link.
            String baseGalleryUrl = AppEngine.getInstance().epgManager.getConfigValue("gallery_data");

            if (!resultdesc.equalsIgnoreCase("OK")) {
                return Collections.emptyList();
            } else {
                programDetailsList = new ArrayList<ProgramDetails>();
                // Recommendation and search responses group items under progs. Only groups whose
                // contenttype is VOD supply a prog array, and if several groups do, the last one
                // wins. Any other command leaves the array null, and the result is an empty list.
                if (command.equals("getuserrecommendations") || command.equals("search")) {
                    JSONArray jsonProgsArray = jsonProgList.getJSONArray("progs");
                    if (jsonProgsArray == null) {
                        return Collections.emptyList();
                    }
                    for (int i = 0; i < jsonProgsArray.length(); i++) {
                        JSONObject jsonProg = jsonProgsArray.getJSONObject(i);
                        String contentType = jsonProg.getString("contenttype");
                        if (contentType.equals("VOD")) {
                            try {
                                jsonProgArray = jsonProg.getJSONArray("prog");
                            } catch (JSONException e) {
                                new StringBuilder("getJSONArray :JSONException:")
                                        .append(e.getMessage());
                            }
                        }
                    }
                } else if (command.equals("getvoditems")) {
                    jsonProgArray = jsonProgList.getJSONArray("prog");
                }

                if (jsonProgArray == null) {
                    return Collections.emptyList();
                }
                // A broken entry ends parsing; entries read so far are kept
                try {
                    for (int i = 0; i < jsonProgArray.length(); i++) {
                        JSONObject jsonProg = jsonProgArray.getJSONObject(i);
                        ProgramDetails progDetails = new ProgramDetails();
                        String clId;
                        try {
                            // clid is optional and becomes an empty string when absent.
                            clId = jsonProg.getString("clid");
                        } catch (Exception e) {
                            clId = "";
                            e.getMessage();
                        }
                        progDetails.clid = clId;
                        List<Supplier> supplierList = new ArrayList<Supplier>();

                        // Each item needs a suppliers array, and a missing one ends the loop as
                        // the comment above describes.
                        JSONArray jsonSupplierArray = jsonProg.getJSONArray("suppliers");
                        int jsonSupplierArraySize = jsonSupplierArray.length();
                        String imURL = null;
                        // imURL is declared outside this loop, so an image URL found on one
                        // supplier carries over to later suppliers of the same item that have
                        // none.
                        for (int j = 0; j < jsonSupplierArraySize; j++) {
                            JSONObject jsonSupplierObj = jsonSupplierArray.getJSONObject(j);
                            Supplier supplierObj = new Supplier();
                            String supplierId = jsonSupplierObj.getString("supplierid");
                            String supplierElementId = jsonSupplierObj
                                    .getString("supplierelementid");
                            // A null supplier argument, or one with id "-1", accepts every
                            // supplier. Otherwise only the matching supplierid is kept, so an item
                            // is added only if one of its suppliers matches.
                            if (supplierId != null && (supplier == null
                                    || supplier.supplierId.equals("-1") ||
                                    supplier.supplierId.equals(supplierId))) {
                                supplierObj.supplierId = supplierId;
                                supplierObj.supplierElementId = supplierElementId;
                                supplierObj.supplierElementTitle = jsonSupplierObj.
                                        getString("supplierelementtitle");
                                if (baseGalleryUrl != null && !TextUtils
                                        .isEmpty(baseGalleryUrl)) {
                                    // The category link is the gallery base URL followed by a
                                    // fixed servlet path, with the supplier id and element id
                                    // appended as query parameters. For example, base "G/",
                                    // supplier "7" and element "9" give a link that starts with
                                    // "G/" and ends with "supplierId=7&supplierElementId=9".
                                    supplierObj.category =
                                            new StringBuffer(baseGalleryUrl)
                                                    .append(
                                                            "BluePortServlets/LaunchVoDSupplierContent?supplierId=")
                                                    .append(supplierId).
                                                    append("&supplierElementId=")
                                                    .append(supplierElementId).toString();
                                }
                                supplierList.add(supplierObj);
                                try {
                                    imURL = jsonSupplierObj.getString("imageurl");
                                } catch (JSONException e) {

                                }
                                // title.value and gnwork are required. They are read again for
                                // every matching supplier, so the item's fields end up holding the
                                // same values. tui and tui_tag default to empty strings.
                                progDetails.title = jsonProg.getJSONObject("title").getString("value");
                                JSONObject jsonWork = jsonProg.getJSONObject("gnwork");
                                String tui = jsonWork.optString("tui");
                                String tuiTag = jsonWork.optString("tui_tag");
                                progDetails.rating =
                                        new StringBuffer("http://metadata.example/work/")
                                                .append(tui).append("_").append(tuiTag).append(
                                                ".info").toString();
                                // With no supplier image, the URL is built from the logo base, the
                                // tui and tag joined by "_", ".jpg" and a size parameter. For
                                // example, tui "123" and tag "a" give baseLogoUrl +
                                // "123_a.jpg?maxsize=large".
                                if (imURL == null || TextUtils.isEmpty(imURL)) {
                                    imURL = new StringBuffer().append(baseLogoUrl).
                                            append(tui).append("_").append(tuiTag)
                                            .append(".jpg").append("?maxsize=large").toString();
                                }
                                progDetails.imageUrl = imURL;
                                progDetails.tags = supplierList;
                                // The genre and year fields hold the tui and tui tag values as
                                // they are.
                                progDetails.genre = tui;
                                progDetails.year = tuiTag;
                            }
                        }
                        // Items with no matching supplier are left out.
                        if (!supplierList.isEmpty()) {
                            programDetailsList.add(progDetails);
                        }
                    }
                } catch (JSONException e) {
                    new StringBuilder("Invalid data entry for VOD: ").append(e.toString());
                }
            }
        } catch (JSONException e) {
            // Reached on header errors or command-level array errors. Any entries parsed before
            // the error are replaced by an empty immutable list.
            programDetailsList = Collections.emptyList();
            new StringBuilder("JSONException:").append(e.getMessage());
        }
        return programDetailsList;

    }

    /**
     * parseSesoServices
     *
     * @param services Data in JSON format
     * @return store
     */
    public static Map<String, String> parseSesoServices(JSONArray services) {
        // Maps service names to URLs for services whose names contain ipepg, recommender, gn, vod
        // or gallery. The same pass sets the support flags in Preferences as it goes. On a JSON
        // error it returns null, and flags already written stay written.
        Map<String, String> store = null;
        try {
            store = new HashMap<String, String>();
            boolean noTouAccepted = false;
            // The IP EPG flag is cleared first, so it ends false unless some matching service
            // brings a non-empty URL. The other flags are changed only when a matching service
            // appears.
            Preferences.putBoolean(SettingKey.BOOL_IPEPG_SUPPORTED, noTouAccepted);
            for (int i = 0; i < services.length(); i++) {
                JSONObject res = services.getJSONObject(i);
                String service = res.getString("service");
                String url = res.getString("url");
                if (TextUtils.isEmpty(url)) {
                    new StringBuilder("parseSESOResponse()==> ")
                            .append(service).append(" url is Empty");
                }
                // A service counts as available only when its URL is non-empty. For example, url
                // "" gives false, and any non-empty string gives true.
                noTouAccepted = url != null && !TextUtils.isEmpty(url);
                new StringBuilder("parseSESOResponse()==> ")
                        .append(service).append(": ").append(noTouAccepted);

                // Matching is by substring, and several services can write the same key. The last
                // matching service in the array decides the stored value.
                if (service.contains("recommender_available_ontv")) {
                    Preferences.putBoolean(SettingKey.BOOL_NOWONTV_SUPPORTED, noTouAccepted);
                }
                if (service.contains("recommender_available_vod")) {
                    Preferences.putBoolean(SettingKey.BOOL_VOD_SUPPORTED, noTouAccepted);
                }
                if (service.contains("recommender_available_tod")) {
                    Preferences.putBoolean(SettingKey.BOOL_CUTV_SUPPORTED, noTouAccepted);
                }
                if (service.contains("ipepg_ui") || service.contains("ipepg_data") ||
                        service.contains("pta_ipepg_data")) {
                    Preferences.putBoolean(SettingKey.BOOL_IPEPG_SUPPORTED, noTouAccepted);
                }

                boolean vod_or_gallery = service.contains("vod") || service.contains("gallery");

                // Services with an empty URL are still stored, so callers must check the value.
                // Because "gn" is a short substring, it matches any name that contains those two
                // letters.
                if (service.contains("ipepg") || service.contains("recommender")
                        || service.contains("gn") || vod_or_gallery) {
                    store.put(service, url);
                }
            }
        } catch (JSONException e) {
            store = null;
            new StringBuilder("parseSESOResponse JSONException:").append(e.getMessage());
        }
        return store;
    }

    /**
     * @param person putPeopleToList
     * @param event  event
     * @param key    key
     * @param role   role
     */
    private static void addPersons(List<Person> person, JSONObject event, String key, String role) {
        // optJSONArray gives null when the key is absent or is not an array, and then nothing is
        // added. Each element is read as a string name and tagged with the given role. Names are
        // appended in array order.
        JSONArray personsArray = event.optJSONArray(key);
        if (personsArray != null) {
            int length = personsArray.length();
            for (int i = 0; i < length; i++) {
                Person per = new Person();
                per.name = personsArray.optString(i);
                per.type = role;
                person.add(per);
            }
        }
    }

    /**
     * @param programInfo  programInfo
     * @param creditObject creditObject
     */
    public static void parseCreditsAndGenres(JSONObject creditObject, ProgramDetails programInfo) {
        // Absent or empty CREDIT and GENRE arrays leave cast and crew untouched. description is
        // always overwritten, with an empty string when PLOT_SYNOPSIS is missing.
        JSONArray credit = creditObject.optJSONArray("CREDIT");
        JSONObject genreobject;
        int i;
        if (credit != null && credit.length() > 0) {
            List<Person> listofPerson = new ArrayList<Person>();
            for (i = 0; i < credit.length(); i++) {
                Person person = new Person();
                // optJSONObject gives null for an element that is not an object, and the optString
                // calls that follow need a real object.
                genreobject = credit.optJSONObject(i);
                person.name = genreobject.optString("NAME");
                person.role = genreobject.optString("ROLE");
                // ROLE fills both role and type. NAME, ROLE and GN_ID become empty strings when
                // missing.
                person.type = genreobject.optString("ROLE");
                person.id = genreobject.optString("GN_ID");
                listofPerson.add(person);
            }
            programInfo.cast = listofPerson;
        }
        JSONArray genre = creditObject.optJSONArray("GENRE");
        if (genre != null && genre.length() > 0) {
            List<String> genrelist = new ArrayList<String>();
            for (i = 0; i < genre.length(); i++) {
                genreobject = genre.optJSONObject(i);
                // Only each genre's text value is kept, in array order, and the list goes into the
                // crew field.
                genrelist.add(genreobject.optString("text"));
            }
            programInfo.crew = genrelist;
        }

        programInfo.description = creditObject.optString("PLOT_SYNOPSIS");

    }

    /**
     * ParseChannelPresetsResponse
     *
     * @param responseData channel preset Response
     * @param reqID        request ID
     * @return channel list
     */
    public static ChannelList parseChannelPresets(JSONObject responseData, String reqID) {
        // Like parseChannelListResponse but reads only version, id and the ccid/preset pairs. Any
        // JSON or number error, or an id that differs from reqID, returns null. Null input also
        // returns null.
        ChannelList channelList = null;
        if (responseData != null) {
            try {
                channelList = new ChannelList(reqID);
                List<ChannelItem> channels = null;
                Iterator<?> keys = responseData.keys();
                while (keys.hasNext()) {
                    String key = keys.next().toString();
                    if (key.equals("version")) {
                        channelList.version = responseData.getString(key);
                        new StringBuilder("version:").append(channelList.version);
                    } else if (key.equals("id")) {
                        String id = responseData.getString(key);
                        if (!id.equals(reqID)) {
                            return null;
                        }
                    } else if (key.equals("channels")) {
                        channels = new ArrayList<ChannelItem>();
                        JSONArray jsonChannels = responseData.getJSONArray(key);
                        for (int j = 0; j < jsonChannels.length(); j++) {
                            JSONObject jsonChannel = jsonChannels.getJSONObject(j);
                            // Both ccid and preset are required, and the numeric preset is stored
                            // as a string, so 3 becomes "3".
                            ChannelItem channel = new ChannelItem(
                                    jsonChannel.getString("ccid"),
                                    String.valueOf(jsonChannel.getInt("preset")));
                            channels.add(channel);
                        }
                        channelList.channels = channels;
                    }
                }
            } catch (JSONException e) {
                channelList = null;
                new StringBuilder("Error parsing JSON: ").append(e.getMessage());
            } catch (NumberFormatException e) {
                channelList = null;
                new StringBuilder("NumberFormatException:").append(e.getMessage());
            }
        }
        return channelList;
    }

    /**
     * parse logo image data
     *
     * @param jsonObject logos information
     * @return logos map
     */
    public static Map<String, String> parseImageMap(JSONObject jsonObject) {
        // Never returns null: null input gives an empty map. Only keys containing ".png" are used,
        // with every ".png" removed from the key. For example, "bbc1.png" maps "bbc1" to its
        // value. A value that can't be read as a string skips only that key.
        Map<String, String> itemImages = new HashMap<String, String>();

        if (jsonObject != null) {

            Iterator<String> keys = jsonObject.keys();
            while (keys.hasNext()) {
                try {
                    String key = keys.next();
                    {
                        if (key != null) {
                            if (key.contains(".png")) {
                                String value = jsonObject.getString(key);
                                String channelId = key.replace(".png", "");
                                itemImages.put(channelId, value);
                            }
                        }
                    }
                } catch (JSONException e) {
                    new StringBuilder("jsonException : ").append(e.getMessage());
                }

            }

        }
        return itemImages;
    }

    /**
     * get RCIDmappings data
     *
     * @param rcidMappingsData rcidMappings JSON data
     * @return RCIDmappings
     */
    public static RcidMappings parseRcidMappings(JSONObject rcidMappingsData) {

        // baseUrl, baseThumbnailUrl and the rcids array are required, and a missing one makes the
        // result null. The logo and ETag base URLs default to empty strings, and fullUpdateVersion
        // defaults to 0.
        String baseUrl;
        String baseThumbnailUrl;
        String baseLogoUrl;
        String baseEtagFileUrl;
        Map<String, ChannelMapping> rcidMap = null;
        RcidMappings rcidMappings = null;
        String scid = "";
        String rcid = "";
        int retVal = 0;
        int fullUpdateVersion = 0;
        JSONArray jsonRcidArray;
        try {
            new StringBuilder("inside parseRCIDmappings: ").append(rcidMappingsData.toString());
            baseUrl = rcidMappingsData.getString("baseUrl");
            baseThumbnailUrl = rcidMappingsData.getString("baseThumbnailUrl");
            baseLogoUrl = rcidMappingsData.optString("baseLogosUrl");
            baseEtagFileUrl = rcidMappingsData.optString("baseETAGFileUrl");
            // fullUpdateVersion is optional. A missing or non-integer value leaves it at 0 without
            // failing the parse.
            try {
                fullUpdateVersion = rcidMappingsData.getInt("fullUpdateVersion");
            } catch (JSONException e) {
            }
            jsonRcidArray = rcidMappingsData.getJSONArray("rcids");
            rcidMap = new HashMap<>();
            for (int i = 0; i < jsonRcidArray.length(); i++) {
                // getJSONObject sits outside the per-entry try, so an element that is not an
                // object fails the whole mapping.
                JSONObject c = jsonRcidArray.getJSONObject(i);
                // Both ids are reset for each entry so that a failed read can't carry over values
                // from the previous entry.
                scid = "";
                rcid = "";
                try {
                    scid = c.getString("scid");
                    rcid = c.getString("rcid");
                    // The count field depends on DebugFlags.isDownloadIncrementalProgramData():
                    // SubIncrement is read when it returns false, and incrementUpdateCount when it
                    // returns true.
                    if (!DebugFlags.isDownloadIncrementalProgramData()) {
                        retVal = c.getInt("SubIncrement");
                    } else {
                        retVal = c.getInt("incrementUpdateCount");
                    }

                } catch (JSONException e) {
                    new StringBuilder("JSONException : ").append(e.getMessage());
                    retVal = 0;
                }
                if (TextUtils.isEmpty(scid) || TextUtils.isEmpty(rcid)) {
                    new StringBuilder("SCID or RCID is empty:SCID:")
                            .append(scid).append(",RCID:").append(rcid);
                }
                // Entries with empty ids are stored too, keyed by scid. A repeated scid overwrites
                // the earlier entry, so the last one wins. Every mapping starts with -1 as its
                // fourth argument.
                rcidMap.put(scid, new ChannelMapping(scid, rcid, retVal, -1));
            }
            rcidMappings = new RcidMappings(baseUrl, baseThumbnailUrl, baseLogoUrl,
                    fullUpdateVersion, baseEtagFileUrl, rcidMap);
        } catch (JSONException e) {
            new StringBuilder("JSONException in parseRCIDmappings:").append(e.getMessage());
        }
        return rcidMappings;

    }

    /**
     * ProgramInfo
     *
     * @param responseData ProgramInfo
     * @param scId         Service CID
     * @return programInfo
     */
    public static ProgramInfo parseProgramInfo(JSONObject responseData, String scId) {

        // Every field is optional: missing numbers become 0 and missing strings "". seasonNumber
        // is stored in series, and summary in text.
        ProgramInfo programInfo = new ProgramInfo();
        programInfo.programId = responseData.optInt("programId");
        programInfo.scid = scId;
        programInfo.series = responseData.optString("seasonNumber");
        programInfo.seriesNumber = responseData.optString("seriesNumber");
        programInfo.seriesCount = responseData.optInt("seriesCount");
        programInfo.title = responseData.optString("programTitle");
        // optInt is used for the times even though the fields are also filled from longs
        // elsewhere.
        programInfo.startTime = responseData.optInt("startTime");
        programInfo.endTime = responseData.optInt("endTime");
        programInfo.text = responseData.optString("summary");
        // Persons are collected in this order: actors, then directors, then authors. Each one's
        // type is set to the matching role string.
        List<Person> crewMembers = new ArrayList<Person>();
        addPersons(crewMembers, responseData, "actors", "actor");
        addPersons(crewMembers, responseData, "directors", "director");
        addPersons(crewMembers, responseData, "authors", "author");
        programInfo.persons = crewMembers;
        return programInfo;
    }

    /**
     * ParseRecordings
     *
     * @param recordingsInfo JSON Object
     * @return list
     */
    public static List<Recording> parseRecordings(JSONObject recordingsInfo) {
        // Null input gives an empty immutable list. A missing recordings array, or any missing
        // required field in any entry, also gives an empty immutable list, discarding entries
        // already parsed.
        List<Recording> recordingList = null;
        try {
            if ((recordingsInfo != null)) {
                JSONArray jsonRecordingsArray = recordingsInfo.getJSONArray("recordings");
                recordingList = new ArrayList<Recording>();
                for (int i = 0; i < jsonRecordingsArray.length(); i++) {
                    JSONObject jsonRecordingObj = jsonRecordingsArray.getJSONObject(i);
                    Recording rd = new Recording();
                    rd.channelId = jsonRecordingObj.getString("channelId");
                    rd.programId = jsonRecordingObj.getInt("programId");
                    rd.recordingId = jsonRecordingObj.getString("recordingId");
                    rd.conflicts = jsonRecordingObj.getInt("conflicts");
                    // Only the actual start and end times are optional and default to 0.
                    // channelId, programId, recordingId, conflicts, recordingState and
                    // recordingType are required.
                    rd.actualStartTime = jsonRecordingObj.optLong("ActualStartTime");
                    rd.actualEndTime = jsonRecordingObj.optLong("ActualEndTime");
                    rd.status = jsonRecordingObj.getInt("recordingState");
                    rd.recordingType = jsonRecordingObj.getString("recordingType");
                    recordingList.add(rd);
                }

            } else {
                recordingList = Collections.emptyList();
            }
        } catch (JSONException e) {
            recordingList = Collections.emptyList();
            e.getMessage();
        }
        return recordingList;
    }

    /**
     * ParseReminders
     *
     * @param reminderInfo JSON Object
     * @return list
     */
    public static List<ProgramInfo> parseReminders(JSONObject reminderInfo) {
        // Null input or any JSON error gives an empty immutable list. Each reminder is resolved to
        // a program the main manager already knows, and reminders it doesn't know are left out.
        List<ProgramInfo> reminderList = null;
        try {
            if ((reminderInfo != null)) {
                JSONArray jsonInfo = reminderInfo.getJSONArray("reminders");
                reminderList = new ArrayList<ProgramInfo>();
                for (int i = 0; i < jsonInfo.length(); i++) {
                    JSONObject jsonObject = jsonInfo.getJSONObject(i);
                    ProgramInfo programInfo = new ProgramInfo();
                    ProgramInfo remProgInfo = new ProgramInfo();
                    // These reads also check that every listed field exists with the right type.
                    // One bad reminder fails the whole list.
                    new StringBuilder("reminderId          : ")
                            .append(jsonObject.getInt("reminderId"));
                    new StringBuilder("programId           : ")
                            .append(jsonObject.getInt("programId"));
                    new StringBuilder("clientChannelId     : ")
                            .append(jsonObject.getString("clientChannelId"));
                    new StringBuilder("startTime           : ")
                            .append(jsonObject.getString("startTime"));
                    new StringBuilder("endTime             : ")
                            .append(jsonObject.getString("endTime"));
                    new StringBuilder("programTitle        : ")
                            .append(jsonObject.getString("programTitle"));
                    new StringBuilder("isMovie             : ")
                            .append(jsonObject.getBoolean("isMovie"));
                    new StringBuilder("TvTvId              : ")
                            .append(jsonObject.getInt("TvTvId"));

                    remProgInfo.startTime = AppUtils.parseDate(jsonObject.getString("startTime"),
                            "yyyy-MM-dd'T'HH:mm") / 1000;
                    remProgInfo.endTime = AppUtils.parseDate(jsonObject.getString("endTime"),
                            "yyyy-MM-dd'T'HH:mm") / 1000;
                    remProgInfo.title = jsonObject.getString("programTitle");
                    int TuId = remProgInfo.programId = jsonObject.getInt("TvTvId");
                    // The TvTvId value, not programId, is used for the lookup.
                    programInfo = AppEngine.getInstance().mainManager
                            .getProgramById(TuId);
                    if (programInfo != null) {
                        reminderList.add(programInfo);
                    }
                }

            } else {
                reminderList = Collections.emptyList();
            }
        } catch (JSONException e) {
            reminderList = Collections.emptyList();
            e.getMessage();
        }
        return reminderList;
    }

    /**
     * RecordingepgData
     *
     * @param recordingepginfo JSON Object
     * @return list
     */
    public static List<Recording> parseRecordingEpg(JSONObject recordingepginfo) {
        // Unlike parseRecordings, a JSON error here gives null, not an empty list. Each entry
        // needs a Program object; the rest is optional, with 0 or "" as the default.
        List<Recording> recordingList = null;
        try {
            JSONArray jsonInfo = recordingepginfo.getJSONArray("RecordingEPGData");
            recordingList = new ArrayList<Recording>();
            for (int i = 0; i < jsonInfo.length(); i++) {
                JSONObject jsonObject = jsonInfo.getJSONObject(i);
                Recording rd = new Recording();
                JSONObject jsonObjectProgram = jsonObject.getJSONObject("Program");
                rd.channelName = jsonObject.optString("ChannelName");
                rd.title = jsonObjectProgram.optString("title");
                rd.programId = jsonObjectProgram.optInt("id");
                rd.recordingId = jsonObject.optString("recordingId");
                rd.startTime = jsonObjectProgram.optLong("utcStartTime");
                rd.endTime = jsonObjectProgram.optLong("utcEndTime");
                recordingList.add(rd);
            }
        } catch (JSONException e) {
            recordingList = null;
            e.getMessage();
        }
        return recordingList;
    }

    /**
     * parseNowOnTvRecommendations
     *
     * @param jsonProgList Data in JSON format
     * @return List<Broadcast>
     */
    public static List<Broadcast> parseNowOnTvRecommendations(JSONObject jsonProgList) {
        // A header with resultdesc and records is required. A missing header or a missing
        // contenttype falls to the outer catch, which gives an empty immutable list and drops
        // anything already parsed. A result other than OK, or zero records, also gives an empty
        // list.
        List<Broadcast> jsonProgArray;
        try {
            jsonProgArray = null;
            JSONObject header = jsonProgList.getJSONObject("header");
            String resultdesc = header.getString("resultdesc");
            int records = header.getInt("records");
            if (resultdesc.equalsIgnoreCase("OK")) {
                if (records > 0) {
                    jsonProgArray = new ArrayList<Broadcast>();
                    JSONArray jsonProgs = jsonProgList.getJSONArray("progs");
                    for (int i = 0; i < jsonProgs.length(); i++) {
                        JSONObject jsonProgs2 = jsonProgs.getJSONObject(i);
                        // Groups with contenttype "L" give full broadcasts, "NL" groups give only
                        // clid and supplier element id, and any other type is ignored.
                        if (jsonProgs2.getString("contenttype").equals("L")) {
                            try {
                                JSONArray jsonProg = jsonProgs2.getJSONArray("prog");
                                for (int j = 0; j < jsonProg.length(); j++) {
                                    JSONObject jsonObj = jsonProg.getJSONObject(j);
                                    Broadcast broadcast = new Broadcast();
                                    broadcast.clid = jsonObj.getInt("clid");
                                    // start and end are kept both as raw strings and as values
                                    // from AppUtils.parseDate with a pattern of minute precision.
                                    broadcast.startMs = AppUtils.parseDate(jsonObj.getString("start"),
                                            "yyyy-MM-dd'T'HH:mm");
                                    broadcast.startTime = jsonObj.getString("start");
                                    broadcast.endMs = AppUtils.parseDate(jsonObj.getString("end"),
                                            "yyyy-MM-dd'T'HH:mm");
                                    broadcast.endTime = jsonObj.getString("end");
                                    JSONObject jsonTitle = jsonObj.getJSONObject("title");
                                    broadcast.titleType = jsonTitle.getString("type");
                                    broadcast.titleLang = jsonTitle.getString("lang");
                                    broadcast.title = jsonTitle.getString("value");
                                    JSONObject jsonChannel = jsonObj.getJSONObject("channel");
                                    // The channel id fills both scid and channelId.
                                    broadcast.scid = broadcast.channelId = jsonChannel.getString("id");
                                    jsonProgArray.add(broadcast);
                                }
                            } catch (JSONException e) {
                                new StringBuilder("parseNowOnTvRecommendation(L)==> "
                                        + "Invalid data entry for Cutv : ")
                                        .append(e.toString());
                            }
                        } else if (jsonProgs2.getString("contenttype").equals("NL")) {
                            try {
                                JSONArray jsonProg = jsonProgs2.getJSONArray("prog");
                                for (int j = 0; j < jsonProg.length(); j++) {
                                    JSONObject jsonObj = jsonProg.getJSONObject(j);
                                    Broadcast broadcast = new Broadcast();
                                    broadcast.clid = jsonObj.getInt("clid");
                                    JSONObject jsonSupplier = jsonObj.getJSONObject(
                                            "supplier");
                                    broadcast.supplierElementId = jsonSupplier.getString("supplierelementid");
                                    jsonProgArray.add(broadcast);
                                }
                            } catch (JSONException e) {
                                new StringBuilder("parseNowOnTvRecommendation(NL)==>"
                                        + "Invalid data entry for Cutv: ")
                                        .append(e.getMessage());
                            }
                        }
                    }
                } else {
                    jsonProgArray = Collections.emptyList();
                }
            } else {
                jsonProgArray = Collections.emptyList();
            }
        } catch (JSONException e) {
            jsonProgArray = Collections.emptyList();
            new StringBuilder("JSONException :").append(e.getMessage());
        }
        return jsonProgArray;
    }

    /**
     * parseCutvBroadcasters
     *
     * @param jsonChannelList Data in JSON format
     * @return List<Channel>
     */
    public static List<Channel> parseCutvBroadcasters(JSONObject jsonChannelList) {
        // Unlike the other catalog parsers, this returns null when the header is missing, when
        // resultdesc is not OK, or when no_results is 0 or less. Otherwise it returns a list. A
        // broken entry is skipped, but a missing BC array also leaves null.
        List<Channel> jsonChannelArray = null;
        try {
            JSONObject header = jsonChannelList.getJSONObject("header");
            String resultdesc = header.getString("resultdesc");
            int noResults = header.getInt("no_results");
            if (resultdesc.equalsIgnoreCase("OK")) {
                if (noResults > 0) {
                    jsonChannelArray = new ArrayList<Channel>();
                    JSONArray jsonProgArray = jsonChannelList.getJSONArray("BC");
                    for (int i = 0; i < jsonProgArray.length(); i++) {
                        // getJSONObject sits outside the per-entry try, so an element that is not
                        // an object falls to the outer catch and leaves the partially filled list
                        // in place.
                        JSONObject jsonProg = jsonProgArray.getJSONObject(i);
                        try {
                            Channel channel = new Channel();
                            // broadcasterId, broadcasterName and logo are all required. Entries
                            // lacking any of them are skipped and the rest kept.
                            channel.id = jsonProg.getString("broadcasterId");
                            channel.name = jsonProg.getString("broadcasterName");
                            channel.logo = jsonProg.getString("logo");
                            jsonChannelArray.add(channel);
                        } catch (JSONException e) {
                            new StringBuilder(
                                    "parseCutvBroadCasters()==> Invalid data entry for Cutv: ")
                                    .append(e.toString());
                        }
                    }
                }
            }
        } catch (JSONException e) {
            new StringBuilder("JSONException:").append(e.getMessage());
        }
        return jsonChannelArray;
    }

    /**
     * parseVodSuppliers
     *
     * @param jsonProgList Data in JSON format
     * @return List<Supplier>
     */
    public static List<Supplier> parseVodSuppliers(JSONObject jsonProgList) {
        // Every failure path gives an empty immutable list; only a successful parse gives a
        // mutable one. Entries without name or supplierid are skipped individually.
        List<Supplier> supplierArray;
        try {
            JSONObject header = jsonProgList.getJSONObject("header");
            String resultdesc = header.getString("resultdesc");
            int records = header.getInt("records");
            if (resultdesc.equalsIgnoreCase("OK")) {
                if (records > 0) {
                    supplierArray = new ArrayList<Supplier>();
                    JSONArray jsonProgArray = jsonProgList.getJSONArray("suppliers");
                    for (int i = 0; i < jsonProgArray.length(); i++) {
                        JSONObject jsonProg = jsonProgArray.getJSONObject(i);
                        try {
                            Supplier item = new Supplier();
                            item.name = jsonProg.getString("name");
                            item.supplierId = jsonProg.getString("supplierid");
                            supplierArray.add(item);
                        } catch (JSONException e) {
                            new StringBuilder("Invalid data entry for vod stores: ")
                                    .append(e.toString());
                        }
                    }
                } else {
                    supplierArray = Collections.emptyList();
                }
            } else {
                supplierArray = Collections.emptyList();
            }
        } catch (JSONException e) {
            supplierArray = Collections.emptyList();
            new StringBuilder("JSONException:").append(e.getMessage());
        }
        return supplierArray;
    }

    /**
     * ParseVodGenres
     *
     * @param genres Data in JSON format
     * @return genre names mapped to genre ids
     */
    public static Map<String, String> parseVodGenres(JSONObject genres) {
        // Maps genre name to genre id. A repeated name keeps the id of its last occurrence.
        // Failure paths give an immutable empty map that callers can't add to, while success gives
        // a mutable HashMap.
        Map<String, String> genresMap;

        try {
            JSONObject header = genres.getJSONObject("header");
            String resultdesc = header.getString("resultdesc");
            int records = header.getInt("records");
            genresMap = new HashMap<String, String>();
            if (resultdesc.equalsIgnoreCase("OK")) {
                if (records > 0) {

                    JSONArray jsonArray = genres.getJSONArray("genres");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        try {
                            genresMap.put(jsonObject.getString("name"),
                                    jsonObject.getString("id"));
                        } catch (JSONException e) {
                            new StringBuilder("Invalid data entry for vod stores: ")
                                    .append(e.toString());
                        }
                    }
                } else {
                    genresMap = Collections.emptyMap();
                }
            } else {
                genresMap = Collections.emptyMap();
            }
        } catch (JSONException e) {
            genresMap = Collections.emptyMap();
            new StringBuilder("JSONException:").append(e.getMessage());
        }
        return genresMap;
    }

    /**
     * Checks whether a response reports an OK result
     *
     * @param data Response
     * @return result
     */
    public static boolean isResultOk(JSONObject data) {
        // Both fields are read from the object itself, not from a nested header. A missing command
        // therefore gives false even when resultdesc is "OK", in any letter case.
        try {
            String resultdesc = data.getString("resultdesc");
            data.getString("command");
            if (resultdesc.equalsIgnoreCase("OK")) {
                return true;
            }
        } catch (JSONException e) {
            new StringBuilder("JSONException:").append(e.getMessage());
        }
        return false;
    }

    /**
     * Parse and store terms of use status locally returned from server
     *
     * @param responseObj JSON response data
     */
    public static void parseTouStatus(JSONObject responseObj) {

        // All three flags must be present before any is stored, because every read happens before
        // the first write. A missing one leaves all preferences unchanged.
        if (responseObj != null) {

            try {
                boolean cta = false, pta = false, alta = false;

                pta = responseObj.getBoolean("pTA");
                cta = responseObj.getBoolean("cTA");
                alta = responseObj.getBoolean("alTA");

                Preferences.putBoolean(SettingKey.BOOL_PERSONAL_RECOMMENDATION, pta);
                Preferences.putBoolean(SettingKey.BOOL_TOU_ACCEPTED, cta);
                Preferences.putBoolean(SettingKey.BOOL_PARENTAL_CONTROL_LOCK, alta);

                new StringBuilder("parseAndStoreTouStatus() called,touAccepted:")
                        .append(cta).append(",personalRecommendation:").append(pta);
            } catch (JSONException e) {
                new StringBuilder("JSONException:").append(e.getMessage());
            }
        }
        // The event is posted in every case, including null input and parse failures, so listeners
        // cannot assume the stored values changed.
        EventBus.post(EventType.TOU_STATUS_UPDATED);
    }

    /**
     * parseRecordingStatus
     *
     * @param responseObj RecordingStatus
     * @return recordingInfo
     */
    public static Recording parseRecordingStatus(JSONObject responseObj) {
        // An absent status reads as 0 and is treated like status 0. Statuses 0 and 3 fill the id,
        // start time and channel name, which default to "" or 0. Status 1 gives a recording whose
        // id is "-1". Any other status, or null input, gives null.
        Recording recordingInfo = null;
        if (responseObj != null) {
            int status = responseObj.optInt("status");
            if (status == 0 || status == 3) {
                recordingInfo = new Recording();
                recordingInfo.recordingId = responseObj.optString("recordingId");
                recordingInfo.actualStartTime = responseObj.optLong("startTime");
                recordingInfo.channelName = responseObj.optString("channelName");
            } else if (status == 1) {
                recordingInfo = new Recording();
                recordingInfo.recordingId = "-1";
            }
        }
        return recordingInfo;
    }

    /**
     * parseChannelLogo
     *
     * @param responseObj responseObj
     * @return channelLogoUrl
     */
    public static String getChannelLogoUrl(JSONObject responseObj) {
        // Never returns null: null input or a missing key gives an empty string.
        String channelLogoUrl = "";
        if (responseObj != null) {
            channelLogoUrl = responseObj.optString("channellogourl");
        }
        return channelLogoUrl;
    }

    /**
     * handleRetryOnGracenoteServer
     *
     * @param resultObject resultObject
     * @return errorFound result
     */
    public static boolean handleErrorCode(JSONObject resultObject) {
        // Returns false when the header reports OK or can't be read. Otherwise it returns true,
        // with or without a known code. errorCode is still 0 when either early return runs, so
        // both return false.
        int errorCode = 0;
        try {
            JSONObject header = resultObject.getJSONObject("header");
            String resultDesc = header.getString("resultdesc");
            if (resultDesc.equalsIgnoreCase("OK")) {
                return errorCode != 0;
            }

            // A missing code stays 0 and matches no case, so the method returns true without
            // posting an event.
            if (header.has("code")) {
                errorCode = header.getInt("code");
            }
        } catch (JSONException e) {
            new StringBuilder("isErrorFound () called,Error parsing JSON: ")
                    .append(e.getMessage());
            return errorCode != 0;
        }

        // For example, a header with resultdesc "ERR" and code 1112 posts
        // INVALID_CHANNEL_SET_MESSAGE_ID and returns true. Codes 1006 and 1007 post the
        // expired-token event. Codes 1001 to 1003 and 1005 only build a message.
        switch (errorCode) {
            case 1001:
            case 1002:
            case 1003:
            case 1005:
                new StringBuilder("handleRetryOnGracenoteServer(), errorCode:").append(errorCode)
                        .append(". This PR should be assigned to Netv Tv server");
                break;

            case 1006:
            case 1007:
                EventBus.post(EventType.EXPIRED_GRACENOTE_TOKEN_MESSAGE_ID);
                break;

            case 1112:
                EventBus.post(EventType.INVALID_CHANNEL_SET_MESSAGE_ID);
                break;

            default:
                break;
        }

        return true;
    }
}
