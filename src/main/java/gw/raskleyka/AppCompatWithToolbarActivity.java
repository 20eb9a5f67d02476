package gw.raskleyka;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import gw.raskleyka.helpers.ServicesHolder;

/**
 * Base of the app's screens: holds their services and titles their action bar.
 */
public class AppCompatWithToolbarActivity extends AppCompatActivity {

    protected ServicesHolder _serviceHolder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created in the base onCreate, so subclasses can use it as soon as their super.onCreate
        // returns.
        _serviceHolder = new ServicesHolder(this);
    }

    protected void InstantiateActionBar(String title) {
        getActionBar().setTitle(title);
    }
}
