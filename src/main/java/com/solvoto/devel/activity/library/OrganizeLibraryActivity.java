/*
 * Hosts an OrganizeLibraryFragment in R.id.container and puts a save item in the toolbar menu.
 * When save is tapped, the activity finds whatever fragment currently fills the container and asks
 * it to save its results. The activity keeps no state of its own between these steps.
 */
package com.solvoto.devel.activity.library;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Menu;
import android.view.MenuItem;

import com.solvoto.devel.R;
import com.solvoto.devel.activity.base.AbstractActivity;
import com.solvoto.devel.fragment.OrganizeLibraryFragment;

public class OrganizeLibraryActivity extends AbstractActivity {

    private static final String LOG_TAG = OrganizeLibraryActivity.class.getName();

    public static Intent makeIntent(Context context) {
        return new Intent(context, OrganizeLibraryActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getToolbar().setTitle("Organize Library");
        setColors(0);

        OrganizeLibraryFragment fragment = OrganizeLibraryFragment.newInstance();
        // replace, not add: after recreation onCreate runs again, and the restored fragment is
        // swapped for a fresh one rather than stacked under it.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.container, fragment)
                .commit();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.cab_save, menu);
        MenuItem saveMenuItem = menu.findItem(R.id.save);
        saveMenuItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.container);
                if (fragment != null) {
                    // The cast assumes the container holds only an OrganizeLibraryFragment; any
                    // other fragment type there would throw ClassCastException.
                    OrganizeLibraryFragment organizeLibraryFragment = (OrganizeLibraryFragment) fragment;
                    organizeLibraryFragment.saveResults();
                }

                // Returning false leaves the click unconsumed, so the item's normal menu handling
                // still runs after saveResults.
                return false;
            }
        });

        return super.onCreateOptionsMenu(menu);
    }
}
