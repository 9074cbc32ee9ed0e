/*
 * Stand-in for the TV's companion launcher (part of the Philips TV stand-in, TvStandIn): the phones registered for
 * its push messages (/6/companionlauncher/registration, as request/PairingPrompt sends it), the launch requests the
 * TV pushes to them through the push service (the GoogleCloudMessaging stand-in, on this machine), and the phone's
 * answer to each (/6/companionlauncher/launch_response, as request/ResponseSender sends it).
 */
package standin.tv;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.sun.net.httpserver.HttpExchange;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class TvCompanion implements TvStandIn.Part {

    private static final Map<TvStandIn, TvCompanion> OF = new WeakHashMap<>();

    private final TvStandIn tv;
    /** Registered phones: device id to push registration token. */
    private final Map<String, String> registrations = new LinkedHashMap<>();
    /** The phones' answers: message id to response_msg. */
    private final Map<String, String> responses = new HashMap<>();
    /** Message ids are not used twice while this process runs (a phone keeps the last ones it saw). */
    private static final AtomicInteger lastMessageId = new AtomicInteger(1000);

    TvCompanion(TvStandIn tv) {
        this.tv = tv;
        synchronized (OF) {
            OF.put(tv, this);
        }
    }

    /** The companion launcher of that TV stand-in. */
    public static TvCompanion of(TvStandIn tv) {
        synchronized (OF) {
            return OF.get(tv);
        }
    }

    @Override
    public Object answer(HttpExchange ex, String path, boolean post, Object body) {
        switch (path) {
            case "/6/companionlauncher/registration":
                registrations.put(Json.str(body, "device_id"), Json.str(body, "registration_id"));
                return null;
            case "/6/companionlauncher/launch_response":
                responses.put(Json.str(body, "msg_id"), Json.str(body, "response_msg"));
                return null;
            default:
                return TvStandIn.NOT_MINE;
        }
    }

    /**
     * The TV asks each registered phone to open a web app: a push message ("data", as the TV sends it) valid for
     * a minute. Returns the message id.
     */
    public String requestLaunch(String launchUrl) {
        Map<String, String> to;
        String messageId;
        messageId = String.valueOf(lastMessageId.incrementAndGet());
        synchronized (tv) {
            to = new HashMap<>(registrations);
        }
        for (Map.Entry<String, String> phone : to.entrySet()) {
            Map<String, Object> message = Json.obj("mid", messageId, "devid", phone.getKey(), "mtype", "launch",
                    "exptime", String.valueOf(System.currentTimeMillis() / 1000 + 60),
                    "ip", tv.getAddress().getHostAddress(), "port", String.valueOf(tv.getPort()),
                    "launch", List.of(Json.obj("appType", "html", "launchUrl", launchUrl)));
            GoogleCloudMessaging.send(phone.getValue(), Map.of("data", Json.write(message)));
        }
        return messageId;
    }

    /** The phones registered: device id to push token. */
    public Map<String, String> getRegistrations() {
        synchronized (tv) {
            return new HashMap<>(registrations);
        }
    }

    /** The phone's answer to a launch request (op_not_guaranteed, op_denied, ...), null while none came. */
    public String getResponse(String messageId) {
        synchronized (tv) {
            return responses.get(messageId);
        }
    }
}
