package com.ixvaro.bowling;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Test
    public void opensMenu() {
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity a = c.get();
        Spinner s = a.findViewById(R.id.speedSpinner);
        assertEquals(5, s.getCount());
        WebView w = a.findViewById(R.id.qui_adview);
        System.out.println("URL " + shadowOf(w).getLastLoadedUrl());
    }
}
