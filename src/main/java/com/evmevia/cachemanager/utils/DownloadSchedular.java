/*
 * Keeps one shared queue of download requests, ordered by priority value and then timestamp, and
 * runs one transfer at a time for the request at its head. The first getInstance call fills the
 * queue from DownloadQueueTable. Callers schedule, cancel, pause and resume requests.
 * _downloadNext hands the head to a ContentDownloader, and that downloader's callbacks (started,
 * content written, error, paused, encryption done) update the progress fields, remove finished or
 * failed heads and start the next one. _downloadStatus and _interactiveState together decide
 * whether resumeDownload may start work. Lifecycle and progress are reported as numeric event
 * codes through notifier 100.
 */
package com.evmevia.cachemanager.utils;

import android.support.v4.provider.DocumentFile;
import android.webkit.URLUtil;

import com.evmevia.cachemanager.data.database.DownloadQueueTable;
import com.selterio.data.models.ROSettings;
import com.evmevia.cachemanager.data.models.DownloadRequest;
import com.evmevia.cachemanager.featurecontrollers.CMController;
import com.evmevia.cachemanager.notification.CMNotifierFactory;
import com.evmevia.downloadcomponent.common.Constants;
import com.evmevia.downloadcomponent.communication.ContentDownloader;
import com.evmevia.downloadcomponent.controller.DownloadError;
import com.evmevia.downloadcomponent.controller.IDownloadListener;
import com.evmevia.downloadcomponent.models.URLObject;
import com.evmevia.logger.Log;
import com.evmevia.networkcomponent.NetworkManager;
import com.evmevia.networkcomponent.notification.NetworkComponentNotifierFactory;
import com.evmevia.notification.EventNotifier;
import com.evmevia.notification.IEventListener;

import java.io.File;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.NoSuchElementException;
import java.util.Vector;
import java.util.concurrent.PriorityBlockingQueue;

public class DownloadSchedular implements IDownloadListener, IEventListener {

    /**
     * Lazily created by the synchronized getInstance, so every caller shares one queue and one set
     * of counters.
     */
    private static DownloadSchedular _downloadSchedular = null;
    /**
     * The head is the request being transferred; the initial capacity of 10 grows as more requests
     * are added.
     */
    private PriorityBlockingQueue<DownloadRequest> _existingUrlListForDownload = new PriorityBlockingQueue<DownloadRequest>(10, new PriorityComparator());
    /**
     * Counts requests that finished or failed since the last cleanup, so the UI count includes
     * failures.
     */
    private int _processedDownload = 0;
    private int _scheduledDownloads_forUI = 0;
    /**
     * _counterFailure counts errors in a row and is reset to 0 only by onEncryptionDone or
     * cleanup; when it reaches _maxFailure (5) the scheduler stops moving to the next request.
     */
    private int _counterFailure, _maxFailure = 5;
    /**
     * Holds the contentLength argument of the last onContentWritten call, not a byte count.
     */
    private int _progress = 0;
    private long _progressInBytes = 0;
    private ContentDownloader _contentDownloader = null;
    private Constants.DownloadStatus _downloadStatus = Constants.DownloadStatus.DOWNLOAD_STATE_IDLE;
    /**
     * Set by resetDownload so that the next onDownloadPaused immediately restarts the transfer.
     */
    private boolean isReset = false;
    /**
     * False while the downloader has accepted a pause but not yet confirmed it, and between
     * onDownloadCompleted and onEncryptionDone; resumeDownload refuses to start while it is false.
     */
    private boolean _interactiveState = true;
    /**
     * Partial "original" file opened in _download; onEncryptionDone renames it to its final name
     * and cleanup deletes it.
     */
    private DocumentFile _targetDocument;
    private String _fileName;
    private String _location;
    /**
     * Only stored and handed back here; nothing in this class reads it.
     */
    private Vector<Object> _encryptionVector;

    private DownloadSchedular() {
    }

    /**
     * Returns the live queue itself, so a caller that changes it changes the scheduler's order.
     */
    public PriorityBlockingQueue<DownloadRequest> getDownloadRequestList() {
        return _existingUrlListForDownload;
    }

