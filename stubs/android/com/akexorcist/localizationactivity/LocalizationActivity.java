// Stand-in for the LocalizationActivity library class: not the real library; only what this app uses.
// MainActivity extends it and calls none of its own members (the app switches language itself).
package com.akexorcist.localizationactivity;

import android.support.v7.app.AppCompatActivity;

public class LocalizationActivity extends AppCompatActivity {
}
