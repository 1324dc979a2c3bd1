/*
 * Drawer toggle that passes every argument straight to ActionBarDrawerToggle and adds no
 * behaviour. The two int arguments are string resources, read as the accessibility descriptions of
 * the open and closed states.
 */
package com.bravozo.base.controls;

import android.app.Activity;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

/**
 * The toolbar's drawer toggle.
 */
public class CustomDrawerToggle extends ActionBarDrawerToggle {

    public CustomDrawerToggle(Activity activity, DrawerLayout drawerLayout, Toolbar toolbar,
            int openDrawerContentDescRes, int closeDrawerContentDescRes) {
        super(activity, drawerLayout, toolbar, openDrawerContentDescRes, closeDrawerContentDescRes);
    }
}
