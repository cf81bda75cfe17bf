/*
 * Hosts one FrgWebTab in the container view and wires the title and home views to it. On a first
 * start it builds the tab with the stored navigation URL as its "url" argument. After recreation
 * it reuses the fragment that the fragment manager restored. Back presses step back through the
 * tab's web history before the default behaviour runs.
 */
package net.zalsarix.app;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import net.zalsarix.app.util.Log;

public class ActMain extends AppCompatActivity {

    private FrgWebTab tab;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_main);

        if(savedInstanceState == null) {
            Bundle args = new Bundle();
            args.putString("url", App.getNaviUrl());
            tab = new FrgWebTab();
            tab.setArguments(args);
            getSupportFragmentManager().beginTransaction().add(R.id.container, tab).commit();
        }
        else {
            // The fragment manager has already re-added the tab, so this only picks up that
            // instance and keeps tab pointing at the fragment actually shown.
            tab = (FrgWebTab) getSupportFragmentManager().findFragmentById(R.id.container);
        }

        findViewById(R.id.title).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.processDebugClicks(ActMain.this);
            }
        });
        findViewById(R.id.home).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The URL is read at click time, so a navigation URL stored after start is the one
                // loaded.
                tab.bottomNavPressed(App.getNaviUrl());
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Once the tab has no history left, the default back handling runs and finishes the
        // activity.
        if(tab.canGoBack()) {
            tab.goBack();
        }
        else {
            super.onBackPressed();
        }
    }
}