    public DownloadRequest getCurrentDownloadRequest() {
        if (_existingUrlListForDownload.isEmpty()) {
            return null;
        } else {
            return _existingUrlListForDownload.peek();
        }
    }

    /**
     * When the request is the head, the transfer is paused, state and partial files are cleared,
     * and the head is removed with its persisted info cleared; otherwise the request is simply
     * dropped from the queue. Event 910 is sent in both cases.
     */
    public void cancelDownload(DownloadRequest downloadRequest) {
        // Captured before cleanup, which resets the status to idle, so the later resume decision
        // sees the state from before the cancel.
        boolean isDownloadInProgress = false;

        if ((_downloadStatus == Constants.DownloadStatus.DOWNLOAD_IN_PROGRESS) || (_downloadStatus == Constants.DownloadStatus.DOWNLOAD_MANUAL_PAUSE)
                || (_downloadStatus == Constants.DownloadStatus.DOWNLOAD_AUTO_PAUSE)) {
            isDownloadInProgress = true;
        }

        if (!_existingUrlListForDownload.isEmpty() && downloadRequest.equals(_existingUrlListForDownload.peek())) {
            pauseDownload();
            cleanup();
            _existingUrlListForDownload.remove().clearInfo();
        } else {
            if (null != downloadRequest) {
                downloadRequest.clearInfo();
                _existingUrlListForDownload.remove(downloadRequest);
            }
        }

        notifyUI(910, downloadRequest);
        // Restarts only if a transfer had been running or paused and the new head's stored
        // progress is negative.
        if ((isDownloadInProgress) && (null != _existingUrlListForDownload.peek()) && (_existingUrlListForDownload.peek().getProgress() < 0)) {
            resumeDownload();
        }
    }

    /**
     * Resets every counter and flag to its starting value and deletes the partial file. With a
     * storage location set, "original" is appended straight to it. Otherwise the path is built
     * from the head, e.g. internal path "/data/c" and URL ending in "a.mp4" give
     * "/data/c/a.mp4original". onDownloadError saves and restores its counters around this call.
     */
    private void cleanup() {
        _maxFailure = 5;
        _counterFailure = 0;
        _progress = 0;
        _progressInBytes = 0;
        _processedDownload = 0;
        _scheduledDownloads_forUI = 0;
        _contentDownloader = null;
        _interactiveState = true;
        _downloadStatus = Constants.DownloadStatus.DOWNLOAD_STATE_IDLE;
        File destinationFile = null;

        String storagePath = getCacheStorageLocation();
        if (null != storagePath)
            destinationFile = new File(storagePath + "original");
        else if (null != _existingUrlListForDownload && _existingUrlListForDownload.size() > 0) {
            String fileName = URLUtil.guessFileName(_existingUrlListForDownload.element().getURLObject().getExternalUrl(), null, null);
            destinationFile = new File(_existingUrlListForDownload.element().getURLObject().getInternalPath() + File.separator + fileName + "original");
        }
        if (null != destinationFile && destinationFile.exists()) {
            destinationFile.delete();
        }
        // The partial file opened by _download() for the current transfer is deleted as well.
        if (null != _targetDocument && _targetDocument.exists()) {
            _targetDocument.delete();
        }
    }

    /**
     * If the downloader accepts the pause, interactive state stays false until onDownloadPaused
     * sets it back. The current status is copied onto the head's URLObject.
     */
    private synchronized void pauseDownload() {
        if (_contentDownloader != null && _contentDownloader.pauseDownload()) {
            _interactiveState = false;
        }

        if (!_existingUrlListForDownload.isEmpty())
            _existingUrlListForDownload.element().getURLObject().setDownloadStatus(_downloadStatus);

        // With no network the interactive flag is forced back to true, so a later resumeDownload
        // is not blocked.
        if (!NetworkManager.isNetworkAvailable()) {
            _interactiveState = true;
        }
    }

    /**
     * Manual and auto pause differ only in status: eventNotify's 1023 branch resumes only from
     * auto pause, and its 0 branch leaves a manual pause alone.
     */
    private void manualPause() {
        _downloadStatus = Constants.DownloadStatus.DOWNLOAD_MANUAL_PAUSE;
        pauseDownload();
    }

