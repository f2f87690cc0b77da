package com.selterio.featurecontrollers;

import android.text.TextUtils;

import com.selterio.MainApplication;
import com.selterio.communication.GetLicenseByToken;
import com.selterio.communication.GetMyLicenses;
import com.selterio.communication.GetMyLicensesRequest;
import com.selterio.communication.ValidateLicenses;
import com.selterio.data.dataproviders.LicenseSettings;
import com.selterio.data.dataproviders.UserSettings;
import com.selterio.initializer.IAppInitializerProcess;
import com.selterio.initializer.InitializerEventObject;
import com.selterio.notification.ROMainNotifierFactory;
import com.selterio.rodataprovider.data.database.LicenseTable;
import com.selterio.rodataprovider.data.database.PackageTable;
import com.selterio.rodataprovider.data.models.License;
import com.selterio.rodataprovider.dataproviders.AppConfigSettings;
import com.selterio.rodataprovider.dataproviders.ConfigProvider;
import com.selterio.rodataprovider.utils.Device;
import com.selterio.utils.AppUtils;
import com.selterio.utils.DateTimeUtils;
import com.selterio.utils.EncryptDecryptHelper;
import com.evmevia.communication.IWSEventListener;
import com.evmevia.communication.SCTWSResponse;
import com.evmevia.logger.Log;
import com.evmevia.notification.IEventListener;

import java.util.ArrayList;

/**
 * Description: This class is used to Perform Tasks related to the Licence Manager such as refresh mylicences etc
 */

public class LicenseManager implements IEventListener, IAppInitializerProcess {

    public static final String INACTIVE = "-1";
    /**
     * Number of licences requested per page in getMylicenses.
     */
    private static final int PAGE_SIZE = 500;
    private final String TAG = getClass().getSimpleName() + ": ";
    /**
     * To manage blocking thread in License manager.
     */
    private Object mMonitor = new Object();
    /**
     * To hold the single instance of LicenseManager Class.
     */
    private static LicenseManager sLicenseManager;
    /**
     * To hold the License Validation error code
     */
    private int licenseValidationErrorcode;
    /**
     * To hold the list of Licenses those which going to validate on server.
     */
    private ArrayList<License> mLicensesForOnlineValidation;
    /**
     * To hold the reference of the Thread getting the licences from server
     */
    private Thread licenseThread;
    /**
     * To hold the value whether there are more licences to receive from the server
     */
    private boolean isLicensesAvailable = true;
    /**
     * Holds how many licence validations to process at a time
     */
    private final int PROCESS_CHUNK_SIZE = 10;
    /**
     * To hold the index of license list.
     */
    private int mCurrentIndex = 0;

    /**
     * Resets the current package licence key and package id
     *
     */
    public void resetPackageData() {
        LicenseSettings.getInstance().setCurrentPackageLicenseKey(null);
        LicenseSettings.getInstance().setCurrentPackageId(LicenseManager.INACTIVE);
    }

    /**
     * Registers this manager as listener on its notifiers
     */
    private void registerListeners() {
        // sLicenseManager is registered, not this, so init() must be called on the instance from
        // getInstance().
        ROMainNotifierFactory.getInstance().getNotifier(101).registerListener(sLicenseManager, 500);
        ROMainNotifierFactory.getInstance().getNotifier(104).registerListener(sLicenseManager, 500);
        ROMainNotifierFactory.getInstance().getNotifier(102).registerListener(sLicenseManager, 500);

    }

    /**
     * Unregisters this manager from its notifiers
     */
    private void unRegisterListeners() {
        ROMainNotifierFactory.getInstance().getNotifier(101).unRegisterListener(sLicenseManager);
        ROMainNotifierFactory.getInstance().getNotifier(104).unRegisterListener(sLicenseManager);
        ROMainNotifierFactory.getInstance().getNotifier(102).unRegisterListener(sLicenseManager);
    }

    /**
     * Instantiates a new Licence Manager class reference.
     */
    private LicenseManager() {
    }

