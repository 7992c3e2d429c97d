package com.music.radio.tamil.ui;

import android.content.Intent;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.music.radio.tamil.R;

/**
 * Base of the landing screen: its layout's Toolbar as the action bar, and the menu entries that
 * open the info pages and the equalizer.
 */
public abstract class ActionBarCastActivity extends AppCompatActivity {

    private Toolbar mToolbar;

    /**
     * Call after setContentView, since the toolbar is looked up in the current layout; until then
     * mToolbar is null and setVisibility throws.
     */
    protected void initializeToolbar() {
        mToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
    }

    public void setVisibility(boolean visible) {
        mToolbar.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.menu_equalizer) {
            // Shown over the landing screen; back pops it.
            getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, new FragmentEq())
                    .addToBackStack(null)
                    .commit();
            return true;
        }
        String show = null;
        if (id == R.id.menu_terms_of_use) {
            show = "activity_terms_of_use";
        } else if (id == R.id.menu_disclaimer) {
            show = "disclaimer";
        } else if (id == R.id.menu_app_info) {
            show = "app_info";
        } else if (id == R.id.menu_features) {
            show = "features";
        }
        // Items other than these four go to the superclass, which handles the rest (home and the
        // like).
        if (show == null) {
            return super.onOptionsItemSelected(item);
        }
        // All four entries open ActivityTermsOfUse; the "show" extra names the page.
        startActivity(new Intent(this, ActivityTermsOfUse.class).putExtra("show", show));
        return true;
    }
}