    private void autoPause() {
        _downloadStatus = Constants.DownloadStatus.DOWNLOAD_AUTO_PAUSE;
        pauseDownload();
    }

    /**
     * COMPLETED and IN_PROGRESS are the states not counted as idle.
     */
    private boolean isSchedulerIdle() {
        return (_downloadStatus == Constants.DownloadStatus.DOWNLOAD_MANUAL_PAUSE || _downloadStatus == Constants.DownloadStatus.DOWNLOAD_AUTO_PAUSE || _downloadStatus == Constants.DownloadStatus.DOWNLOAD_STATE_IDLE);
    }

    /**
     * Returns IN_PROGRESS, or the status left by _downloadNext. For example, with an empty queue
     * _downloadNext sets COMPLETED, sends 905, and cleanup sets IDLE, so IDLE is returned. When
     * blocked it returns NON_INTERACTIVE_STATE without changing anything.
     */
    public Constants.DownloadStatus resumeDownload() {
        if (isSchedulerIdle() && _interactiveState) {
            _downloadStatus = Constants.DownloadStatus.DOWNLOAD_IN_PROGRESS;
            notifyUI(909, _existingUrlListForDownload.peek());
            _downloadNext();
            return _downloadStatus;
        }
        return Constants.DownloadStatus.DOWNLOAD_NON_INTERACTIVE_STATE;
    }

    /**
     * Synchronized so that two first callers cannot both create an instance and load the table
     * twice.
     */
    public synchronized static DownloadSchedular getInstance() {
        if (_downloadSchedular == null) {
            _downloadSchedular = new DownloadSchedular();
            DownloadQueueTable downloadQueue = new DownloadQueueTable();
            ArrayList<DownloadRequest> existingUrlList = downloadQueue.loadAllData();
            _downloadSchedular._existingUrlListForDownload.addAll(existingUrlList);
        }
        return _downloadSchedular;
    }

    /**
     * Queues requests and persists them but never starts a transfer; callers must call
     * resumeDownload for that. Listeners are registered on every call. With the Wi-Fi-only
     * setting, no Wi-Fi and the cache manager enabled, nothing is queued and 814 is sent. With no
     * network, 812 is sent and the method returns.
     */
    public void scheduleForDownload(ArrayList<DownloadRequest> urlList) {
        boolean isDownload = true;
        _registerListeners();
        if (ROSettings.getInstance().isDownloadOnlyOnWifi()) {
            boolean isWifiAvailable = CMController.getInstance().isWifiAvailable();
            boolean flag = CMController.getInstance().isCacheManagerEnabled();
            if ((!isWifiAvailable) && (flag)) {
                isDownload = false;
                notifyUI(814, null);
            }
        }

        if (isDownload) {
            if (!NetworkManager.isNetworkAvailable()) {
                notifyUI(812, null);
                return;
            }

            // With an empty queue every request is added without the duplicate or existing-file
            // checks, and the total is reset to the list size.
            if (_existingUrlListForDownload.isEmpty()) {
                _existingUrlListForDownload.addAll(urlList);
                for (int index = 0; index < urlList.size(); index++) {
                    urlList.get(index).persistInfo();
                }
                _scheduledDownloads_forUI = urlList.size();
                notifyUI(908, _existingUrlListForDownload.peek());
            } else {
                for (DownloadRequest downloadObject : urlList) {
                    URLObject urlObject = downloadObject.getURLObject();

                    // Requests whose target file already exists, or that DownloadRequest.equals
                    // finds already queued, are not added again.
                    String destinationFilePath = urlObject.getInternalPath() + "/" + URLUtil.guessFileName(urlObject.getExternalUrl(), null, null);
                    Log.log(2, "DownloadScheduler : " + destinationFilePath);
                    File destinationFile = new File(destinationFilePath);

                    // download the file only if it doesn't exists.
                    if (!(_existingUrlListForDownload.contains(downloadObject)) && !(destinationFile.exists())) {
                        _existingUrlListForDownload.add(downloadObject);
                        downloadObject.persistInfo();
                        _scheduledDownloads_forUI++;

                    } else if (_existingUrlListForDownload.contains(downloadObject) && downloadObject.getPriority() == 1) {
                        for (DownloadRequest request : _existingUrlListForDownload) {
                            if (urlObject.equals(request.getURLObject())) {
                                Log.log(2, "DownloadScheduler : " + downloadObject.getName() + "Priority Changed");
                                request.clearInfo();
                                _existingUrlListForDownload.remove(request);
                                _existingUrlListForDownload.add(downloadObject);
                            }
                        }
                        // update the UI
                        if (!_existingUrlListForDownload.isEmpty() && _existingUrlListForDownload.peek().equals(downloadObject)) {
                            notifyUI(908, _existingUrlListForDownload.peek());
                        }
                    }
                }
            }
        }
    }

