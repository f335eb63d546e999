/*
 * Tests the phrase lists: category pages, favourites and search. Helpers read rows through the
 * base class's fresh-view row() and read backgrounds through shadows. assertStriped compares the
 * colours of the first two rows. trackCursors wraps the shared database manager so every cursor
 * from runQuery is recorded, and tests can check they were closed after a destroy or a search.
 * Search runs in the background, and a typed query waits for a pause measured in real time, so
 * search and awaitSearch mix real sleeps with looper idling and poll the progress dialog.
 */
package com.melrenex.phrasebooklibrary.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.speech.tts.TextToSpeech;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.SearchView;
import android.widget.TextView;

import com.melrenex.phrasebooklibrary.AppTest;
import com.melrenex.phrasebooklibrary.R;
import com.melrenex.phrasebooklibrary.data.Result;
import com.melrenex.phrasebooklibrary.manager.AppKeeper;
import com.melrenex.phrasebooklibrary.manager.MyDatabaseManager;
import com.melrenex.phrasebooklibrary.util.FavHistUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;

public class PhraseJobsTest extends AppTest {

    private String startedBy(Activity activity, Runnable action) {
        action.run();
        idle(0);
        // Fails with a NullPointerException if the action started nothing.
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    private ResultPage openCategory(Activity firstView, int position) {
        clickRow(firstView, position);
        return next(firstView);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static int drawableOf(View view) {
        // Resource id the background drawable was created from.
        return shadowOf(view.getBackground()).getCreatedFromResId();
    }

    private static int colourOf(View row) {
        // The cast fails if a row's background is not a plain colour.
        return ((ColorDrawable) row.getBackground()).getColor();
    }

    /** Rows alternate two colours by position, however often the list asks for them */
    private static void assertStriped(Activity activity) {
        int colour = colourOf(row(activity, 0));
        // Asking twice for row 0 must give the same colour, so the colour follows position and not
        // how many times getView ran.
        assertEquals(colour, colourOf(row(activity, 0)));
        // Compared as sets: rows 0 and 1 must use the two colours, in either order.
        assertEquals(new HashSet<>(Arrays.asList(Color.parseColor("#FFFFFF"), Color.parseColor("#EEF3F8"))),
                new HashSet<>(Arrays.asList(colour, colourOf(row(activity, 1)))));
    }

    /** Keeps each cursor that the app's queries give from now on */
    private static List<Cursor> trackCursors(Context context) {
        // Synchronized because queries may run on the background search thread.
        List<Cursor> cursors = Collections.synchronizedList(new ArrayList<>());
        // The current manager is captured before replacement so every query is delegated to it;
        // only queries after this call are recorded.
        MyDatabaseManager database = AppKeeper.myDatabaseManager;
        AppKeeper.myDatabaseManager = new MyDatabaseManager(context) {
            @Override
            public Cursor runQuery(String query) {
                Cursor cursor = database.runQuery(query);
                cursors.add(cursor);
                return cursor;
            }
        };
        return cursors;
    }

    @Test
    public void categoriesShowIconsAndOpenTheirScreens() {
        FirstView firstView = launchToFirstView();
        assertEquals(R.drawable.btn_number, shadowOf(((android.widget.ImageView) row(firstView, 2)
                .findViewById(R.id.miv1)).getDrawable()).getCreatedFromResId());
        String[] catIds = {"Essentials", "Number", "Time", "Home"};
        // Paired by index with catIds: row 0 gives Essentials, 2 Number, 19 Time and 22 Home as
        // the catId extra.
        int[] positions = {0, 2, 19, 22};
        for (int i = 0; i < positions.length; i++) {
            clickRow(firstView, positions[i]);
            // Reading the intent consumes it, so each pass sees the start from its own click.
            assertEquals(catIds[i], shadowOf(firstView).getNextStartedActivity().getStringExtra("catId"));
        }
        assertEquals(MenuPage.class.getName(), startedBy(firstView, () -> click(firstView, R.id.btn_menu)));
        // The hardware menu key opens the same screen as the button.
        assertEquals(MenuPage.class.getName(), startedBy(firstView,
                () -> firstView.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU))));
        assertEquals(Favourite.class.getName(), startedBy(firstView, () -> click(firstView, R.id.mbtn_fav)));
        assertEquals(Search.class.getName(), startedBy(firstView, () -> click(firstView, R.id.mbtn_search)));
    }

    @Test
    public void phrasePageListsItsCategoryInAlternatingColours() {
        FirstView firstView = launchToFirstView();
        List<Cursor> cursors = trackCursors(firstView);
        ResultPage page = openCategory(firstView, 19);
        // The latest TextToSpeech after the page opened, kept so the destroy check can look at it.
        TextToSpeech talker = ShadowTextToSpeech.getLastTextToSpeechInstance();
        assertEquals("Time", ((TextView) page.findViewById(R.id.textView4)).getText().toString());
        assertEquals(3, rowCount(page));
        // Every row of the page belongs to the chosen category.
        for (Result result : page.dataset) assertEquals("Time", result.getCat());
        View first = row(page, 0);
        assertEquals(Arrays.asList("What time is it?", "现在几点？", "xiàn zài jǐ diǎn?"), Arrays.asList(
                text(first, R.id.result_row_tv_lang1), text(first, R.id.result_row_tv_lang2), text(first, R.id.result_row_tv_lang2ph)));
        assertStriped(page);

        controller.destroy();
        assertTrue(shadowOf(talker).isShutdown());
        // One query fed this page, and destroying the page closed it.
        assertEquals(1, cursors.size());
        assertTrue(cursors.get(0).isClosed());
    }

