// Stand-in for the Appirater rating library: an activity that counts its launches.
package com.zemariamm.appirater;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

public abstract class AppiraterBase extends FragmentActivity {

    public abstract void processNever();

    public abstract void processRate();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppiraterPreferences.countLaunch(this);
    }
}