    /**
     * Builds a probe request from the URLObject's external flag, URL and priority and relies on
     * DownloadRequest.equals to find a match.
     */
    public boolean contains(URLObject object) {
        DownloadRequest request = new DownloadRequest(object.isExternalUrl(), object.getExternalUrl(), object.getPriority(), "", "", "", null);
        return _existingUrlListForDownload.contains(request);
    }

    // cancels queued requests other than the one currently at the head of the queue
    public void removeFromDownloadQueue(ArrayList<DownloadRequest> downloadRequests) {
        for (DownloadRequest request : downloadRequests) {
            // contains is checked first, so element() is reached only when the queue is non-empty.
            // Each removal also lowers the total shown to the UI.
            if (_existingUrlListForDownload.contains(request) && !_existingUrlListForDownload.element().getURLObject().equals(request.getURLObject())) {
                cancelDownload(request);
                _scheduledDownloads_forUI--;
            }
        }
    }

    public int getCurrentDownloadCount() {
        return _processedDownload;
    }

    public int getTotalFiles() {
        return _scheduledDownloads_forUI;
    }

    public boolean getInteractiveState() {
        return _interactiveState;
    }

    public void setEncryptionData(Vector<Object> encryptionData) {
        _encryptionVector = encryptionData;
    }

    public Vector<Object> getEncryptionData() {
        return _encryptionVector;
    }

    public void setCacheStorageLocation(String storeLocation) {
        _location = storeLocation;
    }

    private String getCacheStorageLocation() {
        return _location;
    }

    /**
     * Does nothing while paused. Otherwise it sets the head's priority to 0 and starts it. On an
     * empty queue, element() throws NoSuchElementException, which acts as the end-of-queue signal:
     * COMPLETED is set, 905 is sent, and cleanup returns the status to IDLE.
     */
    private void _downloadNext() {
        Log.log(4, "_downloadNext");
        if (!(_downloadStatus == Constants.DownloadStatus.DOWNLOAD_MANUAL_PAUSE) && !(_downloadStatus == Constants.DownloadStatus.DOWNLOAD_AUTO_PAUSE)) {
            try {
                _existingUrlListForDownload.element().getURLObject().setPriority(0);
                _download(_existingUrlListForDownload.element().getURLObject());
            } catch (NoSuchElementException Ex) {
                Log.log(4, " Exception:in _downloadNext:DOWNLOAD NEXT->QUEUE IS EMPTY");
                _downloadStatus = Constants.DownloadStatus.DOWNLOAD_STATE_COMPLETED;
                notifyUI(905, null);
                cleanup();
            }
        }
    }

    /**
     * The same listener is registered with both notifiers, and their events arrive in eventNotify.
     */
    private void _registerListeners() {
        EventNotifier networkComponentEventNotifier = NetworkComponentNotifierFactory.getInstance().getNotifier(41);
        EventNotifier cacheManagerEventNotifier = CMNotifierFactory.getInstance().getNotifier(400);
        cacheManagerEventNotifier.registerListener(this, 1000);

        // registers for connectivity change events
        networkComponentEventNotifier.registerListener(this, 1000);
    }

    private void _unRegisterListener() {
        EventNotifier networkComponentEventNotifier = NetworkComponentNotifierFactory.getInstance().getNotifier(41);
        EventNotifier cacheManagerEventNotifier = CMNotifierFactory.getInstance().getNotifier(400);

        cacheManagerEventNotifier.unRegisterListener(this);

        networkComponentEventNotifier.unRegisterListener(this);
    }

