/*
 * Wraps five private SharedPreferences files, holding the user profile and app flags, the access
 * token and client credentials, post-login tokens, the push registration token, and an add flag
 * with its title. Each save method writes through an editor kept for the object's lifetime and
 * commits synchronously; the getters read values back with fixed defaults. logout clears only the
 * user file and the post-login tokens, then starts MainActivity.
 */
package com.fenvezo;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.HashMap;

public class PrefsManager {
    SharedPreferences userPrefs;
    SharedPreferences tokenPrefs;
    SharedPreferences accessTokenPrefs;
    SharedPreferences gcmPrefs;
    SharedPreferences fbPrefs;

    /**
     * Created once in the constructor and reused; each save method commits, so the puts within one
     * method are written together.
     */
    SharedPreferences.Editor userEditor;
    SharedPreferences.Editor accessTokenEditor;
    SharedPreferences.Editor tokenAfterLoginEditor;
    SharedPreferences.Editor gcmEditor;
    SharedPreferences.Editor fbEditor;

    Context _context;
    int PRIVATE_MODE = Context.MODE_PRIVATE;
    /**
     * Public keys, so other classes can name the same flags.
     */
    public static String appVisibleKey = "appVisible";
    public static String appLaunchKey = "appLaunch";

    public PrefsManager(Context context){
        this._context = context;

        userPrefs = _context.getSharedPreferences("AndroidHivePref", PRIVATE_MODE);
        accessTokenPrefs =_context.getSharedPreferences("AccessTokenPref", PRIVATE_MODE);
        tokenPrefs = _context.getSharedPreferences("TokenAfterLoginPref", PRIVATE_MODE);
        gcmPrefs =_context.getSharedPreferences("DM_GCMPref", PRIVATE_MODE);
        fbPrefs =_context.getSharedPreferences("DM_FBPref", PRIVATE_MODE);

        userEditor = userPrefs.edit();
        accessTokenEditor = accessTokenPrefs.edit();
        tokenAfterLoginEditor = tokenPrefs.edit();
        gcmEditor = gcmPrefs.edit();
        fbEditor = fbPrefs.edit();
    }

    public void setAppLaunch(Boolean flag){
        userEditor.putBoolean(appLaunchKey,flag);
        // commit blocks until the value is written.
        userEditor.commit();
    }
    public void saveAddStuff(Boolean var, String val){
        fbEditor.putBoolean("add_stuff",var);
        fbEditor.putString("add_title", val);
        fbEditor.commit();
    }
    public void saveGcmRegId(String regId){
        System.out.println("gcmToken in saveGCMRegId: "+regId);
        gcmEditor.putString("gcm_token", regId);
        gcmEditor.commit();
    }

    public void saveTokenAfterLogin(String tokenAfterLogin, String refreshToken){
        tokenAfterLoginEditor.putString("token_after_login", tokenAfterLogin);
        tokenAfterLoginEditor.putString("refresh_token", refreshToken);
        tokenAfterLoginEditor.commit();
    }

    public void saveUserInfo(String userId, String uName, String firstName, String lastName, String country, String city, String state, String phone){
        // This is the flag isLoggedIn reads; only logout clears it.
        userEditor.putBoolean("IsLoggedIn", true);
        userEditor.putString("first_name",firstName);
        userEditor.putString("last_name",lastName);
        userEditor.putString("country",country);
        userEditor.putString("user_id",userId);
        userEditor.putString("email",uName);
        // Key names must match the ones getUserInfo reads.
        userEditor.putString("my_city", city);
        userEditor.putString("my_state", state);
        userEditor.putString("my_phone", phone);
        userEditor.commit();
    }



    public void setAppVisible(Boolean flag){
        userEditor.putBoolean(appVisibleKey,flag);
        userEditor.commit();
    }
    public void saveAccessToken(String accessToken){
        accessTokenEditor.putString("access_token", accessToken);
        accessTokenEditor.commit();
    }
    public void saveClientInfo(String clientId, String clientSecret){
        System.out.println("CLIENT_ID:  "+clientId);
        accessTokenEditor.putString("client_id", clientId);
        accessTokenEditor.putString("client_secret", clientSecret);
        accessTokenEditor.commit();
    }
    public void clearTokenAfterLogin(){

        // Removes both the post-login token and the refresh token.
        tokenAfterLoginEditor.clear();
        tokenAfterLoginEditor.commit();
    }

    public String getGcmRegId(){
        System.out.println("gcmToken in getGCMRegId: "+gcmPrefs.getString("gcm_token", null));
        // Returns null when no token has been saved.
        return gcmPrefs.getString("gcm_token", null);
    }

    public String getAccessToken(){
        return accessTokenPrefs.getString("access_token", null);
    }
    public HashMap<String, String> getClientInfo(){
        HashMap<String,String> client_info = new HashMap<String,String>();
        // Either value is null if saveClientInfo was never called.
        client_info.put("client_id", accessTokenPrefs.getString("client_id", null));
        client_info.put("client_secret", accessTokenPrefs.getString("client_secret", null));

        System.out.println("CLIENT_ID in getClientInfo:  "+client_info.get("client_id"));
        return client_info;
    }
    public HashMap<String, String> getTokenAfterLogin(){
        HashMap<String,String> token_after_login = new HashMap<String,String>();
        token_after_login.put("token_after_login", tokenPrefs.getString("token_after_login", null));
        token_after_login.put("refresh_token", tokenPrefs.getString("refresh_token", null));
        return token_after_login;
    }
    /**
     * Missing fields default to "" here rather than null, unlike the token getters.
     */
    public HashMap<String, String> getUserInfo(){
        HashMap<String,String> user = new HashMap<String,String>();
        user.put("user_id",userPrefs.getString("user_id",""));
        user.put("email", userPrefs.getString("email", ""));
        user.put("first_name",userPrefs.getString("first_name",""));
        user.put("last_name",userPrefs.getString("last_name",""));
        user.put("country", userPrefs.getString("country", ""));
        user.put("my_city",userPrefs.getString("my_city",""));
        user.put("my_state",userPrefs.getString("my_state",""));
        user.put("my_phone",userPrefs.getString("my_phone",""));
        return user;
    }
    public void logout(){
        // Clearing the whole user file also drops appLaunch and appVisible, so afterwards
        // getAppLaunch returns true and getAppVisible returns false.
        userEditor.clear();
        userEditor.commit();
        // The access token, client info, push token and add settings live in other files and
        // survive logout.
        clearTokenAfterLogin();

        Intent i = new Intent(_context, MainActivity.class);
        // NEW_TASK is needed when _context is not an Activity. CLEAR_TOP closes the screens that
        // still show the logged-in drawer, and MainActivity starts afresh with the login item.
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        _context.startActivity(i);

    }
    public boolean isLoggedIn(){
        return userPrefs.getBoolean("IsLoggedIn", false);
    }
    public Boolean getAppLaunch(){

        // Defaults to true, so a fresh install reads as a first launch until setAppLaunch(false)
        // is stored.
        return userPrefs.getBoolean(appLaunchKey, true);
    }
    public Boolean getAppVisible(){

        return userPrefs.getBoolean(appVisibleKey, false);
    }

    public Boolean getAddStuff(){
        // Both add values default to off or null until saveAddStuff runs.
        return fbPrefs.getBoolean("add_stuff", false);
    }
    public String getAddTitle(){
        return  fbPrefs.getString("add_title", null);
    }
}
