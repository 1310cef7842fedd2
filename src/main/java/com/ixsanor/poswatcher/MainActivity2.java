/*
 * Inflates the activity_main2 layout through its generated binding and, on creation, starts an
 * Updater built from the update_url string; both results stay in fields.
 */
package com.ixsanor.poswatcher;

import android.app.Activity;
import android.os.Bundle;

import com.ixsanor.poswatcher.databinding.ActivityMain2Binding;

public class MainActivity2 extends Activity {

    /**
     * Package-private, so tests in this package read binding and updater directly.
     */
    ActivityMain2Binding binding;
    Updater updater;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivityMain2Binding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        updater = new Updater(this, getString(R.string.update_url));
        updater.update();
    }
}