    /**
     * The file name is everything after the last '/' of the external URL, query string included.
     * For ".../dir/a.mp4" it is "a.mp4", the partial file is "<contentPath>/a.mp4original", and
     * the final path is "<internalPath>/a.mp4".
     */
    private void _download(URLObject urlObject) {
        OutputStream outputStream = null;
        String storagePath = urlObject.getInternalPath();

        _fileName = urlObject.getExternalUrl().substring(urlObject.getExternalUrl().lastIndexOf('/') + 1);

        File documentFile = new File(ROSettings.getInstance().getContentPath() + File.separator + _fileName + "original");
        _targetDocument = FileUtils.getDocumentFile(documentFile, false, true);
        try {
            if (_targetDocument != null) {
                // Mode "wa" opens the document for writing in append mode, so a restarted transfer
                // adds to the existing partial file.
                outputStream = CMController.getInstance().getContext().getContentResolver().openOutputStream(_targetDocument.getUri(), "wa");
                _contentDownloader = new ContentDownloader(urlObject, storagePath + File.separator + _fileName, this, ROSettings.getInstance().getContentPath(), outputStream);
            }
            else {
                _contentDownloader = new ContentDownloader(urlObject, storagePath + File.separator + _fileName, this, ROSettings.getInstance().getContentPath());
            }
        } catch (Exception e) {
            _contentDownloader = new ContentDownloader(urlObject, storagePath + File.separator + _fileName, this, ROSettings.getInstance().getContentPath());
        }

        if (urlObject.isExternalUrl()) {
            _contentDownloader.downloadExternal();
        } else {
            _contentDownloader.download();
        }
    }

    /**
     * _notifySchedularState drops event 906 if the queue has already emptied.
     */
    @Override
    public void onDownloadStarted() {
        _interactiveState = true;
        _notifySchedularState(906, _existingUrlListForDownload.peek());
    }

    /**
     * Unlike cancelDownload, the head stays in the queue, so a later resume starts it again from a
     * cleared state.
     */
    public void stopDownload() {
        pauseDownload();
        cleanup();
    }

    /**
     * The head stays queued until onEncryptionDone, and any resume attempt in between is refused.
     */
    @Override
    public void onDownloadCompleted(String downloadedPath) {
        _interactiveState = false;
    }

    public int getProgress() {
        return _progress;
    }

    public long getProgressInBytes() {
        return _progressInBytes;
    }

    /**
     * While the network is up and the error code is not 913, the head is marked as failed and
     * event 907 is sent. Then either the failed head stays at the front and 903 is sent, or it is
     * dropped and the next request starts. For example, four errors in a row each move on, and the
     * fifth stops with the failed head still queued. Any other error auto-pauses.
     */
    @Override
    public void onDownloadError(DownloadError error) {
        if (NetworkManager.isNetworkAvailable() && error.getDownloadErrorCode() != 913) {

            _counterFailure++;
            _processedDownload++;

            resetContentDownloader();

            if (!_existingUrlListForDownload.isEmpty()) {
                _existingUrlListForDownload.element().getURLObject().setDownloadStatus(Constants.DownloadStatus.DOWNLOAD_ERROR);
                _existingUrlListForDownload.peek().setErrorCode(error.getDownloadErrorCode());
            }

            _interactiveState = true;
            // Saved because cleanup zeroes these counters, and the failure count must survive so
            // the limit can be reached.
            int counterFailure = _counterFailure;
            int processedDownload = _processedDownload;
            int scheduledDownloads = _scheduledDownloads_forUI;
            cleanup();
            _counterFailure = counterFailure;
            _processedDownload = processedDownload;
            _scheduledDownloads_forUI = scheduledDownloads;

            notifyUI(907, _existingUrlListForDownload.peek());

            // after too many successive failures report the failure instead of moving on
            if (_counterFailure == _maxFailure) {
                _notifySchedularState(903, _existingUrlListForDownload.peek());
            } else {
                if (!_existingUrlListForDownload.isEmpty()) {
                    _existingUrlListForDownload.peek().clearInfo();
                    _existingUrlListForDownload.remove();
                }
                _downloadNext();
            }
        } else {
            // network error do auto pause
            Log.log(3, "onDownloadError : " + !NetworkManager.isNetworkAvailable());
            autoPause();
            _interactiveState = true;
        }
    }