    /**
     * To get the only instance of LicenseManger class.
     * @return instance of LicenseManager class
     */
    public synchronized static LicenseManager getInstance() {
        if (sLicenseManager == null) {
            sLicenseManager = new LicenseManager();
        }
        return sLicenseManager;
    }

    /**
     * Initializes the Licence Manager and registers the notifiers
     */
    public void init() {
        registerListeners();
    }

    /**
     * Retrieves the error code generated at the last license validation
     * @return error code for license validation
     */
    public int getLicenseValidationErrorCode() {
        return licenseValidationErrorcode;
    }

    /***
     * To set  License Validation error code
     *
     * @param errorcode : licence validation error code
     */
    public void setLicenseValidationErrorCode(int errorcode) {
        licenseValidationErrorcode = errorcode;
    }

    /**
     * Notification event receiver.
     * 1203, 1204 -- validate the licenses
     * 1202       -- compare the saved date with the current date
     * 1214       -- report the license thread status to the app initializer
     *
     * @param eventType the event type
     * @param eventData the event data
     * @return int value
     */
    @Override
    public int eventNotify(int eventType, Object eventData) {
        switch (eventType) {
            case 1203:
                validateLicense();
                break;

            case 1204:
                validateLicense();
                break;

            case 1202:
                compareAndSetCurrentDateToSystemSettings();
                return 1;

            case 1214:
                // eventData must be a non-null Boolean. Null throws NullPointerException when
                // unboxed.
                boolean isTerminated = (Boolean) eventData;
                if (isTerminated) {
                    // Event 1 reports termination and 2 reports the other case. The
                    // InitializerEventObject carries type 3, which matches getType().
                    ROMainNotifierFactory.getInstance().getNotifier(112).eventNotify(1,
                            new InitializerEventObject(3, 1214));
                } else {
                    ROMainNotifierFactory.getInstance().getNotifier(112).eventNotify(2,
                            new InitializerEventObject(3, 1214));
                }
                break;
            default:
        }
        return 2;
    }

    /**
     * To get the formatted last license check date
     * @return last license check date, or null if none is stored
     */
    public String getFormattedLicCheckDate() {

        LicenseSettings licenseSettings = LicenseSettings.getInstance();
        EncryptDecryptHelper encyptDecryptHelper = new EncryptDecryptHelper();
        Long lastSetDate;
        String encryptedString = licenseSettings.getCurrentTimeStamp();
        if (!TextUtils.isEmpty(encryptedString)) {
            try {
                lastSetDate = (Long) encyptDecryptHelper.decodeData(encryptedString);
            } catch (Exception e) {
                // A stamp that cannot be decoded is cleared, so later reads start from "nothing
                // stored".
                licenseSettings.setCurrentTimeStamp("");
                return null;
            }
            // The stamp is stored 10 s before the moment it was saved, so near midnight the date
            // shown can be the previous day.
            return DateTimeUtils.getDate(lastSetDate, "dd/MM/yyyy");
        }
        return null;
    }

    /**
     * Description: Get the saved date, Get current date, Compares both the date and set current date to shared preference.
     *
     * @return true if the current time is greater than the saved one, else false
     */
    public boolean compareAndSetCurrentDateToSystemSettings() {
        LicenseSettings licenseSettings = LicenseSettings.getInstance();
        EncryptDecryptHelper encyptDecryptHelper = new EncryptDecryptHelper();
        // -1 stands for "no usable saved time" (nothing stored, or decoding failed), so the
        // comparison below always passes and a timestamp gets stored.
        Long lastSetDate = (long) -1;
        String encryptedString = licenseSettings.getCurrentTimeStamp();
        if (!TextUtils.isEmpty(encryptedString)) {
            try {
                lastSetDate = (Long) encyptDecryptHelper.decodeData(encryptedString);
            } catch (Exception e) {
                licenseSettings.setCurrentTimeStamp("");
            }
        }
        Log.log(3, " " + TAG + "compareAndSetCurrentDateToSystemSettings: getSavedDate: " + android.text.format.DateFormat.format("dd MM yyyy: hh mm", lastSetDate));
        Long currentDate = System.currentTimeMillis();
        // Returns false when the clock is at or before the saved time. This happens when the
        // device time has been set back.
        if (currentDate > lastSetDate) {
            Log.log(3, " " + TAG + "compareAndSetCurrentDateToSystemSettings: setDate: " + android.text.format.DateFormat.format("dd MM yyyy: hh mm", currentDate));
            setCurrentDateToSystemSettings();
            return true;
        } else {
            return false;
        }
    }

