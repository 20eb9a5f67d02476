/*
 * Shows the time elapsed since StartTimer in a TextView, refreshed once a second on the UI thread
 * through the given Activity. It also provides a formatted timestamp of the current time.
 */
package gw.raskleyka.helpers;

import android.app.Activity;
import android.util.Log;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.SimpleTimeZone;
import java.util.Timer;
import java.util.TimerTask;

public class TimerHelper {
    private Date _startTime;
    private Timer _timer=null;

    public void StartTimer(final Activity activity, final TextView timerHolder){

        _startTime=new Date();
        // Cancelling any earlier timer keeps a repeated start from leaving two tasks writing to
        // the view.
        if(_timer!=null)_timer.cancel();
        _timer=new Timer();

        _timer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        timerHolder.setText(FormatTimeDifference());
                    }
                });
            }
        }, 0, 1000);

    }

    public void StopTimer() {
        // The cancelled timer is kept in the field; a later StartTimer replaces it.
        if(_timer!=null)_timer.cancel();
    }


    public static String CurrentDateTime() {
        SimpleDateFormat outFmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date currentDate = new Date();
        Log.d("GW",outFmt.format(currentDate));
        return outFmt.format(currentDate);
    }

    /**
     * Formats the elapsed milliseconds as a time of day, so 3725000 ms gives 01:02:05 and values
     * wrap after 24 hours.
     */
    private String FormatTimeDifference() {
        SimpleDateFormat outFmt = new SimpleDateFormat("HH:mm:ss");
        outFmt.setTimeZone(new SimpleTimeZone(2,  "UTC"));
        Date currentDate = new Date();
        long diff = currentDate.getTime() - _startTime.getTime();
        Date diffDate = new Date(diff);
        return outFmt.format(diffDate);
    }
}