    /**
     * Disposing and clearing the downloader makes later pause calls skip it.
     */
    private void resetContentDownloader() {
        if (_contentDownloader != null) {
            _contentDownloader.dispose();
            _contentDownloader = null;
        }
    }

    public PriorityBlockingQueue<DownloadRequest> getCurrentQueue() {
        return _existingUrlListForDownload;
    }

    /**
     * Sends 1008 directly on notifier 100. The isReset restart works because the status is still
     * MANUAL_PAUSE, which isSchedulerIdle accepts.
     */
    @Override
    public void onDownloadPaused() {
        _interactiveState = true;
        if (_existingUrlListForDownload.isEmpty()) {
            return;
        }

        CMNotifierFactory.getInstance().getNotifier(100).eventNotify(1008, _existingUrlListForDownload.peek());
        if (isReset) {
            isReset = false;
            resumeDownload();
        }
    }

    /**
     * An empty queue means there is no head to update, so the status drops to IDLE and nothing is
     * reported.
     */
    @Override
    public void onContentWritten(long downloadedBytes, int contentLength, long actualsize) {

        if (_existingUrlListForDownload.isEmpty()) {
            _downloadStatus = Constants.DownloadStatus.DOWNLOAD_STATE_IDLE;
            return;
        }

        _progress = contentLength;
        _progressInBytes = downloadedBytes;

        _interactiveState = true;

        // Total size, downloaded bytes and progress are stored on the head request so readers of
        // the queue see them without events.
        _existingUrlListForDownload.peek().setTotalFileSize(actualsize);
        _existingUrlListForDownload.peek().setTotalDownloadedSizeInBytes(_progressInBytes);
        _existingUrlListForDownload.peek().setProgress(_progress);

        _notifySchedularState(902, _existingUrlListForDownload.peek());
    }

    /**
     * Unlike notifyUI, this drops the event when the queue is empty.
     */
    private void _notifySchedularState(int state, Object object) {
        if (_existingUrlListForDownload.isEmpty()) {
            return;
        }

        EventNotifier cacheManagerEventNotifier = CMNotifierFactory.getInstance().getNotifier(100);
        cacheManagerEventNotifier.eventNotify(state, object);
    }

    /**
     * The partial file is renamed to its final name, and the head is marked completed and removed.
     * Event 1007 carries the removed request, and the next transfer starts. A success also resets
     * the failure count, so the limit only counts errors in a row.
     */
    @Override
    public void onEncryptionDone() {
        if (_targetDocument != null)
            _targetDocument.renameTo(_fileName);
        _targetDocument = null;
        _fileName = null;
        _processedDownload++;
        _progress = 0;
        _progressInBytes = 0;
        _counterFailure = 0;

        _existingUrlListForDownload.element().getURLObject().setDownloadStatus(Constants.DownloadStatus.DOWNLOAD_STATE_COMPLETED);

        _interactiveState = true;

        resetContentDownloader();

        _existingUrlListForDownload.peek().clearInfo();

        notifyUI(1007, _existingUrlListForDownload.remove());

        _downloadNext();
    }

