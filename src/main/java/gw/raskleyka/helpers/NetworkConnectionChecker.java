/*
 * Decides whether the app can reach its server in two stages. First the system connectivity
 * service must report an active, connected network; then the server's host name from Constants
 * must resolve through DNS. One variant resolves on the caller's thread, while the others hand the
 * lookup to an AsyncTask and block on get() until it finishes. Those variants also differ in what
 * they return when that wait fails.
 */
package gw.raskleyka.helpers;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.util.Log;

import java.net.InetAddress;
import java.util.concurrent.ExecutionException;

public class NetworkConnectionChecker {
    /**
     * Resolves the host on the calling thread, and only after the network check passes. With no
     * connected network it returns false without a lookup.
     */
    public static boolean isServerAvailableSync(Context context) {
        boolean isConnectionAvailable;
        isConnectionAvailable = isConnectionAvailable(context);
        //если есть инет проверяем через сайт
        if (isConnectionAvailable) isConnectionAvailable = isServerAvailable();
        return isConnectionAvailable;
    }

    public static boolean isServerAvailableSyncInThread(Context context) {
        boolean isConnectionAvailable, isServerAvailable;
        isConnectionAvailable = isConnectionAvailable(context);
        // Starts from the network result, so if the background wait is interrupted or fails, the
        // method still returns true for a connected network.
        isServerAvailable = isConnectionAvailable;
        //если есть инет проверяем через сайт
        if (isConnectionAvailable) {
            CheckConnectionTask checkConnectionTask = new CheckConnectionTask();
            try {
                // get blocks the calling thread until doInBackground returns.
                isServerAvailable = checkConnectionTask.execute().get();
            } catch (InterruptedException e) {
                e.printStackTrace();
            } catch (ExecutionException e) {
                e.printStackTrace();
            }
        }
        return isServerAvailable;
    }

    public static boolean isServerAvailable(Context context) {
        //если есть инет проверяем через сайт
        if (isConnectionAvailable(context)) {
            CheckConnectionTask checkConnectionTask = new CheckConnectionTask();
            try {
                return checkConnectionTask.execute().get();
            } catch (InterruptedException e) {
                e.printStackTrace();
            } catch (ExecutionException e) {
                e.printStackTrace();
            }
        }
        // Reached with no network or after a failed wait. Unlike the method above, failure here
        // yields false.
        return false;
    }

    public static boolean isConnectionAvailable(Context context)
    {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if(connectivityManager.getActiveNetworkInfo()!=null) {
            boolean res = connectivityManager.getActiveNetworkInfo().isConnected();
            if (res) {
                Log.i("GW", "connectivityManager.getActiveNetworkInfo().isConnected() = true");
            }
        }
        // True only when an active network exists and reports itself connected; the block above
        // just logs that case.
        return connectivityManager.getActiveNetworkInfo() != null && connectivityManager.getActiveNetworkInfo().isConnected();
    }

    public static boolean hasWifiConnection(Context context){
        final ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Checks the Wi-Fi network specifically, whichever network is active, and a missing Wi-Fi
        // entry counts as not connected.
        final NetworkInfo wifiNetwork = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if (wifiNetwork != null && wifiNetwork.isConnected()) {
            return true;
        }
        else return false;
    }

    private static class CheckConnectionTask extends AsyncTask<Void, Void, Boolean>
    {
        public Boolean internetConnection;

        @Override
        protected Boolean doInBackground(Void... voids) {
            Boolean result;
            try {
                InetAddress ipAddr = InetAddress.getByName(Constants.HostingURL);
                result = ipAddr.toString() != "";
            }
            catch (Exception e) {
                Log.e("exception", e.toString());
                // Any lookup failure, such as an unknown host, yields false.
                result = false;
            }
            return result;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            // Runs on the UI thread after the background work. The static methods here take the
            // result from get() rather than from this field.
            internetConnection = result;
        }
    }

    public static boolean isServerAvailable() {
        boolean res = false;
        try{
            // An InetAddress compared with a String is never equal, so this is true whenever the
            // lookup does not throw.
            res = !InetAddress.getByName(Constants.HostingURL).equals("");
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return res;
    }

}
