/*
 * Reuses the common MainActivity unchanged; onCreate only forwards to the superclass.
 */
package ru.ag.clicktv;

import android.os.Bundle;

public class MainActivity extends ru.ag.mobilewebv3common.MainActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

}
