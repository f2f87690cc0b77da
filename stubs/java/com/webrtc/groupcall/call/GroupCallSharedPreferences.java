// Stand-in for the group-call (screen share) module, a separate program: it only keeps the values
// it is given in its own shared preferences.
package com.webrtc.groupcall.call;

import android.content.Context;
import android.content.SharedPreferences;

public class GroupCallSharedPreferences {

    private static final GroupCallSharedPreferences sInstance = new GroupCallSharedPreferences();
    private static SharedPreferences sPreferences;

    public static GroupCallSharedPreferences getInstance() {
        return sInstance;
    }

    public static void initPrefController(Context context) {
        sPreferences = context.getSharedPreferences("group_call", Context.MODE_PRIVATE);
    }

    private void put(String key, String value) {
        if (sPreferences != null) {
            sPreferences.edit().putString(key, value).apply();
        }
    }

    public void setUserId(String userId) {
        put("user_id", userId);
    }

    public void setRoomid(String roomId) {
        put("room_id", roomId);
    }

    public void setKmsSocketUrl(String url) {
        put("kms_socket_url", url);
    }
}