    private void assertCopies(Activity activity, View row) {
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        String lang2 = text(row, R.id.result_row_tv_lang2);
        // The long press opens a dialog titled with the row's lang2 text.
        row.findViewById(R.id.result_row_tv_lang2).performLongClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Copy \"" + lang2 + "\"", shadowOf(dialog).getTitle().toString());
        shadowOf(dialog).clickOnItem(0);
        // Item 0 copies lang2 to the clipboard and shows a "CopyOK" toast.
        assertEquals(lang2, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("CopyOK", ShadowToast.getTextOfLatestToast());

        row.findViewById(R.id.result_row_tv_lang2ph).performLongClick();
        // Item 1 of the dialog from the lang2ph field also copies the lang2 text.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertEquals(lang2, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void longPressCopiesFromEachList() {
        FirstView firstView = launchToFirstView();
        ResultPage page = openCategory(firstView, 1);
        assertCopies(page, row(page, 0));

        // Stores id "6" directly so the favourites list has exactly one row.
        FavHistUtils.addFav("6");
        click(firstView, R.id.mbtn_fav);
        Favourite favourite = next(firstView);
        assertCopies(favourite, row(favourite, 0));

        click(firstView, R.id.mbtn_search);
        Search search = next(firstView);
        search(search, "good", true);
        assertCopies(search, row(search, 0));
    }

    @Test
    public void starTogglesTheFavourite() {
        ResultPage page = openCategory(launchToFirstView(), 1);
        View hello = row(page, 0).findViewById(R.id.rbtn_fav);
        // btn_fav1 marks a phrase not starred and btn_fav2 a starred one.
        assertEquals(R.drawable.btn_fav1, drawableOf(hello));
        hello.performClick();
        assertEquals(R.drawable.btn_fav2, drawableOf(hello));
        row(page, 1).findViewById(R.id.rbtn_fav).performClick();
        // Newest first: row 0 is Hello, id 5 as the favourites test shows, starred before row 1's
        // id 6, yet 6 comes first.
        assertEquals(Arrays.asList("6", "5"), FavHistUtils.getFavourite());
        // Row 0 built anew still shows starred, so the star is read from the stored favourites and
        // not from the old view.
        assertEquals(R.drawable.btn_fav2, drawableOf(row(page, 0).findViewById(R.id.rbtn_fav)));

        hello.performClick();
        assertEquals(R.drawable.btn_fav1, drawableOf(hello));
        // Unstarring drops only that id.
        assertEquals(Arrays.asList("6"), FavHistUtils.getFavourite());
    }

    @Test
    public void favouritesKeepTheirOrderAndAreDeletedInEditMode() {
        FirstView firstView = launchToFirstView();
        click(firstView, R.id.mbtn_fav);
        // With nothing stored the list is empty.
        assertEquals(0, rowCount(next(firstView)));

        // Rows follow the stored order and not id order: 7, 5, 6 gives How are you?, Hello, Good
        // morning.
        AppKeeper.settingManager.writePref("fav", "7,5,6");
        click(firstView, R.id.mbtn_fav);
        Favourite favourite = next(firstView);
        assertEquals("How are you?", text(row(favourite, 0), R.id.result_row_tv_lang1));
        assertEquals("Hello", text(row(favourite, 1), R.id.result_row_tv_lang1));
        assertEquals("Good morning", text(row(favourite, 2), R.id.result_row_tv_lang1));
        assertStriped(favourite);

        clickRow(favourite, 1);
        // Outside edit mode a row click opens no dialog.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        click(favourite, R.id.fbtn_edit);
        // Edit mode swaps the title to "Delete ★" and the button icon to btn_done.
        assertEquals("Delete ★", ((TextView) favourite.findViewById(R.id.ftv_1)).getText().toString());
        assertEquals(R.drawable.btn_done, drawableOf(favourite.findViewById(R.id.fbtn_edit)));
        clickRow(favourite, 1);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Delete \"Hello\"", shadowOf(dialog).getTitle().toString());
        // Item 0 confirms: Hello's row goes and id 5 leaves the stored list, leaving 7 and 6.
        shadowOf(dialog).clickOnItem(0);
        assertEquals(2, rowCount(favourite));
        assertEquals(Arrays.asList("7", "6"), FavHistUtils.getFavourite());

