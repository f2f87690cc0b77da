/*
 * A socket listening on a system-chosen loopback port feeds an accept thread, which starts one
 * daemon thread per connection to run serve. serve reads the request line and headers, checks the
 * method, and asks PathTranslator whether the decoded path may be served. Only then does it look
 * at the file and answer with a full or ranged body. The constructor records itself as the current
 * server; stop clears that and closes the socket, which ends the accept loop.
 */
package com.evmevia.contentviewer.communication;

import android.net.Uri;

import com.evmevia.contentviewer.utils.PathTranslator;
import com.evmevia.logger.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * Serves local content files to the players over loopback (127.0.0.1, a free port), with byte
 * ranges so that the media player can seek. The request path is the file's absolute path; only
 * the file PathTranslator last handed to a player is served, and only while it plays.
 */
public class HttpServer {

    private static final String TAG = "HttpServer: ";
    /**
     * Set by every constructor, including one that failed to listen, so getCurrent may return a
     * server whose getBaseUrl is null.
     */
    private static HttpServer sCurrent;
    private final ServerSocket mServerSocket;
    /**
     * Files are served as stored; decrypting encrypted ones is the native module's job, which
     * this build does not have.
     */
    public HttpServer(boolean isEncrypted) {
        ServerSocket socket = null;
        try {
            // Port 0 lets the system pick a free port. The backlog of 8 limits connections waiting
            // to be accepted.
            socket = new ServerSocket(0, 8, InetAddress.getLoopbackAddress());
        } catch (IOException e) {
            Log.log(1, TAG + "cannot listen: " + e);
        }
        // Null when listening failed. The methods that use it check for null, and the accept
        // thread is never started in that case.
        mServerSocket = socket;
        if (socket != null) {
            Thread acceptThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    acceptLoop();
                }
            }, "HttpServer");
            // Daemon threads do not keep the process alive.
            acceptThread.setDaemon(true);
            acceptThread.start();
        }
        sCurrent = this;
    }

    /**
     * The server started last, or null.
     */
    public static HttpServer getCurrent() {
        return sCurrent;
    }

    /**
     * Base URL such as "http://127.0.0.1:40123", or null when the server could not listen.
     */
    public String getBaseUrl() {
        if (mServerSocket == null || mServerSocket.isClosed()) {
            return null;
        }
        return "http://127.0.0.1:" + mServerSocket.getLocalPort();
    }

    public void stop() {
        // Clears the current server only if it is this one, so stopping an older server leaves a
        // newer one reachable.
        if (sCurrent == this) {
            sCurrent = null;
        }
        if (mServerSocket != null) {
            try {
                mServerSocket.close();
            } catch (IOException ignored) {
            }
        }
    }

    private void acceptLoop() {
        // Closing the socket makes accept throw, which returns from the loop.
        while (!mServerSocket.isClosed()) {
            try {
                final Socket client = mServerSocket.accept();
                Thread worker = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        serve(client);
                    }
                });
                worker.setDaemon(true);
                worker.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private void serve(Socket client) {
        try {
            // ISO-8859-1 maps each byte to one char, so header bytes are read without decoding
            // errors.
            BufferedReader reader = new BufferedReader(new InputStreamReader(client.getInputStream(), "ISO-8859-1"));
            String requestLine = reader.readLine();
            String range = null;
            String line;
            while ((line = reader.readLine()) != null && !line.isEmpty()) {
                // Header names are matched case-insensitively, and only the last Range header is
                // kept.
                if (line.toLowerCase().startsWith("range:")) {
                    range = line.substring(6).trim();
                }
            }
            OutputStream out = client.getOutputStream();
            String[] parts = requestLine == null ? new String[0] : requestLine.split(" ");
            // A malformed request line, or any method other than GET or HEAD, gets 405.
            if (parts.length < 2 || !("GET".equals(parts[0]) || "HEAD".equals(parts[0]))) {
                writeHead(out, "405 Method Not Allowed", 0, null);
                return;
            }
            // The query string is dropped and percent escapes are decoded, so
            // "/sdcard/a%20b.mp4?x=1" becomes the file "/sdcard/a b.mp4".
            File file = new File(Uri.decode(parts[1].split("\\?")[0]));
            // Checked before the file is looked at, so a path that may not be served gets 403
            // whether or not it exists.
            if (!PathTranslator.isServable(file.getPath())) {
                writeHead(out, "403 Forbidden", 0, null);
                return;
            }
            if (!file.isFile()) {
                writeHead(out, "404 Not Found", 0, null);
                return;
            }
            long length = file.length();
            long start = 0;
            long end = length - 1;
            String status = "200 OK";
            if (range != null && range.startsWith("bytes=")) {
                // Limit -1 keeps an empty trailing part, so "bytes=100-" splits into "100" and "".
                String[] bounds = range.substring(6).split("-", -1);
                if (!bounds[0].isEmpty()) {
                    start = Long.parseLong(bounds[0].trim());
                    if (bounds.length > 1 && !bounds[1].trim().isEmpty()) {
                        // An end past the file is clamped: bytes=0-999999 on a 1000-byte file
                        // serves bytes 0 to 999.
                        end = Math.min(end, Long.parseLong(bounds[1].trim()));
                    }
                } else if (bounds.length > 1) {
                    // Suffix form: "bytes=-500" on a 1000-byte file serves bytes 500 to 999. A
                    // suffix longer than the file starts at 0.
                    start = Math.max(0, length - Long.parseLong(bounds[1].trim()));
                }
                // A start at or past the end gets 416 with the full length, for example
                // bytes=2000- on a 1000-byte file. Any range on an empty file also lands here,
                // since end is -1.
                if (start > end) {
                    writeHead(out, "416 Range Not Satisfiable", 0, "bytes */" + length);
                    return;
                }
                status = "206 Partial Content";
            }
            // Content-Length is the size of the range. HEAD gets the same headers but no body.
            writeHead(out, status, end - start + 1,
                    status.startsWith("206") ? "bytes " + start + "-" + end + "/" + length : null);
            if ("GET".equals(parts[0])) {
                copy(file, start, end - start + 1, out);
            }
            out.flush();
        } catch (IOException | NumberFormatException e) {
            // A malformed number in the Range header also ends here, so that request is closed
            // without any response.
            Log.log(3, TAG + "request failed: " + e);
        } finally {
            try {
                // The socket is closed after each request, matching the Connection: close header.
                client.close();
            } catch (IOException ignored) {
            }
        }
    }

    private void writeHead(OutputStream out, String status, long length, String contentRange) throws IOException {
        StringBuilder head = new StringBuilder("HTTP/1.1 ").append(status).append("\r\n");
        head.append("Content-Length: ").append(length).append("\r\n");
        // Connection: close tells the player to open a new connection per request, since serve
        // answers only one request per socket.
        head.append("Accept-Ranges: bytes\r\nConnection: close\r\n");
        if (contentRange != null) {
            head.append("Content-Range: ").append(contentRange).append("\r\n");
        }
        out.write(head.append("\r\n").toString().getBytes("ISO-8859-1"));
    }

    private void copy(File file, long start, long count, OutputStream out) throws IOException {
        RandomAccessFile input = new RandomAccessFile(file, "r");
        try {
            input.seek(start);
            byte[] buffer = new byte[16384];
            while (count > 0) {
                // Reads at most 16 KB at a time and never past the requested count.
                int read = input.read(buffer, 0, (int) Math.min(buffer.length, count));
                if (read < 0) {
                    // Stops early if the file has shrunk, so fewer bytes than Content-Length may
                    // be sent.
                    break;
                }
                out.write(buffer, 0, read);
                count -= read;
            }
        } finally {
            input.close();
        }
    }
}
