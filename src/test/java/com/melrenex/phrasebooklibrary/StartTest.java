/*
 * Checks that the first screen after the splash is FirstView with 24 categories, from "Essentials"
 * to "Personal", printing each name, and that the application's lifecycle observers logged the
 * process start.
 */
package com.melrenex.phrasebooklibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import com.melrenex.phrasebooklibrary.activity.FirstView;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

public class StartTest extends AppTest {

    @Test
    public void launcherShowsTheCategories() {
        Activity firstView = launchToFirstView();
        assertTrue(firstView instanceof FirstView);
        assertEquals(24, rowCount(firstView));
        System.out.println("Categories:");
        for (int i = 0; i < rowCount(firstView); i++) {
            TextView name = row(firstView, i).findViewById(R.id.mrtv);
            System.out.println("  " + name.getText());
        }
        assertEquals("Essentials", ((TextView) row(firstView, 0).findViewById(R.id.mrtv)).getText().toString());
        assertEquals("Personal", ((TextView) row(firstView, 23).findViewById(R.id.mrtv)).getText().toString());
        // the application's lifecycle observers hear the process start
        assertTrue(ShadowLog.getLogsForTag("AdsManager").stream().anyMatch(log -> log.msg.equals("AdsManager::onStart")));
        // Only the prefix is matched, so whatever follows "onStart: " is not checked.
        assertTrue(ShadowLog.getLogsForTag("LOG_TAG").stream().anyMatch(log -> log.msg.startsWith("onStart: ")));
    }
}
