/*
 * Base class for Robolectric tests that drive the app through its real screens. Before each test,
 * firstLaunch deletes the database file so the app sees a first run. launch then sets up the
 * androidx-startup provider, starts the manifest's launch activity, keeps the latest TextToSpeech
 * and advances the main looper past the splash. next and start turn an activity's pending start
 * intent into a running activity and store its controller in a shared field, which each start
 * overwrites. The row helpers work on the android.R.id.list ListView, and the click helpers drain
 * the looper so posted work has run before any assertion.
 */
package com.melrenex.phrasebooklibrary;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.widget.ListView;

import androidx.startup.InitializationProvider;

import com.melrenex.phrasebooklibrary.manager.AppKeeper;
import com.melrenex.phrasebooklibrary.manager.ConfigManager;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.io.File;
import java.time.Duration;

/** Starts the app as Android does: the host's folder and providers, then the launcher activity. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected static final String PACKAGE = "com.melrenex.phrasebooklibrary";
    /**
     * Tests delete, overwrite or replace this path with a directory to simulate a new install, an
     * old version or a file that cannot be written.
     */
    protected static final File DATABASE = new File("/data/data/" + PACKAGE + "/database.sqlite");
    /** The TextToSpeech of the app's TtsManager, made while the splash starts */
    protected TextToSpeech tts;
    /** The controller of the activity started last */
    protected ActivityController<? extends Activity> controller;

    @Before
    public void firstLaunch() {
        // mkdirs first so later writes into the folder have a parent; delete just returns false
        // when nothing is there.
        DATABASE.getParentFile().mkdirs();
        DATABASE.delete();
    }

    /** Starts the launcher activity from the manifest and runs out the splash timer */
    protected Activity launch() {
        // Set up before the activity so the initializers under this authority run first, as on a
        // real process start.
        Robolectric.setupContentProvider(InitializationProvider.class, PACKAGE + ".androidx-startup");
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage(PACKAGE);
        Activity splash = start(intent);
        // Read right after the splash starts and before idling, since any later TextToSpeech would
        // become the shadow's last instance.
        tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        // Advances fake time 3500 ms and runs every task due by then, so the splash's follow-up
        // start is pending on its shadow when this returns.
        idle(3500);
        return splash;
    }

    protected <T extends Activity> T launchToFirstView() {
        return next(launch());
    }

    /** Starts the activity that the given one asked for */
    @SuppressWarnings("unchecked")
    protected <T extends Activity> T next(Activity from) {
        // getNextStartedActivity consumes the intent, so a second call for the same start gets
        // null and start throws a NullPointerException on getComponent.
        return (T) start(shadowOf(from).getNextStartedActivity());
    }

    protected Activity start(Intent intent) {
        try {
            // Needs an explicit component; an implicit intent has none and fails here.
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            // setup() takes the activity through create, start, postCreate, resume and visible
            // before returning.
            controller = Robolectric.buildActivity(type, intent).setup();
            idle(0);
            return controller.get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** The shipped settings, with one key answered otherwise */
    protected static void configure(Activity activity, String key, String value) {
        // Replaces the shared config manager for the rest of the test; only the given key differs.
        // getBoolean and getInt both go through getString, so the override reaches typed reads as
        // well: with key "app.menu.chineseLanguage" and value "false", getBoolean returns false.
        AppKeeper.configManager = new ConfigManager(activity) {
            @Override
            public String getString(String k) {
                return k.equals(key) ? value : super.getString(k);
            }

            @Override
            public Boolean getBoolean(String k) {
                // parseBoolean gives true only for "true", ignoring case, and false for anything
                // else, including null.
                return Boolean.parseBoolean(getString(k));
            }

            @Override
            public int getInt(String k) {
                // Throws NumberFormatException when the answer is not a whole number.
                return Integer.parseInt(getString(k));
            }
        };
    }

    protected static void idle(long millis) {
        // With 0, runs only the tasks already due, without moving the clock.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** A row of a list screen, as the list shows it */
    protected static View row(Activity activity, int position) {
        ListView list = activity.findViewById(android.R.id.list);
        // Passing null as convertView builds a new row on every call, so what this returns is a
        // fresh view and not the one on screen.
        return list.getAdapter().getView(position, null, list);
    }

    protected static int rowCount(Activity activity) {
        ListView list = activity.findViewById(android.R.id.list);
        // A list with no adapter yet counts as empty.
        return list.getAdapter() == null ? 0 : list.getAdapter().getCount();
    }

    protected static void clickRow(Activity activity, int position) {
        ListView list = activity.findViewById(android.R.id.list);
        // The position doubles as the row id.
        list.performItemClick(row(activity, position), position, position);
        idle(0);
    }

    protected static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle(0);
    }
}
