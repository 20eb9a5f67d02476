/*
 * Builds a geo: URI with a labelled marker from the intent's coordinates and address, hands it to
 * any map app, then finishes.
 */
package gw.raskleyka;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

/**
 * Opens the given position in the device's map application.
 */
public class MapActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        double latitude = getIntent().getDoubleExtra("latitude", 0);
        double longitude = getIntent().getDoubleExtra("longitude", 0);
        String address = getIntent().getStringExtra("address");

        String position = latitude + "," + longitude;
        // For 55.758, 37.613 and "Main St" this gives
        // geo:55.758,37.613?q=55.758,37.613(Main%20St); missing coordinates default to 0.
        Uri uri = Uri.parse("geo:" + position + "?q=" + position + "(" + Uri.encode(address) + ")");
        startActivity(new Intent(Intent.ACTION_VIEW, uri));
        finish();
    }
}
