/*
 * Wraps one private SharedPreferences file whose name, like every key here, comes from the given
 * Context's string resources. Each typed Save method opens an editor and commits synchronously.
 * The named methods store the login, token, login flag and coordinates under fixed keys. When a
 * key is absent, the getters fall back to defaults: an empty login, a null token, a true login
 * flag and 0 for each coordinate.
 */
package gw.raskleyka.helpers;

import android.content.Context;
import android.content.SharedPreferences;

import gw.raskleyka.R;

public class SharedPreferencesHelper {

    private SharedPreferences _sharedPreferences;
    private Context _context;

    public SharedPreferencesHelper(Context context) {
        _context = context;
        _sharedPreferences = _context.getSharedPreferences(_context.getString(R.string.sp_name),Context.MODE_PRIVATE);
    }

    public void SaveString(String key, String value) {
        SharedPreferences.Editor editor = _sharedPreferences.edit();
        editor.putString(key, value);
        editor.commit();
    }

    /**
     * Long, Float and Boolean arguments are unboxed when passed to the editor, so a null value
     * throws NullPointerException.
     */
    public void SaveLong(String key, Long value) {
        SharedPreferences.Editor editor = _sharedPreferences.edit();
        editor.putLong(key, value);
        editor.commit();
    }

    public void  SaveFloat(String key, Float value) {
        SharedPreferences.Editor editor =  _sharedPreferences.edit();
        editor.putFloat(key,value);
        editor.commit();
    }

    public void SaveBoolean(String key, Boolean value) {
        SharedPreferences.Editor editor =  _sharedPreferences.edit();
        editor.putBoolean(key,value);
        editor.commit();
    }

    public void SaveLogin(String login) {
        SaveString(_context.getString(R.string.sp_login), login);
    }

    public void SaveOnLogin(Boolean value) {
        SaveBoolean(_context.getString(R.string.sp_onlogin), value);
    }

    public void SaveToken(String token) {
        SaveString(_context.getString(R.string.sp_token), token);
    }

    /**
     * True only when the stored login equals the argument and some token is stored; for example,
     * login "a" saved with no token gives false.
     */
    public boolean IsLoginUsed(String login) {
        String curlogin=GetLogin();
        String curtoken=GetToken();
        return (curlogin!=null&&curlogin.equals(login)&&curtoken!=null);
    }

    public String GetLogin() {
        return  _sharedPreferences.getString(_context.getString(R.string.sp_login),"");
    }

    public Boolean IsOnLogin() {
        return  _sharedPreferences.getBoolean(_context.getString(R.string.sp_onlogin),true);
    }

    public String GetToken() {
       return  _sharedPreferences.getString(_context.getString(R.string.sp_token),null);
    }


    /**
     * Each coordinate goes through its own SaveFloat commit.
     */
    public void SaveCoords(float  latitude, float longitude) {
        SaveFloat(_context.getString(R.string.sp_latitude), latitude);
        SaveFloat(_context.getString(R.string.sp_longitude), longitude);
    }

    public Float getLatitude() {
        return _sharedPreferences.getFloat(_context.getString(R.string.sp_latitude),0);
    }

    public Float getLongitude() {
        return _sharedPreferences.getFloat(_context.getString(R.string.sp_longitude),0);
    }
}