    /**
     * Description: Stores the current date, less ten seconds, in encoded format in the license settings
     *
     */
    private void setCurrentDateToSystemSettings() {
        LicenseSettings licenseSettings = LicenseSettings.getInstance();
        EncryptDecryptHelper encyptDecryptHelper = new EncryptDecryptHelper();
        Long currentDate = System.currentTimeMillis();
        Log.log(3, TAG + "setCurrentDateToSystemSettings: setDate: " + android.text.format.DateFormat.format("dd MM yyyy: hh mm", currentDate));
        // The saved time is 10 s earlier than now. For example, now = 1,000,000 ms stores 990,000
        // ms, so a check right after storing still sees the clock as moving forward.
        String encodedString = encyptDecryptHelper.encodeData(currentDate - 10000L);
        licenseSettings.setCurrentTimeStamp(encodedString);
    }

    /**
     * To validate all the Licenses from the server if network is  available.
     */
    public void validateLicenseOnline() {
        Log.log(4, TAG + "Validating licenses online.");
        mLicensesForOnlineValidation = getLicensesForPurchesedPackages();
        mCurrentIndex = 0;
        validateLicenseAPI();
    }

    /**
     * To call the license validation API with chunks of chunk size(10).
     */
    private void validateLicenseAPI() {
        // Chunks are sent one at a time. Each next chunk starts from ValidateLicensesListener
        // after the previous reply. With 23 licences the windows are [0,10), [10,20) and [20,23).
        // Then mCurrentIndex is 30, which is >= 23, so event 1214 with true ends the run.
        int endIndex = mCurrentIndex + PROCESS_CHUNK_SIZE;
        if (mLicensesForOnlineValidation == null) {
            fireLicenseValidationEvent(1214, true);
            mLicensesForOnlineValidation = null;
            return;
        }
        int size = mLicensesForOnlineValidation.size();
        if (size <= 0) {
            fireLicenseValidationEvent(1214, true);
            mLicensesForOnlineValidation = null;
            return;
        }
        if (mCurrentIndex >= size) {
            fireLicenseValidationEvent(1214, true);
            mLicensesForOnlineValidation = null;
            return;
        }
        int actualEndIndex = size < endIndex ? size : endIndex;
        // The sublist is copied so the request gets its own list, not a view backed by
        // mLicensesForOnlineValidation.
        ArrayList<License> list = new ArrayList<>(mLicensesForOnlineValidation.subList(mCurrentIndex, actualEndIndex));
        if (list.size() > 0) {
            ValidateLicenses validateLicenses = new ValidateLicenses(new Device().getUniqueDeviceId(MainApplication.sContext), System.currentTimeMillis(), UserSettings.getInstance().getUserEmail(), list, new ValidateLicensesListener());
            validateLicenses.send();
        } else {
            mLicensesForOnlineValidation = null;
            fireLicenseValidationEvent(1214, true);
        }
    }

