package com.ralbeza.mxaudioplayer.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Saved first-run state of the splash screen: whether every permission was once granted
 * (isLogin) and whether a permission answer was once acted on (onRequestPerm). Both are 0 until
 * set.
 */
public class UserPref {

    private static final String PREF_NAME = "user_pref";
    private static final String IS_LOGIN = "is_login";
    private static final String ON_REQUEST_PERM = "on_request_perm";

    private SharedPreferences pref;

    public UserPref(Context context) {
        pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public int getisLogin() {
        return pref.getInt(IS_LOGIN, 0);
    }

    public void setisLogin(int isLogin) {
        pref.edit().putInt(IS_LOGIN, isLogin).apply();
    }

    public int getOnRequestPerm() {
        return pref.getInt(ON_REQUEST_PERM, 0);
    }

    public void setOnRequestPerm(int onRequestPerm) {
        pref.edit().putInt(ON_REQUEST_PERM, onRequestPerm).apply();
    }
}
