/*
 * Provides a fragment that inflates one layout resource, picked through createSlide and defaulting
 * to slide_1. createSlide attaches an empty argument bundle before calling setLayout, so the id is
 * written there and onCreateView reads it back before inflating.
 */
package com.dordaren.fragments.consumer.others;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.crashlytics.android.Crashlytics;
import com.dordaren.Application;
import com.dordaren.consumer.R;

/**
 * Each slide inflates one layout. The layout is also kept in the fragment arguments, so a slide
 * the system recreates through the no-argument constructor shows the same layout.
 */
public class Slide extends Fragment{

    /**
     * Bundle key under which setLayout stores the layout id and onCreateView reads it.
     */
    private static final String ARG_LAYOUT = "layout";

    /**
     * Used only when the arguments carry no layout id.
     */
    private Integer _layout = R.layout.slide_1;

    public static Fragment createSlide(Integer layout){
        Slide slide = new Slide();
        // The bundle must exist before setLayout runs, because setLayout writes the id into the
        // arguments only when they are present.
        slide.setArguments(new Bundle());
        slide.setLayout(layout);
        return slide;
    }

    public void setLayout(Integer layout) {
        this._layout = layout;
        Bundle args = getArguments();
        // Without arguments, the id lives only in this field.
        if (args != null) {
            args.putInt(ARG_LAYOUT, layout);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Bundle args = getArguments();
        // A stored argument overrides the field, so the id set through setLayout survives
        // recreation.
        if (args != null && args.containsKey(ARG_LAYOUT)) {
            this._layout = args.getInt(ARG_LAYOUT);
        }

        try{
            return (ViewGroup) inflater.inflate(this._layout, container, false);
        } catch (OutOfMemoryError e){
            Crashlytics.logException(e);
            Application.makeToast(R.string.error_unexpected_behavior);
            return super.onCreateView(inflater, container, savedInstanceState);
        }

    }
}
