/*
 * Runs one HTTP transfer on a new worker thread for each start call and reports to the
 * IDownloadListener from that thread. transfer checks the Wi-Fi-only rule and sends the optional
 * header plus a Range taken from the partial file's length. It then maps the response code, asks
 * DownloadController for cache room, and copies blocks until end of stream, a pause or loss of
 * Wi-Fi. pauseDownload and dispose only set volatile flags that the worker polls; after dispose,
 * paused and error callbacks are withheld.
 */
package com.evmevia.downloadcomponent.communication;

import com.evmevia.downloadcomponent.controller.DownloadController;
import com.evmevia.downloadcomponent.controller.DownloadError;
import com.evmevia.downloadcomponent.controller.IDownloadListener;
import com.evmevia.downloadcomponent.models.URLObject;
import com.evmevia.logger.Log;
import com.evmevia.networkcomponent.NetworkManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;

/**
 * Fetches one file over HTTP on its own thread. The file is written as "<name>original" and renamed
 * to its name when whole; a paused transfer resumes from the partial file with a Range request.
 * When an output stream is given (a storage-access folder), bytes go there and the caller renames.
 */
public class ContentDownloader {

    /**
     * Used for both the connect and the read timeout; a read stalled this long ends the transfer
     * with a TIMEOUT error.
     */
    private static final int TIMEOUT_MS = 30000;
    /**
     * Appended to the destination name to mark unfinished bytes, e.g. "a.mp4" is written as
     * "a.mp4original" until complete renames it.
     */
    private static final String PARTIAL_SUFFIX = "original";

    private final URLObject mURLObject;
    private final String mDestinationPath;
    private final IDownloadListener mListener;
    private final String mContentPath;
    /**
     * Caller's stream; when set, bytes go here instead of the partial file, and this class closes
     * it when the transfer ends or fails.
     */
    private final OutputStream mOutputStream;
    private volatile boolean mPaused;
    private volatile boolean mDisposed;
    private Thread mThread;

    public ContentDownloader(URLObject urlObject, String destinationPath, IDownloadListener listener, String contentPath) {
        this(urlObject, destinationPath, listener, contentPath, null);
    }

    public ContentDownloader(URLObject urlObject, String destinationPath, IDownloadListener listener, String contentPath,
                             OutputStream outputStream) {
        mURLObject = urlObject;
        mDestinationPath = destinationPath;
        mListener = listener;
        mContentPath = contentPath;
        mOutputStream = outputStream;
    }

    /** From the app's content server, sending the request header. */
    public void download() {
        start(mURLObject.getRequestHeader());
    }

    /** From any host, with no header. */
    public void downloadExternal() {
        start(null);
    }

    /**
     * mPaused is never cleared, so once paused, a later start on the same object connects, reports
     * started, then stops before the first block and reports paused.
     */
    private synchronized void start(final String header) {
        mThread = new Thread(new Runnable() {
            @Override
            public void run() {
                transfer(header);
            }
        }, "ContentDownloader");
        mThread.start();
    }

    /** @return true when a running transfer will stop and report onDownloadPaused */
    public synchronized boolean pauseDownload() {
        mPaused = true;
        // False when no thread was started or it has finished, in which case no onDownloadPaused
        // will follow.
        return mThread != null && mThread.isAlive();
    }

    public void dispose() {
        mDisposed = true;
        mPaused = true;
    }

    /**
     * NetworkManager counts Ethernet as Wi-Fi, so a wired connection also satisfies the Wi-Fi-only
     * rule.
     */
    private static boolean isWaitingForWifi() {
        return DownloadController.getInstance().isDownloadOnlyOnWifi() && !NetworkManager.isNetworkAvailable(NetworkManager.TYPE_WIFI);
    }