    /**
     * Takes the text from the last '.' up to the last '?', or up to the end, and URL-decodes it.
     * For example, "a%20b.mp4?x=1" gives ".mp4". If the encoding is unsupported, it returns null.
     */
    private String getExtension(String url) {
        String extension = null;
        if (url.contains("?")) {
            extension = url.substring(url.lastIndexOf('.'), url.lastIndexOf('?'));
        } else
            extension = url.substring(url.lastIndexOf('.'), url.length());
        try {
            extension = URLDecoder.decode(extension, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            extension = null;
        }
        return extension;
    }

    /**
     * Takes the text between the last '/' and the last '.', adds ".scorm" for zip files, and
     * URL-decodes it. For example, ".../My%20Course.zip" gives "My Course.scorm". Any exception
     * gives null.
     */
    public String getContentName(String url) {
        String name = null;
        try {
            name = getExtension(url).equalsIgnoreCase(".zip") ? url.substring(url.lastIndexOf("/") + 1, url.lastIndexOf('.')) + ".scorm" : url.substring(url.lastIndexOf("/") + 1, url.lastIndexOf('.'));
            name = URLDecoder.decode(name, "utf-8");
        } catch (Exception e) {
            e.printStackTrace();
            name = null;
        }
        return name;
    }


    /**
     * Keeps everything up to and including the last '/', so ".../dir/a.mp4" gives ".../dir/".
     */
    public String getFilePath(String url) {
        return url.substring(0, url.lastIndexOf("/") + 1);
    }

    public Constants.DownloadStatus getDownloadStatus() {
        return _downloadStatus;
    }

    /**
     * Case 1 sends 813 and tries to resume. Case 0 chooses 812 or 814 from the cache-manager and
     * Wi-Fi settings, then auto-pauses unless the status is manual pause, idle or completed. Case
     * 1020 pauses only a running transfer, and case 1023 resumes only an auto pause. It always
     * returns 2.
     */
    @Override
    public int eventNotify(int notificationEvent, Object arg1) {
        Log.log(4, "DownloadSchedular eventNotify " + notificationEvent);
        switch (notificationEvent) {
            case 1:
                notifyUI(813, null);
                resumeDownload();
                break;
            case 0:
                if (!CMController.getInstance().isCacheManagerEnabled()) {
                    notifyUI(812, null);
                } else {
                    if (!ROSettings.getInstance().isDownloadOnlyOnWifi()) {
                        notifyUI(812, null);
                    } else {
                        notifyUI(814, null);
                    }
                }
                // pause only if a download is still active
                if (!(_downloadStatus == Constants.DownloadStatus.DOWNLOAD_MANUAL_PAUSE) && !(_downloadStatus == Constants.DownloadStatus.DOWNLOAD_STATE_IDLE) &&
                        !(_downloadStatus == Constants.DownloadStatus.DOWNLOAD_STATE_COMPLETED)) {
                    autoPause();
                }
                break;

            case 1020:
                if (_downloadStatus == Constants.DownloadStatus.DOWNLOAD_IN_PROGRESS) {
                    autoPause();
                }
                break;
            case 1023:
                if (_downloadStatus == Constants.DownloadStatus.DOWNLOAD_AUTO_PAUSE) {
                    resumeDownload();
                }
                break;
        }
        return 2;
    }

    //notifying UI about the current download status
    private void notifyUI(int eventId, Object data) {
        CMNotifierFactory.getInstance().getNotifier(100).eventNotify(eventId, data);
    }

    /**
     * Toggles between states: a manual pause or idle resumes, and a running transfer is manually
     * paused with its head's priority value set to 2. The comparator sorts larger values later.
     */
    public void pauseResumeDownload() {
        if (_downloadStatus == Constants.DownloadStatus.DOWNLOAD_MANUAL_PAUSE || _downloadStatus == Constants.DownloadStatus.DOWNLOAD_STATE_IDLE) {
            resumeDownload();
        } else if (_downloadStatus == Constants.DownloadStatus.DOWNLOAD_IN_PROGRESS) {
            manualPause();

            _existingUrlListForDownload.peek().setPriority(2);
        }

    }

    public void changeTopPriority() {
        if (!_existingUrlListForDownload.isEmpty()) {
            _existingUrlListForDownload.peek().setPriority(2);
        }
    }

    /**
     * A manual pause simply resumes. A running transfer is paused with isReset set, and
     * onDownloadPaused then restarts it.
     */
    public void resetDownload() {
        if (_downloadStatus == Constants.DownloadStatus.DOWNLOAD_MANUAL_PAUSE) {
            resumeDownload();
        } else if (_downloadStatus == Constants.DownloadStatus.DOWNLOAD_IN_PROGRESS) {
            isReset = true;
            manualPause();
        }
    }

    /**
     * The smaller priority value comes first, and equal values fall back to the older timestamp.
     * For example, (1, t=5) comes before (2, t=1), and (1, t=3) comes before (1, t=5).
     */
    private class PriorityComparator implements Comparator<DownloadRequest> {
        @Override
        public int compare(DownloadRequest lhs, DownloadRequest rhs) {
            if (lhs.getPriority() != rhs.getPriority())
                return (lhs.getPriority() - rhs.getPriority());
            else
                return Long.compare(lhs.getTimeStamp(), rhs.getTimeStamp());
        }
    }

}
