/*
 * Starts the camera app once, then saves the Bitmap it returns as a JPEG in the app's files
 * directory and reports that file's absolute path to the caller under the "img" extra. Any other
 * outcome finishes with RESULT_CANCELED.
 */
package gw.raskleyka;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Takes a picture with the device's camera application and returns the path of its JPEG in the
 * files dir under "img". The file name starts with the subfolder extra, the point id.
 */
public class CameraActivity extends Activity {

    private static final int REQUEST_CAPTURE = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This runs only on first creation, so a recreated instance waits for the pending result
        // instead of opening the camera a second time.
        if (savedInstanceState == null) {
            startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_CAPTURE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled is set first so that every branch that skips or fails the save still reports
        // cancel.
        setResult(RESULT_CANCELED);
        if (requestCode == REQUEST_CAPTURE && resultCode == RESULT_OK && data != null
                && data.getExtras() != null && data.getExtras().get("data") instanceof Bitmap) {
            Bitmap picture = (Bitmap) data.getExtras().get("data");
            String subfolder = getIntent().getStringExtra(getString(R.string.tag_bundle_subfolder));
            // A point id 501 gives a name made of "501_", the current milliseconds and ".jpg".
            File file = new File(getFilesDir(), subfolder + "_" + System.currentTimeMillis() + ".jpg");
            try (FileOutputStream out = new FileOutputStream(file)) {
                picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
                setResult(RESULT_OK, new Intent().putExtra("img", file.getAbsolutePath()));
            } catch (IOException e) {
                Log.e("GW", "Photo not saved: " + e);
            }
        }
        // The activity finishes on every path, saved or not, so the caller always gets its result.
        finish();
    }
}