    private void transfer(String header) {
        if (isWaitingForWifi()) {
            fail(new DownloadError(DownloadError.NETWORK, "waiting for Wi-Fi"));
            return;
        }
        File destination = new File(mDestinationPath);
        // With a caller stream the partial file sits under mContentPath and only its length is
        // read; this class never writes it.
        File partial = mOutputStream == null ? new File(mDestinationPath + PARTIAL_SUFFIX)
                : new File(mContentPath, destination.getName() + PARTIAL_SUFFIX);
        // Example: a 3000-byte partial file gives offset 3000 and the header "Range: bytes=3000-".
        long offset = partial.exists() ? partial.length() : 0;
        HttpURLConnection connection = null;
        OutputStream out = null;
        try {
            connection = (HttpURLConnection) new URL(mURLObject.getExternalUrl()).openConnection();
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            // The header is one "Name: value" string split at its first colon; a header without a
            // colon is not sent.
            if (header != null && header.contains(":")) {
                connection.setRequestProperty(header.substring(0, header.indexOf(':')).trim(),
                        header.substring(header.indexOf(':') + 1).trim());
            }
            if (offset > 0) {
                connection.setRequestProperty("Range", "bytes=" + offset + "-");
            }
            int code = connection.getResponseCode();
            // 416 after a Range means the partial file already covers the resource, so it is
            // finished without reading; with a caller stream 416 instead fails as an HTTP error
            // below.
            if (code == 416 && offset > 0 && mOutputStream == null) {
                complete(partial, destination);
                return;
            }
            // 404 maps to NOT_FOUND, 401 and 403 to NOT_ALLOWED, and every other code to UNKNOWN.
            if (code != HttpURLConnection.HTTP_OK && code != HttpURLConnection.HTTP_PARTIAL) {
                fail(new DownloadError(code == 404 ? DownloadError.NOT_FOUND : code == 401 || code == 403
                        ? DownloadError.NOT_ALLOWED : DownloadError.UNKNOWN, "HTTP " + code));
                return;
            }
            // A stream opened for appending cannot be cut back, so a full answer skips what it has.
            boolean resumed = code == HttpURLConnection.HTTP_PARTIAL || (offset > 0 && mOutputStream != null);
            long length = connection.getContentLength();
            // With a file, a 200 answer counts from zero and the file is opened without append, so
            // the partial file is rewritten from its start.
            long done = resumed ? offset : 0;
            // Total is -1 when the server sends no length; a 206 length covers only the rest, e.g.
            // offset 3000 plus 7000 gives 10000.
            long total = length < 0 ? -1 : code == HttpURLConnection.HTTP_PARTIAL ? offset + length : length;
            if (total > 0 && !DownloadController.getInstance().hasRoomFor(total - done)) {
                fail(new DownloadError(DownloadError.CACHE_FULL, "cache full"));
                return;
            }
            if (mOutputStream != null) {
                out = mOutputStream;
            } else {
                partial.getParentFile().mkdirs();
                out = new FileOutputStream(partial, resumed);
            }
            mListener.onDownloadStarted();
            InputStream in = connection.getInputStream();
            // Skipping happens only for a 200 answer with done above zero, i.e. a caller stream;
            // the loop is needed because skip may return fewer bytes than asked.
            for (long skip = code == HttpURLConnection.HTTP_OK ? done : 0, n; skip > 0; skip -= n) {
                if ((n = in.skip(skip)) <= 0) {
                    throw new IOException("content shorter than the partial file");
                }
            }
            byte[] buffer = new byte[16 * 1024];
            int lastProgress = -1;
            int read = 0;
            // read is -1 only at end of stream; stopped by a pause or the Wi-Fi check it keeps its
            // last value, 0 if no block was read.
            while (!mPaused && !isWaitingForWifi() && (read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
                done += read;
                // Whole percent, sent only when it changes, e.g. 5000 of 10000 bytes gives 50;
                // with an unknown total it stays 0 and is sent once.
                int progress = total > 0 ? (int) (done * 100 / total) : 0;
                if (progress != lastProgress) {
                    lastProgress = progress;
                    mListener.onContentWritten(done, progress, total);
                }
            }
            // Closed before deciding the outcome so the file is complete before the rename;
            // nulling out keeps finally from closing it again.
            out.close();
            out = null;
            // The loop ends without end of stream and without a pause only when the Wi-Fi check
            // stopped it.
            if (!mPaused && read != -1) {
                fail(new DownloadError(DownloadError.NETWORK, "waiting for Wi-Fi"));
                return;
            }
            if (mPaused) {
                if (!mDisposed) {
                    mListener.onDownloadPaused();
                }
                return;
            }
            complete(partial, destination);
        } catch (SocketTimeoutException e) {
            fail(new DownloadError(DownloadError.TIMEOUT, e.toString()));
        } catch (ConnectException | UnknownHostException e) {
            // the network is up but the server cannot be reached: the request fails and the queue goes on
            fail(new DownloadError(DownloadError.UNKNOWN, e.toString()));
        } catch (IOException e) {
            fail(new DownloadError(DownloadError.NETWORK, e.toString()));
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                    // the transfer already failed
                }
            }
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /** A partial file is complete once renamed to its name; a storage-access file is renamed by the listener. */
    private void complete(File partial, File destination) {
        // When the rename returns false the partial file stays in place and an UNKNOWN error is
        // sent instead of completion.
        if (mOutputStream == null && !partial.renameTo(destination)) {
            fail(new DownloadError(DownloadError.UNKNOWN, "cannot rename " + partial));
            return;
        }
        mListener.onDownloadCompleted(destination.getAbsolutePath());
        mListener.onEncryptionDone();
    }

    private void fail(DownloadError error) {
        Log.log(Log.WARN, "ContentDownloader: " + mURLObject.getExternalUrl() + " failed, " + error);
        if (!mDisposed) {
            mListener.onDownloadError(error);
        }
    }
}
