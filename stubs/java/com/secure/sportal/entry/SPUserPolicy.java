/* Replacement for the outside SDK com.secure.sportal (not available): the user policy keys
 * of the user data. */
package com.secure.sportal.entry;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class SPUserPolicy {
    public boolean vspaceEnable;
    public int vspaceEraseOnTimeout;
    public boolean dmEnable;
    public boolean dmCameraEnable;
    public int dmPasswordType;
    public int dmPasswordLen;
    public int dmLockScreen;
    public boolean gestureEnable;
    public int gestureExpires;
    public int gestureLogin;
    public boolean inetBlockingEnable;
    public List<String> inetBlockingBlackList = new ArrayList<>();

    public void parseFromJSON(JSONObject json) {
        vspaceEnable = json.optInt("vspace_enable", 0) != 0;
        vspaceEraseOnTimeout = json.optInt("vspace_erase_timeout", 0);
        dmEnable = json.optInt("dm_enable", 0) != 0;
        dmCameraEnable = json.optInt("dm_camera_enable", 1) != 0;
        dmPasswordType = json.optInt("dm_password_type", 0);
        dmPasswordLen = json.optInt("dm_password_len", 0);
        dmLockScreen = json.optInt("dm_lock_screen", 0);
        gestureEnable = json.optInt("gesture_enable", 0) != 0;
        gestureExpires = json.optInt("gesture_expires", 0);
        gestureLogin = json.optInt("gesture_login", 0);
        inetBlockingEnable = json.optInt("inet_blocking_enable", 0) != 0;
        inetBlockingBlackList.clear();
        JSONArray black = json.optJSONArray("inet_blocking_blacklist");
        for (int i = 0; black != null && i < black.length(); i++) inetBlockingBlackList.add(black.optString(i));
    }
}