    /**
     * Fetches the user's licences from the server page by page on a background thread,
     * then updates the free package licences and deletes the deactivated ones
     * @param userId       user id sent with the request
     * @param statusOption not used; the request always asks with status option 1
     */
    public void getMylicenses(final String userId, final int statusOption) {
        licenseThread = new Thread(new Runnable() {
            @Override
            public void run() {
                synchronized (mMonitor) {
                    isLicensesAvailable = true;
                    new LicenseTable().updateAll(null, null);
                    int pageNumber = 0;
                    // Only GetMyLicensesListener ends this loop, by clearing isLicensesAvailable
                    // on response code -1 or 0. Any other reply asks for the next page.
                    while (isLicensesAvailable) {

                        GetMyLicensesListener listener = new GetMyLicensesListener();
                        int applicationType = ConfigProvider.getInstance().getAppId();
                        String os = new Device().getDeviceOSName();
                        String version = new AppUtils().getApplicationVersion();
                        String user = userId;
                        long timestamp = System.currentTimeMillis();
                        String deviceId = new Device().getUniqueDeviceId(MainApplication.sContext);
                        GetMyLicensesRequest licensesRequest = new GetMyLicensesRequest(applicationType, os, version, user, timestamp, deviceId, pageNumber, PAGE_SIZE, 1);
                        GetMyLicenses getMyLicenses = new GetMyLicenses(listener, licensesRequest);
                        getMyLicenses.send();
                        try {
                            // The worker holds mMonitor from the send until this wait, and the
                            // listener needs mMonitor to notify. A reply cannot wake the thread
                            // before it is waiting, and wait() releases the monitor so the
                            // listener can get in.
                            mMonitor.wait();
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        // This also runs after an InterruptedException, so an interrupted wait
                        // still moves on and requests the next page.
                        pageNumber += 1;
                    }
                    // Free package licences are forced to status 1 only after every page is
                    // stored. The delete of status "-1" below then keeps them, even if the server
                    // sent them as inactive.
                    updateFreePackages();
                    deleteDeactivatedLicenses();
                }
            }
        });
        licenseThread.start();
    }

    /**
     * To handle the response from the server
     */
    class GetMyLicensesListener implements IWSEventListener {

        @Override
        public void onServerDataReceived(SCTWSResponse sctwsResponse) {
            ArrayList<License> licensesList = null;
            int responseCode = sctwsResponse.getResponseCode();
            Log.log(4, TAG + "GetLicenseByTokenListener: onServerDataReceived(" + responseCode + ")");

            // For -1 or 0 the thread is woken here, before this reply's licences are saved below,
            // so the loop can end while this page is still being written.
            if (responseCode == -1 || responseCode == 0) {
                isLicensesAvailable = false;
                synchronized (mMonitor) {
                    mMonitor.notifyAll();
                }
            }

            if (sctwsResponse.getResponse() instanceof ArrayList) {
                licensesList = (ArrayList<License>) sctwsResponse.getResponse();
                if (licensesList != null) {
                    int count = licensesList.size();
                    for (License license : licensesList) {
                        // Each licence is upserted by ownerId. Integer.valueOf throws
                        // NumberFormatException for a non-numeric entity id, and the remaining
                        // licences of this page are then not stored.
                        int entityId = Integer.valueOf(license.getLicenseEntityId());
                        ArrayList<Object> previous = new LicenseTable().load("ownerId = ?", new String[]{"" + entityId}, null, null, null, null);
                        if (previous.size() == 0) {
                            new LicenseTable().save(license);
                        } else {
                            new LicenseTable().update(license, "ownerId = ?", new String[]{String.valueOf(entityId)});
                        }
                    }
                }
            }
            synchronized (mMonitor) {
                mMonitor.notifyAll();
            }

            // Event 1228 on notifier 102 is fired only once paging has stopped.
            if (!isLicensesAvailable)
                ROMainNotifierFactory.getInstance().getNotifier(102).eventNotify(1228, null);
        }
    }

    /**
     * To fire the license validation event with event data.
     * @param event event enum  value type
     * @param data  data to be sent along with the event
     */
    private void fireLicenseValidationEvent(int event, Object data) {
        // This manager listens on notifier 102 itself, so the 1214 fired by validateLicenseAPI
        // comes back through eventNotify and is reported to the initializer.
        ROMainNotifierFactory.getInstance().getNotifier(102).eventNotify(event, data);
    }


    /**
     * This method used to get the license from the server based on the token
     * @param token      token provided from the server
     * @param tokenType tokenType provided from the server
     */
    public void getLicense(String token, String tokenType) {
        GetLicenseByTokenListener getLicenseByTokenListener = new GetLicenseByTokenListener();
        GetLicenseByToken getLicenseByToken = new GetLicenseByToken(getLicenseByTokenListener, token, tokenType);
        getLicenseByToken.send();
    }

    /**
     * To handle response from the server
     */
    class GetLicenseByTokenListener implements IWSEventListener {

        @Override
        public void onServerDataReceived(SCTWSResponse sctwsResponse) {
            ArrayList<License> licenseList = null;
            int responseCode = sctwsResponse.getResponseCode();
            // Only a 200 reply is read as a licence list. An empty list, or any other code, fires
            // 1207 with the response.
            if (responseCode == 200) {
                licenseList = (ArrayList<License>) sctwsResponse.getResponse();
            } else {
                sctwsResponse.setResponse((String) sctwsResponse.getResponse());
            }

            Log.log(4, TAG + "GetLicenseByTokenListener: onServerDataReceived(" + responseCode + ")");
            if (licenseList != null && licenseList.size() != 0) {
                for (License license : licenseList) {
                    License previousLicense = getLicenseByPackageId(String.valueOf(license.getLicenseEntityId()));
                    if (previousLicense == null) {
                        new LicenseTable().save(license);
                    } else if (previousLicense != null && previousLicense.getStatus() == 0) {
                        new LicenseTable().delete(null, null);
                        new LicenseTable().save(license);
                    } else {
                        new LicenseTable().update(license, "ownerId = ?", new String[]{String.valueOf(license.getLicenseEntityId())});
                    }
                }
                // After new licences are stored, the current package is reset to no key and id
                // INACTIVE before 1206 is fired.
                LicenseSettings.getInstance().setCurrentPackageLicenseKey(null);
                LicenseSettings.getInstance().setCurrentPackageId(INACTIVE);
                fireLicenseValidationEvent(1206, null);

            } else {
                fireLicenseValidationEvent(1207, sctwsResponse);
            }
        }
    }

    /**
     * Validates the licenses online if the network is available, else offline
     * @return always true
     */
    public boolean validateLicense() {
        // The choice between online and offline is made once per call. An online run can still
        // fall back to offline on a failed reply.
        if (MainApplication.isNetworkAvailable()) {
            validateLicenseOnline();
        } else {
            validateLicenseOffline();
        }
        return true;
    }

    @Override
    public void execute() {
        validateLicense();
    }

    @Override
    public boolean isProcessType(int processType) {
        // Type 3 matches getType(), and it is the type carried in the 1214 reports to the
        // initializer.
        return 3 == processType;
    }

    @Override
    public int getType() {
        return 3;
    }

    @Override
    public void setType(int type) {

    }

    @Override
    public int getState() {
        return 0;
    }

    @Override
    public void setState(int state) {

    }

    @Override
    public int getPriority() {
        return 0;
    }

    @Override
    public void handleError(InitializerEventObject eventObject) {
    }

    /**
     * To validate licence from  local database.
     */
    private void validateLicenseOffline() {
        Log.log(4, TAG + "Validating licenses offline.");
        new LicenseValidator().execute();
    }

    public ArrayList<License> getLicensesFromDB() {
        // Only rows whose ownerId equals their purchasePackageId are returned.
        String clause = "ownerId = purchasePackageId";
        ArrayList<License> list = new ArrayList<License>();
        for (License license : (ArrayList<License>) (ArrayList) new LicenseTable().load(clause, null, null, null, null, null)) {
            list.add(license);
        }
        return list;
    }

    public ArrayList<License> getActiveLicensesFromPurchasedPackages() {
        ArrayList<License> licensesList = getLicensesForPurchesedPackages();
        ArrayList<License> activeLicenseList = new ArrayList<License>();

        for (License license : licensesList) {
            if (license.getStatus() == 1)
                activeLicenseList.add(license);
        }
        return activeLicenseList;
    }

    /**
     * To get the only purchased package licenses.
     * @return list of purchased package licenses.
     */
    public ArrayList<License> getLicensesForPurchesedPackages() {
        return removeFreePackages(getLicensesFromDB());
    }

    private ArrayList<License> removeFreePackages(ArrayList<License> licenseList) {
        ArrayList<com.selterio.rodataprovider.data.models.Package> freePackages = PackageManager.getInstance().getFreePackages();
        if (null != licenseList) {
            int count = licenseList.size();
            // The loop walks backwards so that removing an entry does not shift the entries still
            // to be visited. The passed list itself is changed and returned, and null gives a new
            // empty list.
            for (int index = count - 1; index >= 0; index--) {
                License license = licenseList.get(index);
                String licenseOwnerId = license.getLicenseEntityId();
                for (com.selterio.rodataprovider.data.models.Package pkg : freePackages ) {

                    // Package ids are matched against licence owner ids without regard to case.
                    if (pkg.getId().equalsIgnoreCase(licenseOwnerId)) {
                        licenseList.remove(license);
                        break;
                    }
                }
            }
        } else {
            licenseList = new ArrayList<License>();
        }
        return licenseList;
    }


    public ArrayList<License> getPackageLicense() {
        ArrayList<License> licensesList = new ArrayList<License>();
        ArrayList<Object> packages = new PackageTable().load(null, null, null, null, null, null);
        if (packages != null && packages.size() != 0) {
            for (com.selterio.rodataprovider.data.models.Package pkg : (ArrayList<com.selterio.rodataprovider.data.models.Package>) (ArrayList) packages) {
                // A package without a licence adds a null entry, so callers can get nulls in this
                // list.
                licensesList.add(getLicenseByPackageId(pkg.getId()));
            }
        }
        return licensesList;
    }

    public ArrayList<License> getLicensesFromDB(int incativeStaus) {
        ArrayList<License> list = new ArrayList<License>();
        // The status value is concatenated into the clause, so rows with any other status,
        // including null handling by the database, decide the result.
        String clause = "status!=" + incativeStaus;
        for (License license : (ArrayList<License>) (ArrayList) new LicenseTable().load(clause, null, null, null, null, null)) {
            list.add(license);
        }
        return list;
    }

    public ArrayList<License> getActivePackageByUserId() {
        LicenseSettings ls = LicenseSettings.getInstance();
        String userId = UserSettings.getInstance().getUserEmail();
        ArrayList<License> activeLicenseList = new ArrayList<License>();
        String clause = "";
        String[] clauseArgs = null;
        // Licences are filtered by user only for licence type 1 with a non-empty email. Otherwise
        // all users' rows count.
        if (ls.getLicenseType() == 1 && userId != null && !userId.isEmpty()) {
            clause = "userId = ? AND ";
            clauseArgs = new String[]{userId};
        }
        // Statuses 202, -1006 and 1002 are left out of the paid part. Free package licences are
        // added below whatever their status.
        clause += "status NOT IN (202,-1006,1002)";
        ArrayList<Object> licenseList = new LicenseTable().load(clause, clauseArgs, null, null, null, null);
        Log.log(4, TAG + " getActivePackageByUserId: paid package size: " + licenseList.size());
        for (License license : (ArrayList<License>) (ArrayList) licenseList) {
            activeLicenseList.add(license);
        }

        ArrayList<com.selterio.rodataprovider.data.models.Package> freePackageList = PackageManager.getInstance().getFreePackages();
        if (freePackageList != null) {
            int size = freePackageList.size();
            Log.log(4, TAG + " getActivePackageByUserId: free package size: " + size);
            for (int index = 0; index < size; index++) {
                License freeLicense = getLicenseByPackageId(freePackageList.get(index).getId());
                Log.log(4, TAG + " getActivePackageByUserId: free package lic: " + freeLicense);
                if (freeLicense != null) {
                    Log.log(4, TAG + " getActivePackageByUserId: free package lic: " + freeLicense.toString());
                    // Remove then add puts each free licence once, at the end of the list. The
                    // remove depends on License.equals matching the loaded row.
                    activeLicenseList.remove(freeLicense);
                    activeLicenseList.add(freeLicense);
                }

            }
        }
        return activeLicenseList;
    }

    public License getLicenseByKey(String key) {
        ArrayList<License> list = new ArrayList<License>();
        String[] clause = new String[]{key};
        ArrayList<Object> licenses = new LicenseTable().load("licenseKey = ?", clause, null, null, null, null);

        for (License license : (ArrayList<License>) (ArrayList) licenses) {
            list.add(license);
        }

        // When several rows share a key, the first loaded row is returned.
        if (list.size() > 0)
            return list.get(0);
        else
            return null;
    }

    /**
     * To get the license by packageId from database.
     * @param packageId : package id
     * @return license of packageId
     */
    public License getLicenseByPackageId(String packageId) {
        ArrayList<License> licenseArrayList = new ArrayList<License>();
        ArrayList<Object> licenses = new LicenseTable().load("ownerId = ?", new String[]{packageId}, null, null, null, null);
        if (licenses != null && licenses.size() > 0)
            for (License license : (ArrayList<License>) (ArrayList) licenses) {
                licenseArrayList.add(license);
            }

        if (licenseArrayList.size() > 0)
            return licenseArrayList.get(0);
        else
            return null;
    }

    public ArrayList<License> getLicenseByPackageId(ArrayList<String> listpakageids) {
        // The list's toString builds the IN clause. For example, [12, 34] becomes "(12, 34)".
        // Values go in unquoted, and an empty list gives "()".
        String strArr = String.valueOf(listpakageids);
        strArr = strArr.replace("[", "(");
        strArr = strArr.replace("]", ")");
        ArrayList<License> list = new ArrayList<License>();
        String clause = "ownerId IN " + strArr;
        for (License license : (ArrayList<License>) (ArrayList) new LicenseTable().load(clause, null, null, null, null, null)) {
            list.add(license);
        }
        return list;
    }

    /**
     * To get the user purchase licenses from database
     * @return List of user purchased package licenses
     */
    public ArrayList<License> getUsersPaidLicenses() {
        Log.log(4, TAG + " getUsersPaidLicenses: ");
        return removeFreePackages(getActivePackageByUserId());
    }

    /**
     * To check whether the licence is valid or not( not expired)
     *
     * @param license license to check
     * @return true if valid
     */
    public boolean isLicenseValid(License license) {
        String key = license != null ? license.getLicenseKey() : null;
        // A licence counts as valid only with a non-empty key and a status outside 1002, 1003,
        // 1004, 202, 201, 203 and 403.
        if (key != null && !key.isEmpty() && license != null && license.getStatus() != 1002 && license.getStatus() != 1003 && license.getStatus() != 1004 && license.getStatus() != 202 && license.getStatus() != 201 && license.getStatus() != 203 && license.getStatus() != 403) {
            return true;
        }

        return false;
    }

    /***
     * To check whether the current package is active
     *
     * @return true if active , otherwise false
     */
    public boolean isCurrentLicenseValid() {
        String key = LicenseSettings.getInstance().getCurrentPackageLicenseKey();
        if (key == null || key.isEmpty()) {
            return false;
        } else {
            License license = getLicenseByKey(key);
            if (license != null && license.getStatus() != 1002 && license.getStatus() != 1003 && license.getStatus() != 1004 && license.getStatus() != 202 && license.getStatus() != 201 && license.getStatus() != 203 && license.getStatus() != 403) {
                return true;

            } else {
                return false;
            }
        }
    }

    /**
     * @param license To update the license in database
     */
    public void updateLicense(License license) {
        new LicenseTable().update(license, "licenseKey = ?", new String[]{String.valueOf(license.getLicenseKey())});
    }

    /**
     * To delete the license from database
     *
     * @param license license to delete
     */
    public void deleteLicense(License license) {
        new LicenseTable().delete("licenseKey = ?", new String[]{String.valueOf(license.getLicenseKey())});
    }

    /**
     * To get the license of a package, chosen by the purchase level of its root package
     *
     * @param pkg package to get the license
     * @return license of the package, or null if the root package is not found
     */
    public License getLicense(com.selterio.rodataprovider.data.models.Package pkg) {
        com.selterio.rodataprovider.data.models.Package rootPackage = PackageManager.getInstance().getPackageByPackageId(pkg.getRootPkgId());
        if (rootPackage != null) {
            // At purchase level 1 the licence belongs to the package itself. At any other level it
            // belongs to the root package.
            if (rootPackage.getPurchaseLevel() == 1) {
                return getLicenseByPackageId(pkg.getId());
            } else {
                return getLicenseByPackageId(rootPackage.getId());
            }
        } else {
            return null;
        }
    }

    /**
     * To update the free packages license status in db (the configured free package's too, whose
     * tree may not be stored yet).
     */
    private void updateFreePackages() {
        for (License license : (ArrayList<License>) (ArrayList) new LicenseTable().load(null, null, null, null, null, null)) {
            String ownerId = license.getLicenseEntityId();
            if (PackageManager.getInstance().isFreePackage(ownerId) || String.valueOf(AppConfigSettings.getInstance().getFreePackageId()).equals(ownerId)) {
                license.setStatus(1);
                new LicenseTable().update(license, "ownerId =?", new String[]{ownerId});
            }
        }
    }

    /**
     * To delete the all deactivated licences from db.
     */
    private void deleteDeactivatedLicenses() {
        // INACTIVE ("-1") serves both as the "no package" id and as the deactivated status value
        // matched here.
        new LicenseTable().delete("status = ?", new String[]{INACTIVE});
    }

    /**
     * To hold the validate licences listener class
     */
    private class ValidateLicensesListener implements IWSEventListener {
        @Override
        public void onServerDataReceived(SCTWSResponse sctwsResponse) {
            int responseCode = sctwsResponse.getResponseCode();
            Log.log(4, TAG + "ValidateLicensesListener: onServerDataReceived(" + responseCode + ")");
            // A non-200 reply switches to offline validation. No later chunks are sent, and this
            // path does not fire 1214.
            if (responseCode != 200) {
                validateLicenseOffline();
            } else {

                // The index moves forward before the next validateLicenseAPI call. Otherwise the
                // same chunk would be sent again.
                mCurrentIndex = mCurrentIndex + PROCESS_CHUNK_SIZE;
                ArrayList<License> list = (ArrayList<License>) sctwsResponse.getResponse();
                String currentLicenseKey = LicenseSettings.getInstance().getCurrentPackageLicenseKey();
                for (License license : list) {
                    License lic = getLicenseByKey(license.getLicenseKey());
                    if (null != lic) {
                        if (license.getLicenseError() != null) {
                            int errorStatusCode = license.getLicenseError().getErrorCode();
                            if (errorStatusCode == 1002 || errorStatusCode == 1003 || errorStatusCode == 1004 || errorStatusCode == 202 || errorStatusCode == 201 || errorStatusCode == 203
                                    || errorStatusCode == 403 || errorStatusCode == 410) {
                                errorStatusCode = license.getLicenseError().getErrorCode();
                                lic.setValidateDate(String.valueOf(System.currentTimeMillis()));
                                lic.setStatus(errorStatusCode);
                                // For data provider source 1 or 3, a licence the server rejects is
                                // deleted locally. For any other source, it is kept with the error
                                // code as its status.
                                if (ConfigProvider.getInstance().getDataProviderSource() == 1
                                        || ConfigProvider.getInstance().getDataProviderSource() == 3)
                                    deleteLicense(lic);
                                else
                                    updateLicense(lic);

                                // The validation error code is recorded for the current package's
                                // licence, and for any licence with 410.
                                if (license.getLicenseKey().equals(currentLicenseKey) || errorStatusCode == 410) {
                                    Log.log(4, TAG + "Error in onServerDataReceived of Licenses : " + errorStatusCode);
                                    setLicenseValidationErrorCode(errorStatusCode);
                                }
                            }
                        } else {
                            // Only a licence the server accepts, with no error, refreshes the
                            // stored check timestamp and sets the error code to 200. Licences not
                            // found locally by key are skipped. Error codes outside the list above
                            // leave the local licence unchanged.
                            setCurrentDateToSystemSettings();
                            //Updating local licence details with the server details
                            lic.setExpiryDate(license.getExpiryDate());
                            lic.setValidateDate(String.valueOf(System.currentTimeMillis()));
                            lic.setStatus(license.getStatus());
                            setLicenseValidationErrorCode(200);

                            if (license.getLicenseKey().equals(currentLicenseKey) || ConfigProvider.getInstance().getFeatureUiType() == 1) {
                                lic.setStatus(license.getStatus());
                            }
                            updateLicense(lic);
                        }
                    }
                }
                validateLicenseAPI();
            }
        }
    }
}
