/*
 * Serves HTTP clients one at a time on a background thread from a StreamProxy's shared buffer.
 * run() takes the proxy's server socket under the proxy lock, accepts a connection and hands it to
 * streamToClientSocket. That method reads the header with readHttpHeader, checks the method, the
 * session number in the path and any Range or User-Agent line, then answers with an MPEG-TS
 * response header. A valid GET then copies data from server.buffer into the socket while
 * server.paused is set, and a HEAD gets only the header. A session that returns 0 makes run() ask
 * the proxy to reconnect, and the loop repeats until stopRequested is set or the proxy's socket is
 * gone.
 */
package com.ixdario.philipstvapp.streaming;

import com.ixdario.philipstvapp.DeviceUtils;
import com.ixdario.philipstvapp.utils.AuthConfig;
import com.ixdario.philipstvapp.utils.Preferences;
import com.ixdario.philipstvapp.utils.SettingKey;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.channels.AsynchronousCloseException;
import java.nio.channels.ClosedChannelException;
import java.nio.channels.NonWritableChannelException;
import java.util.Calendar;
import java.util.Locale;

final class ClientHandler extends Thread {
    /**
     * Checked both by the accept loop in run() and by the send loop in streamToClientSocket, so
     * setting it ends the current transfer after its current chunk and prevents further accepts.
     */
    boolean stopRequested;
    /**
     * Shared proxy whose lock guards serverSocket and sessionId; its buffer, paused flag and port
     * are read and written here without that lock.
     */
    final StreamProxy server;

    public ClientHandler(StreamProxy streamProxy, String s) {
        super();
        stopRequested = false;
        server = streamProxy;
        setName(s);
    }

    // Reads until the blank line that ends the HTTP header; returns the header length,
    // -1 if the buffer filled up first, or 0 on end of stream or error.
    private static int readHttpHeader(InputStream inputstream, byte[] buffer)
    {
        try
        {
            // The first read fills from offset 0; later reads append at totalRead, so the header
            // always stays contiguous in the buffer.
            int bytesRead = inputstream.read(buffer, 0, buffer.length);
            int scanIndex = 0;
            int headerEnd = 0;
            // scanIndex is kept across reads and stops three bytes short of totalRead, so a
            // terminator split between two reads is still found without rescanning. For example,
            // after a 10-byte read the scan stops at index 7 and resumes there after the next
            // read.
            int totalRead = 0;
            while (bytesRead > 0)
            {
                totalRead += bytesRead;
                // look for CR LF CR LF
                for (; scanIndex + 3 < totalRead; scanIndex++)
                {
                    if (buffer[scanIndex] == 13 && buffer[scanIndex + 1] == 10
                            && buffer[scanIndex + 2] == 13 && buffer[scanIndex + 3] == 10)
                    {
                        headerEnd = scanIndex + 4;
                        break;
                    }
                }
                // The returned length includes the four terminator bytes, and any body bytes read
                // past it are ignored by the caller.
                if (headerEnd > 0)
                    return headerEnd;
                // A full buffer without a terminator gives -1, which the caller treats like no
                // request because it only parses when the result is above 0.
                if (totalRead >= buffer.length)
                    return -1;
                bytesRead = inputstream.read(buffer, totalRead, buffer.length - totalRead);
            }
            // Reached when read reports end of stream, with headerEnd still 0.
            return headerEnd;
        }
        catch(IOException ioexception)
        {
            new StringBuilder("readHTTPHeader:IOException:").append(ioexception.getMessage());
            return 0;
        }
    }

