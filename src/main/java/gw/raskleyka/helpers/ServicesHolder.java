/*
 * Gives one Context-bound place to get shared helpers: preferences, the photo database helper, a
 * GPS tracker and an API service built from the stored token. Each getter creates its object on
 * the first call and reuses it afterwards. Release drops all four cached objects, so the next
 * getter call builds fresh ones. The API service reads its token through the preferences helper,
 * so a token saved there takes effect only once the service is rebuilt.
 */
package gw.raskleyka.helpers;

import android.content.Context;

import gw.raskleyka.database.PhotoDatabaseHelper;
import gw.raskleyka.services.GPSTracker;

public class ServicesHolder {

    public ServicesHolder(Context context){
        _context=context;
    }

    //checkConn
    public Boolean checkConnection(){
        return NetworkConnectionChecker.isServerAvailableSyncInThread(_context);
    }

    //Sp helper
    private SharedPreferencesHelper _spHelper;
    public SharedPreferencesHelper getSpHelper(){
        if(_spHelper==null)
            _spHelper=new SharedPreferencesHelper(_context);
        return _spHelper;
    }

    //DbHelper
    private PhotoDatabaseHelper _dbHelper;
    public PhotoDatabaseHelper getDbHelper(){
        if(_dbHelper==null){
            _dbHelper=new PhotoDatabaseHelper(_context);
        }
        return _dbHelper;
    }

    //Api service
    private IApiService _apiService;
    /**
     * Passing true always rebuilds the service with the currently stored token, while false reuses
     * the cached service when one exists.
     */
    public IApiService getApiService(boolean createNewInstance){
        if((_apiService==null)||(createNewInstance)){
            String token = getSpHelper().GetToken();
            getNewApiService(token);
        }
        return _apiService;
    }

    /**
     * The token is passed to ServiceGenerator as is; the result replaces the cached service.
     */
    public IApiService getNewApiService(String token){
        _apiService=ServiceGenerator.createService(IApiService.class,token);
        return _apiService;
    }

    public IApiService getNewApiService(){
        String token = getSpHelper().GetToken();
        return getNewApiService(token);
    }

    /**
     * These static factories bypass the cache and build a new object on every call.
     */
    public static SharedPreferencesHelper createNewSpHelper(Context context){
        return new SharedPreferencesHelper(context);
    }
    public static IApiService createNewApiService(Context context){
        String token = createNewSpHelper(context).GetToken();
        return ServiceGenerator.createService(IApiService.class,token);
    }

    private Context _context;

    private GPSTracker _gpsTracker;
    public GPSTracker getGPSTracker(){
        if (_gpsTracker==null){
            _gpsTracker=new GPSTracker();
        }
        return _gpsTracker;
    }

    /**
     * The Context is kept, so the holder stays usable after this call.
     */
    public void Release(){
        _gpsTracker=null;
        _apiService=null;
        _spHelper=null;
        _dbHelper=null;
    }
}
