/*
 * Inflates the help layout, installs its Toolbar as the support action bar and titles it with the
 * app_name string, so the help screen carries the app's name.
 */
package ru.telvidor.oasispokerbonuscalculator;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;

/**
 * Help screen: shows the help text under the app's Toolbar.
 */
public class InfoActivity extends AppCompatActivity {

    Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_info);
        toolbar = findViewById(R.id.toolbar);
        // Must come before the title is set, because getSupportActionBar reads the bar installed
        // here.
        this.setSupportActionBar(toolbar);
        this.getSupportActionBar().setTitle(getResources().getString(R.string.app_name));
    }
}