    private int streamToClientSocket(Socket socket) {

        // Every flag starts false, so any parse failure below leaves the request rejected.
        boolean blnRange = false, blnHead = false, blnValidReq = false;
        // Without a Range header, totalLength stays at the nominal stream length, which later
        // selects the bulk send path.
        long rangeHeadStart = 0, rangeHeadEnd = 0, totalLength = 0x100000000L - 136;

        // blnSMI decides, together with the port, whether a fixed Content-Length is sent without a
        // range; it can also be set by the User-Agent check below.
        boolean blnSMI = server.port == 1;

        new StringBuilder("streamToClient() clientSocket:").append(socket);


        try {

            // socket is actually HTTP socket. First, parse HTTP request
            InputStream is = socket.getInputStream();
            if (is != null) {
                byte[] bytArBuf = DeviceUtils.getInstance().obtainBuffer(8192);

                int iOffset = readHttpHeader(is, bytArBuf);

                if (iOffset > 0) {
                    String strRequest = new String(bytArBuf, 0, iOffset, AuthConfig.UTF_8);

                    String[] strLines = strRequest.split("\r\n");

                    String strReq = strLines[0];

                    if (strReq.startsWith("HEAD")) {
                        blnHead = true;
                        blnValidReq = true;
                    } else if (strReq.startsWith("GET")) {
                        blnHead = false;
                        blnValidReq = true;
                    } else {
                        blnValidReq = false;
                    }

                    if (blnValidReq) {
                        // The path must look like /<session>/..., e.g. "GET /5/stream HTTP/1.1"
                        // gives slashes at 4 and 6 and the index "5". A missing second slash makes
                        // indexOf return -1, which fails the check.
                        int iIndex1 = strReq.indexOf('/', 3);
                        int iIndex2 = strReq.indexOf('/', iIndex1 + 1);

                        if (iIndex1 <= 0 || iIndex2 <= iIndex1) {
                            blnValidReq = false;
                        } else {
                            String strIndex = strReq.substring(iIndex1 + 1, iIndex2);

                            // sessionId is compared under the proxy lock so the check matches the
                            // session that is current at that moment. A non-numeric index throws
                            // NumberFormatException, which is caught below and rejects the
                            // request.
                            synchronized (server) {
                                new StringBuilder("index:").append(strIndex).append(", mRequestCount:").append(server.sessionId);

                                blnValidReq = false;

                                if (server.sessionId == Integer.parseInt(strIndex)) {
                                    blnValidReq = true;
                                }
                            }

                        }
                    }

                    int iDataIndex = 0;
                    // Every line, including the request line, is scanned, and Range is parsed even
                    // when the request is already invalid.
                    while (iDataIndex < strLines.length) {
                        String strStart;
                        if (strLines[iDataIndex].startsWith("Range: ")) {
                            new StringBuilder("Got Range header:").append(strLines[iDataIndex]);

                            blnRange = true;

                            // Logic for finding rangeHeadStart and rangeHeadEnd

                            // `13` is the length of the "Range: bytes=" prefix

                            strStart = strLines[iDataIndex].substring(13);

                            String strBlank = "-";

                            // For "bytes=100-199" this gives start 100, end 199 and totalLength
                            // 100. For "bytes=100-" split drops the trailing empty part, so the
                            // end stays 0 and is raised to the last byte below. A form like "-500"
                            // makes parseLong("") throw, so the request is rejected.
                            String[] strAr = strStart.split(strBlank);

                            if (strAr.length > 0) {
                                rangeHeadStart = Long.parseLong(strAr[0].trim());

                                // rangeHeadStart cannot be less than 0
                                if (rangeHeadStart < 0) {
                                    rangeHeadStart = 0;
                                }

                                if (strAr.length > 1) {
                                    rangeHeadEnd = Long.parseLong(strAr[1].trim());

                                }
                            }

                            // an end before the start or past the nominal length becomes the last byte
                            if ((rangeHeadEnd < rangeHeadStart) || (rangeHeadEnd >= (0x100000000L - 136))) {
                                rangeHeadEnd = (0x100000000L - 136) - 1;
                            }

                            new StringBuilder("Range Start:").append(rangeHeadStart).append(" End :").append(rangeHeadEnd);

                            totalLength = rangeHeadEnd - rangeHeadStart + 1;

                        } else if (strLines[iDataIndex].startsWith("User-Agent: ")) {
                            // The header line is lowercased with a fixed locale so the match does
                            // not depend on the device language.
                            if (strLines[iDataIndex].toLowerCase(Locale.ENGLISH).contains("nexplayer")) {
                                blnSMI = true;
                            } else if (strLines[iDataIndex].toLowerCase(Locale.ENGLISH).contains("lg player")) {
                                blnSMI = true;
                            }
                        }

                        iDataIndex++;
                    }

                }
            }

        } catch (IOException e) {
            new StringBuilder("streamToClient.getInputStream:").append(e.getMessage());
            blnValidReq = false;
        } catch (NumberFormatException e) {
            new StringBuilder("streamToClient.parseRequest:NumberFormatException:").append(e.getMessage());
            blnValidReq = false;
        } catch (IndexOutOfBoundsException e) {
            new StringBuilder("streamToClient.parseRequest:IndexOutOfBoundsException:").append(e.getMessage());
            blnValidReq = false;
        }

        try {
            // Input is half-closed once the header is parsed, since nothing more is read from the
            // client.
            socket.shutdownInput();
        } catch (IOException e) {
            new StringBuilder("streamToClient.shutdownInput:").append(e.getMessage());
        }

        String strHeader;

        // This setting only changes the response status and headers; rangeHeadStart and
        // totalLength from the request still steer the start offset and the send path.
        if (Preferences.getBoolean(SettingKey.BOOL_DONOT_HONOUR_RANGE_HEADER)) {
            blnRange = false;
        }

        if (blnRange) {
            strHeader = "HTTP/1.1 206 Partial Content\r\n";
        } else {
            strHeader = "HTTP/1.1 200 OK\r\n";
        }

        strHeader += "Content-Type: video/mpeg2ts\r\n" +
                "transferMode.dlna.org: Streaming\r\n" +
                "X-User-Agent: redsonic\r\n" +
                "Accept-Ranges: none\r\n";

        // A range response reports the clamped range and its length against the nominal total.
        if (blnRange) {

            strHeader += "Content-Range: bytes " + rangeHeadStart + "-" + rangeHeadEnd +
                        "/" + (0x100000000L - 136) + "\r\n";
            strHeader += "Content-Length: " + totalLength + "\r\n";
        } else if (blnSMI && server.port != 2) {
            strHeader += "Content-Length: " + (0x100000000L - 136) + "\r\n";
        }

        strHeader += "Connection: close\r\n\r\n";

        Socket clientSocket = socket;
        OutputStream clientSocketOS = null;

        int failed = -1;
        int retval;

        // A HEAD only gets the header and always returns failed, so run() does not reconnect after
        // it.
        if (blnHead && blnValidReq) {
            try {
                clientSocketOS = clientSocket.getOutputStream();

                // Send the HTTP Response.
                clientSocketOS.write(strHeader.getBytes(AuthConfig.UTF_8));
            } catch (IOException e) {
                new StringBuilder("IOException HEAD req:").append(e.getMessage());
                retval = failed;

            } finally {
                if (clientSocketOS != null) {
                    try {
                        clientSocketOS.close();
                    } catch (IOException e) {
                        new StringBuilder("streamToClient-Head-Close:IOException:").append(e.getMessage());
                    }
                }
            }
            return failed;
        }


        if (blnValidReq) {

            try {
                clientSocketOS = clientSocket.getOutputStream();

                // The header is written only if the buffer reports ready with 0; any other result
                // skips streaming but still returns 0 below.
                if (server.buffer.waitUntilReady() == 0) {

                    clientSocketOS.write(strHeader.getBytes(AuthConfig.UTF_8));

                    // paused stays true for the whole send loop and is cleared both after the loop
                    // and in the finally block, so an exception cannot leave it set.
                    server.paused = true;
                    // offset into the current 188-byte transport stream packet
                    int iInitialOffset = (int) (rangeHeadStart % 188);
                    if (Preferences.getBoolean(SettingKey.BOOL_DISABLE_BYTE_ALIGN_OFFSET)) {
                        iInitialOffset = 0;
                    }
                    new StringBuilder("Sending Data to Media player rangeHeadStart:").append(rangeHeadStart).append(",initalOffset").append(iInitialOffset);

                    long startTime;

                    while (!stopRequested && !socket.isClosed()) {

                        startTime = Calendar.getInstance().getTimeInMillis();

                        int bytesSent;

                        // ranges larger than 512 KB use the bulk send
                        if (totalLength > (1024 * 512)) {
                            bytesSent = server.buffer.readToOutputStream(clientSocketOS, iInitialOffset);
                        } else {
                            bytesSent = server.buffer.seekToOutputStream(clientSocketOS, iInitialOffset);

                        }

                        // -100 is the one negative result that also makes the proxy publish a
                        // state change before the loop ends.
                        if (bytesSent == -100) {
                            server.notifyStateChanged();
                            break;
                        } else if (bytesSent < 0) {
                            break;
                        } else if (bytesSent > 0) {
                            long et = Calendar.getInstance().getTimeInMillis() - startTime;
                            new StringBuilder("bytes sent to media player:").append(bytesSent).append(" in time=").append(et);
                            // Only the first chunk uses the range alignment offset; every later
                            // chunk starts at 0.
                            iInitialOffset = 0;
                        } else {
                            // A zero-byte send is treated as the end of data and stops the loop.
                            break;
                        }

                    }

                    server.paused = false;
                    new StringBuilder("End of loop:").append(server.getState()).append(":").append(socket.isClosed());
                }

                // 0 means the session ended without an exception, which makes run() call
                // server.reconnect().
                retval = 0;

            } catch (AsynchronousCloseException exception)

            {
                new StringBuilder("streamToClient:AsynchronousCloseException:").append(exception.getMessage());
                retval = -1;

            } catch (ClosedChannelException exception) {

                new StringBuilder("streamToClient:ClosedChannelException:").append(exception.getMessage());
                retval = -1;

            } catch (IndexOutOfBoundsException exception)

            {
                new StringBuilder("streamToClient:IndexOutOfBoundsException:").append(exception.getMessage());
                retval = -1;

            } catch (NonWritableChannelException exception)

            {
                new StringBuilder("streamToClient:NonWritableChannelException:").append(exception.getMessage());
                retval = -1;

            } catch (IOException ioexception)

            {
                new StringBuilder("streamToClient:IOException:").append(ioexception.getMessage());
                retval = -1;

            } finally {
                new StringBuilder("Total bytes sent to media player=").append(server.buffer.getTotalBytes());
                server.paused = false;

                try {
                    if (clientSocketOS != null) {
                        clientSocketOS.close();
                    }

                } catch (IOException e) {
                    new StringBuilder("streamToClient-Close:IOException:").append(e.getMessage());
                }
            }

        } else {

            try {
                // Closing a socket's output stream closes the socket, so a rejected client is
                // disconnected without any response.
                clientSocket.getOutputStream().close();
            } catch (IOException e2) {
                new StringBuilder("streamToClient-Reject:IOException:").append(e2.getMessage());
            }
            retval = failed;
        }

        return retval;
    }

