package com.selterio.featurecontrollers;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.selterio.R;
import com.selterio.data.dataproviders.LicenseSettings;
import com.selterio.data.dataproviders.UserSettings;
import com.selterio.notification.ROMainNotifierFactory;
import com.selterio.rodataprovider.data.database.UserTable;
import com.selterio.rodataprovider.data.models.User;
import com.selterio.rodataprovider.dataproviders.ConfigProvider;
import com.selterio.rodataprovider.dataproviders.MasterDataProvider;
import com.selterio.utils.MemoryUtils;

import org.json.JSONObject;

import java.io.File;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.ArrayList;

/**
 * The logged-in user: stored in UserTable (one row) and UserSettings. Profile events go to
 * notifier 114 (1222 profile, 1223 error code), photo events to 122 (1238 removed, 1240 error),
 * logout to 109 (1109 done, 1110 error code).
 */
public class UserManager {

    public User getUser() {
        ArrayList<Object> rows = new UserTable().load(null, null, null, null, null, "1");
        return rows.size() > 0 ? (User) rows.get(0) : null;
    }

    /**
     * Stores iUser as the logged-in user.
     */
    public void loginUser(User iUser) {
        updateUserTable(iUser);
        UserSettings.getInstance().setUserEmail(iUser.getUserId());
        UserSettings.getInstance().setIsUserLoggedIn(true);
        LicenseSettings.getInstance().setLicenseSettingsValid(false);
    }

    public void updateUserTable(User iUser) {
        UserTable table = new UserTable();
        table.delete(null, null);
        table.save(iUser);
    }

    public String getUserEmailId() {
        User user = getUser();
        return user != null ? user.getUserId() : UserSettings.getInstance().getUserEmail();
    }

    public String getUserId() {
        return getUserEmailId();
    }

    public String getUserGender() {
        User user = getUser();
        return user != null ? user.getGender() : null;
    }

    public String getMD5UserName() {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(String.valueOf(getUserEmailId()).getBytes("UTF-8"));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * @return where the profile photo is kept, "" without a user
     */
    public String getProfilePhotoPath() {
        User user = getUser();
        if (user == null) {
            return "";
        }
        if (user.getUserPhotoPath() != null && !user.getUserPhotoPath().isEmpty()) {
            return user.getUserPhotoPath();
        }
        return new File(MasterDataProvider.getContext().getFilesDir(), "profile_" + getMD5UserName() + ".jpg").getAbsolutePath();
    }

    /**
     * Where the camera writes a new profile photo (see ProfileController.captureImage).
     */
    public String getTempImageFilePath() {
        Context context = MasterDataProvider.getContext();
        return new File(new MemoryUtils().getInternalStoragePath() + File.separator + context.getString(R.string.app_name),
                context.getString(R.string.temp_image_file_name)).getAbsolutePath();
    }

    /**
     * Forgets a stored photo path whose file is gone, so the photo is fetched again.
     */
    public void checkUserPhoto() {
        User user = getUser();
        if (user != null && user.getUserPhotoPath() != null && !user.getUserPhotoPath().isEmpty()
                && !new File(user.getUserPhotoPath()).exists()) {
            user.setUserPhotoPath("");
            updateUserTable(user);
        }
    }

    public void deleteProfilePhoto() {
        String path = getProfilePhotoPath();
        if (!path.isEmpty()) {
            new File(path).delete();
        }
    }

    public void getUserProfile(final String iUserId) {
        call("GET", "/profile", iUserId, 114, 1223, new Result() {
            @Override
            public void done(String iBody) throws Exception {
                User user = new User(new JSONObject(iBody));
                User stored = getUser();
                if (stored != null && String.valueOf(iUserId).equals(stored.getUserId())) {
                    user.setUserPhotoPath(stored.getUserPhotoPath());
                    updateUserTable(user);
                }
                notify(114, 1222, user);
            }
        });
    }

    public void removeProfilePhoto() {
        call("POST", "/profile/photo/remove", getUserEmailId(), 122, 1240, new Result() {
            @Override
            public void done(String iBody) {
                notify(122, 1238, null);
            }
        });
    }

    /**
     * Forgets the user on this device only, as when the server no longer knows the account.
     */
    public void forgetUser() {
        deleteProfilePhoto();
        new UserTable().delete(null, null);
        UserSettings.getInstance().setIsUserLoggedIn(false);
        LicenseSettings.getInstance().setLicenseSettingsValid(false);
        UserSettings.getInstance().setUserEmail("");
        // The same reset as the log-out (BaseController, event 1109), so the next start is the same.
        LicenseSettings.getInstance().setCurrentPackageLicenseKey("");
        LicenseSettings.getInstance().setCurrentPackageId("-1");
        ConfigProvider.getInstance().setLastViewedPackageScreen(-1);
        ConfigProvider.getInstance().loadPackageConfig("-1");
    }

    /**
     * Logs out at the server, then forgets the user, the photo and the cart.
     */
    public void logoutUser() {
        call("POST", "/logout", getUserEmailId(), 109, 1110, new Result() {
            @Override
            public void done(String iBody) {
                forgetUser();
                PackageManager.getInstance().removeAllCart();
                notify(109, 1109, null);
            }
        });
    }

    private abstract static class Result {
        abstract void done(String iBody) throws Exception;

        void notify(final int iNotifier, final int iEvent, final Object iData) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    ROMainNotifierFactory.getInstance().getNotifier(iNotifier).eventNotify(iEvent, iData);
                }
            });
        }
    }

    /**
     * Sends iMethod {base}iPath?userId=iUserId in the background; the body of a 200 answer goes to
     * iResult, a failure to iNotifier as iErrorEvent with code 500.
     */
    private void call(final String iMethod, final String iPath, final String iUserId, final int iNotifier,
                      final int iErrorEvent, final Result iResult) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String body = MasterDataProvider.httpRequest(iMethod, Uri.parse(ConfigProvider.getInstance()
                            .getCompleteBaseUrl() + iPath).buildUpon().appendQueryParameter("userId", iUserId).build().toString());
                    if (body != null) {
                        iResult.done(body);
                        return;
                    }
                } catch (Exception e) {
                    android.util.Log.w("UserManager", e);
                }
                iResult.notify(iNotifier, iErrorEvent, 500);
            }
        }).start();
    }
}