        click(favourite, R.id.fbtn_edit);
        assertEquals("Favourite", ((TextView) favourite.findViewById(R.id.ftv_1)).getText().toString());
    }

    @Test
    public void soundButtonsSpeakTheChinese() {
        ResultPage page = openCategory(launchToFirstView(), 1);
        // Init is fired by hand so the app sets its language; the splash's TextToSpeech is the one
        // speaking.
        shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        assertEquals(Locale.forLanguageTag("zh-CN"), shadowOf(tts).getCurrentLanguage());

        row(page, 1).findViewById(R.id.rbtn_sound).performClick();
        // A row's sound button speaks that row's lang2 text.
        assertEquals(Arrays.asList("早上好"), shadowOf(tts).getSpokenTextList());

        click(page, R.id.btn_playall);
        assertEquals(Arrays.asList("早上好", "你好", "早上好", "你好吗？", "再见"), shadowOf(tts).getSpokenTextList());
        // Play all uses QUEUE_ADD, so the list keeps the earlier single phrase and then adds each
        // row's phrase in list order.
        assertEquals(TextToSpeech.QUEUE_ADD, shadowOf(tts).getQueueMode());
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /** Submits a word, or types it and lets the 1 s pause pass (the app measures it in real time), then waits for the search */
    private void search(Search search, String word, boolean submit) {
        ((SearchView) search.findViewById(R.id.searchView1)).setQuery(word, submit);
        // A typed query needs the real 1 s pause to pass before the app searches.
        if (!submit) sleep(1000);
        awaitSearch(search, 1000);
    }

    private void awaitSearch(Search search, long millis) {
        idle(millis);
        // Polls up to 500 times at 10 ms, about 5 s of real time, idling the looper each time so
        // the posted result reaches the list; it stops once the dialog hides and returns without
        // failing if it never does.
        for (int i = 0; i < 500 && search.progress.isShowing(); i++) {
            sleep(10);
            idle(0);
        }
    }

    @Test
    public void searchListsLang1MatchesFirstThenChineseMatchesOnce() {
        FirstView firstView = launchToFirstView();
        click(firstView, R.id.mbtn_search);
        Search search = next(firstView);
        SearchView searchView = search.findViewById(R.id.searchView1);
        List<Cursor> cursors = trackCursors(search);

        searchView.setQuery("where", false);
        // Half a second of looper time is not enough, so nothing has been searched yet.
        idle(500);
        assertEquals(0, rowCount(search));
        sleep(1000);
        awaitSearch(search, 500);
        assertEquals(5, rowCount(search));
        Spanned highlighted = (Spanned) ((TextView) row(search, 0).findViewById(R.id.result_row_tv_lang1)).getText();
        ForegroundColorSpan span = highlighted.getSpans(0, highlighted.length(), ForegroundColorSpan.class)[0];
        // The first highlight is red and spans offsets 0 to 5, the five letters of "where" at the
        // start of the lang1 text.
        assertEquals(Color.parseColor("#E53935"), span.getForegroundColor());
        assertEquals(0, highlighted.getSpanStart(span));
        assertEquals(5, highlighted.getSpanEnd(span));
        assertStriped(search);

        search(search, "i", true);
        assertEquals(37, rowCount(search));
        HashSet<String> ids = new HashSet<>();
        // 37 results: the first 11 have lang1 starting with "I " and the rest lang2ph containing
        // "i"; the set check shows a phrase matching both appears only once.
        for (int i = 0; i < 37; i++) {
            Result result = search.dataset.get(i);
            assertTrue(ids.add(result.getItemId()));
            if (i < 11) assertTrue(result.getLang1().startsWith("I "));
            else assertTrue(result.getLang2ph().contains("i"));
        }

        // while a new search runs in the background, the list on screen stays as it was
        search(search, "where", true);
        searchView.setQuery("i", true);
        // Real time passes but the looper does not, so the background result is not delivered and
        // the five "where" rows stay.
        sleep(500);
        assertEquals(5, rowCount(search));
        // toString() drops the spans, so only the text is compared.
        assertEquals(highlighted.toString(), text(row(search, 0), R.id.result_row_tv_lang1));
        awaitSearch(search, 1000);
        assertEquals(37, rowCount(search));

        search(search, "I don't", true);
        assertEquals(1, rowCount(search));
        assertEquals("I don't understand", search.dataset.get(0).getLang1());

        search(search, "你好", true);
        // A Chinese query lists ids 5 and 7 first.
        assertEquals(Arrays.asList("5", "7"), Arrays.asList(search.dataset.get(0).getItemId(), search.dataset.get(1).getItemId()));

        // a search that starts while another runs: each closes its own progress dialog
        searchView.setQuery("where", true);
        // Kept because the next search replaces search.progress; once that search ends, this first
        // dialog must be closed too.
        ProgressDialog first = search.progress;
        search(search, "i", true);
        assertFalse(first.isShowing());

        search(search, "zzz", true);
        assertEquals(0, rowCount(search));
        search(search, "where", true);
        // An empty typed query clears a full list.
        search(search, "", false);
        assertEquals(0, rowCount(search));
        assertFalse(cursors.isEmpty());
        // Every cursor the searches opened must be closed by now.
        for (Cursor cursor : cursors) assertTrue(cursor.isClosed());
    }
}