    @Override
    public final void run() {


        // Moves the proxy from STARTING to READY once, before the first accept.
        server.changeState(PlaybackState.STARTING, PlaybackState.READY);

        while (!stopRequested) {

            Socket clientSocket = null;
            int streamToClient = -1;

            try {

                // Looping is off while no client is connected and turned on once accept returns.
                server.buffer.setLooping(false);

                ServerSocket serverSocket;
                synchronized (server) {

                    // A null server socket means the proxy has been shut down, so the thread exits
                    // without waiting for stopRequested.
                    if (server.serverSocket == null) {
                        return;
                    }
                    serverSocket = server.serverSocket;

                }
                // accept blocks outside the proxy lock so other threads can still use the proxy
                // while this one waits.
                clientSocket = serverSocket.accept();

                server.buffer.setLooping(true);

                // Nagle's algorithm is turned off so small stream writes are sent without delay.
                clientSocket.setTcpNoDelay(true);


                streamToClient = streamToClientSocket(clientSocket);

            } catch (SocketTimeoutException e) {
                // A timeout or connection error leaves streamToClient at -1, so the loop just
                // accepts again without reconnecting.
                new StringBuilder("SocketTimeoutException:").append(e.getMessage());

            } catch (IOException e) {
                new StringBuilder("Error connecting to client:").append(e.getMessage());

            } finally {
                // Every accepted socket is closed here after its session, whatever the outcome.
                if (clientSocket != null) {
                    try {
                        clientSocket.close();
                    } catch (IOException e) {
                        new StringBuilder("closeSocket:").append(e.getMessage());
                    }
                }
            }

            // a stream session that ended normally triggers a reconnect
            if (streamToClient == 0) {
                server.reconnect();
            }

        } // end while

        return;
    }
}
