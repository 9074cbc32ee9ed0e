/*
 * Stand-in for the remote-control side of a Philips TV (a device, not rebuilt), a part of TvStandIn: the pointer
 * that /input/pointer moves and clicks, the text field the TV asks the app to fill (notifychange
 * "input/textentry", /input/textentry, /input/onscreenkeyboard/visible) and Wake-on-LAN: a magic packet for the
 * MAC the TV reports in "network/devices", sent to UDP port 9 of the TV's address, powers on a TV in standby.
 */
package standin.tv;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class TvRemote implements TvStandIn.Part {
    /** The UDP port Wake-on-LAN packets are sent to. */
    public static final int WAKE_PORT = 9;
    static final int SCREEN_WIDTH = 1920;
    static final int SCREEN_HEIGHT = 1080;

    private final TvStandIn tv;
    private final byte[] mac;
    private DatagramSocket wakeSocket;

    // state, guarded by the TV's lock
    private int pointerX = SCREEN_WIDTH / 2;
    private int pointerY = SCREEN_HEIGHT / 2;
    private boolean leftDown;
    private int clicks;
    private boolean textRequested;
    private String initialString = "";
    private String text = "";
    private int wakeUps;

    TvRemote(TvStandIn tv) {
        this.tv = tv;
        this.mac = macOf(tv);
        try {
            wakeSocket = new DatagramSocket(new InetSocketAddress(tv.getAddress(), WAKE_PORT));
            Thread listener = new Thread(this::listen, "TV wake-on-LAN");
            listener.setDaemon(true);
            listener.start();
        } catch (SocketException e) {
            System.out.println("TV stand-in: no wake-on-LAN on UDP port " + WAKE_PORT + ": " + e.getMessage());
        }
    }

    /** The interface's MAC; a loopback address has none, so one is made from the address (locally administered). */
    private static byte[] macOf(TvStandIn tv) {
        try {
            NetworkInterface ni = NetworkInterface.getByInetAddress(tv.getAddress());
            byte[] hw = ni != null ? ni.getHardwareAddress() : null;
            if (hw != null && hw.length == 6) {
                return hw;
            }
        } catch (SocketException e) {
            System.out.println("no MAC: " + e.getMessage());
        }
        byte[] ip = tv.getAddress().getAddress();
        return new byte[] {0x02, 0x00, ip[0], ip[1], ip[2], ip[3]};
    }

    private void listen() {
        byte[] buffer = new byte[1024];
        while (true) {
            DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
            try {
                wakeSocket.receive(packet);
            } catch (IOException closed) {
                return;
            }
            if (isMagicPacket(Arrays.copyOf(packet.getData(), packet.getLength()))) {
                synchronized (tv) {
                    wakeUps++;
                    tv.wake();
                }
            }
        }
    }

    /** Six 0xFF bytes, then this TV's MAC sixteen times. */
    private boolean isMagicPacket(byte[] data) {
        if (data.length < 6 + 16 * 6) {
            return false;
        }
        for (int i = 0; i < 6; i++) {
            if (data[i] != (byte) 0xff) {
                return false;
            }
        }
        for (int i = 6; i < 6 + 16 * 6; i += 6) {
            if (!Arrays.equals(mac, Arrays.copyOfRange(data, i, i + 6))) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void stop() {
        if (wakeSocket != null) {
            wakeSocket.close();
        }
    }

    @Override
    public Object answer(HttpExchange ex, String path, boolean post, Object body) {
        switch (path) {
            case "/6/input/pointer":
                Object move = Json.get(body, "move");
                if (move != null) {
                    pointerX = Math.max(0, Math.min(SCREEN_WIDTH - 1, pointerX + number(move, "x")));
                    pointerY = Math.max(0, Math.min(SCREEN_HEIGHT - 1, pointerY + number(move, "y")));
                }
                String left = Json.str(body, "buttons", "left");
                if ("down".equals(left)) {
                    leftDown = true;
                } else if ("up".equals(left) && leftDown) {
                    leftDown = false;
                    clicks++;
                }
                tv.changed();
                return null;
            case "/6/input/textentry":
                if (post) {
                    text = Json.str(body, "currentstring");
                    if (Json.get(body, "action_id") != null) {
                        textRequested = false; // the field's action (search, go, ...) ends the entry
                    }
                    tv.changed();
                }
                return textEntry();
            case "/6/input/onscreenkeyboard/visible":
                if (post && "hide".equals(Json.str(body, "visible"))) {
                    textRequested = false;
                    tv.changed();
                }
                return Json.obj("visible", textRequested ? "show" : "hide");
            default:
                return TvStandIn.NOT_MINE;
        }
    }

    private static int number(Object json, String key) {
        String value = Json.str(json, key);
        return value != null ? (int) Double.parseDouble(value) : 0;
    }

    private Map<String, Object> textEntry() {
        return Json.obj("textentry", textRequested ? "requested" : "not requested", "initialstring", initialString);
    }

    @Override
    public void notification(Map<String, Object> state) {
        state.put("input/textentry", textEntry());
        state.put("input/pointer", Json.obj("status", "On".equals(tv.getPowerState()) ? "enabled" : "disabled"));
        for (Object device : (List<?>) state.get("network/devices")) {
            ((Map<String, Object>) device).put("mac", macText());
        }
    }

    @Override
    public String[][] watched() {
        return new String[][] {{"input/pointer", "status"}};
    }

    @Override
    public void key(String key) {
        if ("Back".equals(key) || "Exit".equals(key)) {
            textRequested = false; // the TV's keyboard closes
        }
    }

    /** The TV shows a text field and asks the app for its text (as a search box on the TV does). */
    public void requestText(String initial) {
        synchronized (tv) {
            textRequested = true;
            initialString = initial;
            text = initial;
            tv.changed();
        }
    }

    public String getText() {
        synchronized (tv) {
            return text;
        }
    }

    public boolean isTextRequested() {
        synchronized (tv) {
            return textRequested;
        }
    }

    /** The pointer's position on the 1920x1080 screen. */
    public int[] getPointer() {
        synchronized (tv) {
            return new int[] {pointerX, pointerY};
        }
    }

    /** Left clicks: a button down, then up. */
    public int getClicks() {
        synchronized (tv) {
            return clicks;
        }
    }

    /** Magic packets for this TV's MAC received. */
    public int getWakeUps() {
        synchronized (tv) {
            return wakeUps;
        }
    }

    /** The MAC the TV reports, as "aa:bb:cc:dd:ee:ff". */
    public String macText() {
        StringBuilder sb = new StringBuilder();
        for (byte b : mac) {
            sb.append(sb.length() > 0 ? ":" : "").append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }
}
