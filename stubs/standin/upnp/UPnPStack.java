/*
 * Stand-in for the native UPnP stack (libUPnPStack, not available): the bodies of com.ixdario.upnp.UPnPInit's
 * natives, reached through stubs/native/upnpstack.c. Init brings the stack up on the phone's address: one
 * HTTP server (port 0: any free port) that takes the GENA events of the devices the control point subscribed
 * to (ControlPoint) and, while the phone shares its media on the network, serves its media server
 * (MediaServer). The UPnP network is this machine: devices are searched at the phone's own address.
 */
package standin.upnp;

import com.ixdario.upnp.UPnPInit;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class UPnPStack {
    static String ip;
    static int port;
    static String appPath;
    /** The UPnPInit that brought the stack up. */
    private static UPnPInit owner;
    private static HttpServer server;
    private static ExecutorService executor;

    private UPnPStack() {
    }

    static synchronized boolean Init(UPnPInit self, String ipAddress, int wantedPort, String path) {
        if (server != null && owner == self) {
            return true;
        } else if (server != null) {
            // a stack an earlier start of the app left behind in this process ends
            server.stop(0);
            executor.shutdownNow();
        }
        owner = self;
        try {
            server = HttpServer.create(new InetSocketAddress(InetAddress.getByName(ipAddress), wantedPort), 0);
            executor = Executors.newCachedThreadPool();
            server.setExecutor(executor);
            server.createContext("/", UPnPStack::handle);
            server.start();
            ip = ipAddress;
            port = server.getAddress().getPort();
            appPath = path;
            return true;
        } catch (IOException e) {
            System.out.println("UPnP stack: cannot listen on " + ipAddress + ": " + e.getMessage());
            server = null;
            return false;
        }
    }

    static synchronized void Deinit(UPnPInit self) {
        if (server != null && owner == self) {
            server.stop(0);
            executor.shutdownNow();
            server = null;
        }
    }

    static synchronized String GetHostIPaddress(UPnPInit self) {
        return server != null ? ip : null;
    }

    static synchronized int GetHostPort(UPnPInit self) {
        return server != null ? port : 0;
    }

    static synchronized boolean isUp() {
        return server != null;
    }

    static String base() {
        return "http://" + ip + ":" + port;
    }

    private static void handle(HttpExchange ex) throws IOException {
        try {
            if (ex.getRequestURI().getPath().startsWith("/event/")) {
                ControlPoint.event(ex);
            } else {
                MediaServer.serve(ex);
            }
        } catch (RuntimeException e) {
            reply(ex, 500, "text/plain", String.valueOf(e).getBytes());
        }
    }

    static void reply(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        if (type != null) {
            ex.getResponseHeaders().set("Content-Type", type);
        }
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}
