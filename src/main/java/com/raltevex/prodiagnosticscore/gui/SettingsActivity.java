/*
 * Shows the preference screen from R.xml.preferences inside a PreferenceActivity. Action bar, menu
 * inflater, content view and lifecycle calls all go through one AppCompatDelegate that is made on
 * first use, so this platform activity can host an AppCompat action bar and AppCompat-styled
 * widgets. Turning the showTestChooser preference on opens an information dialog, and the change
 * is always accepted.
 */
package com.raltevex.prodiagnosticscore.gui;

import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatDelegate;
import android.support.v7.widget.Toolbar;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

import com.raltevex.prodiagnosticscore.R;

/**
 * @class SettingsActivity
 */
public class SettingsActivity extends PreferenceActivity {
    /**
     * Made by getOrCreateDelegate on first use and reused by every forwarding method for the rest
     * of this activity's life.
     */
    private AppCompatDelegate delegate;

    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The view factory and the delegate's onCreate run before super.onCreate, so the delegate
        // is in place when the preference layout inflates and can supply AppCompat views.
        this.getOrCreateDelegate().installViewFactory();
        this.getOrCreateDelegate().onCreate(savedInstanceState);
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences);
        // The listener warns only when the new value is true. Returning true lets the new value be
        // stored whether or not the dialog was shown.
        findPreference("showTestChooser").setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                if ((Boolean) newValue) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(SettingsActivity.this);
                    builder.setTitle(R.string.preferences_show_test_chooser_warning);
                    builder.setMessage(R.string.preferences_show_test_chooser_summary);
                    // A neutral button with a null listener just closes the dialog.
                    builder.setNeutralButton(R.string.ok, null);
                    builder.show();
                }
                return true;
            }
        });
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Forwarded after super.onPostCreate, so the delegate finishes its own setup once the
        // activity's post-create work has run.
        this.getOrCreateDelegate().onPostCreate(savedInstanceState);
    }

    public ActionBar getSupportActionBar() {
        return this.getOrCreateDelegate().getSupportActionBar();
    }

    public void setSupportActionBar(@Nullable Toolbar toolbar) {
        this.getOrCreateDelegate().setSupportActionBar(toolbar);
    }

    @Override
    public MenuInflater getMenuInflater() {
        return this.getOrCreateDelegate().getMenuInflater();
    }

    /**
     * All setContentView and addContentView overloads go to the delegate, so content is placed in
     * the delegate's decor view rather than the platform one.
     */
    @Override
    public void setContentView(@LayoutRes int layoutResID) {
        this.getOrCreateDelegate().setContentView(layoutResID);
    }

    @Override
    public void setContentView(View view) {
        this.getOrCreateDelegate().setContentView(view);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        this.getOrCreateDelegate().setContentView(view, params);
    }

    @Override
    public void addContentView(View view, ViewGroup.LayoutParams params) {
        this.getOrCreateDelegate().addContentView(view, params);
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        this.getOrCreateDelegate().onPostResume();
    }

    @Override
    protected void onTitleChanged(CharSequence title, int color) {
        super.onTitleChanged(title, color);
        // Keeps the delegate's action bar title in step with the activity title.
        this.getOrCreateDelegate().setTitle(title);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        this.getOrCreateDelegate().onConfigurationChanged(newConfig);
    }

    /**
     * Each lifecycle callback calls super first and then notifies the delegate.
     */
    @Override
    protected void onStop() {
        super.onStop();
        this.getOrCreateDelegate().onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        this.getOrCreateDelegate().onDestroy();
    }

    @Override
    public void invalidateOptionsMenu() {
        this.getOrCreateDelegate().invalidateOptionsMenu();
    }

    /**
     * Lazy creation: the first caller, normally onCreate, builds the delegate with this activity
     * and no callback, and later calls get the same instance.
     */
    private AppCompatDelegate getOrCreateDelegate() {
        if(delegate == null) {
            delegate = AppCompatDelegate.create(this, null);
        }

        return delegate;
    }
}
