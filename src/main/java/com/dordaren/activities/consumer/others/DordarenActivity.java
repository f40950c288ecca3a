package com.dordaren.activities.consumer.others;

import android.content.Context;

import androidx.appcompat.app.AppCompatActivity;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * This class is dedicated to custom font.
 * If you want to have it, inherit from this class and not AppCompatActivity
 */
public class DordarenActivity extends AppCompatActivity
{
    /**
     * Wrapping the base context lets Calligraphy apply the custom fonts to every view this
     * activity inflates.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }
}
