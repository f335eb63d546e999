/*
 * Speaks a phrase by looking up its lang2 column in the pb table by id and passing that text to
 * Android TextToSpeech. The engine's language is set from the configured locale only after a
 * successful init. playSound cuts off anything playing, while playAllSound flushes on the first id
 * and queues the rest so they play in list order.
 */
package com.melrenex.phrasebooklibrary.manager;

import android.content.Context;
import android.database.Cursor;
import android.speech.tts.TextToSpeech;
import android.view.View;

import com.melrenex.phrasebooklibrary.util.DictDbUtils;

import java.util.ArrayList;

/** Speaks phrases (lang2) in the language of the phrasebook */
public class TtsManager {
    private final TextToSpeech textToSpeech;

    public TtsManager(Context context) {
        textToSpeech = new TextToSpeech(context.getApplicationContext(), new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int status) {
                if (status == TextToSpeech.SUCCESS) {
                    textToSpeech.setLanguage(AppKeeper.configManager.getLocale("app.tts.locale"));
                }
            }
        });
    }

    public void playSound(String id) {
        speak(id, TextToSpeech.QUEUE_FLUSH);
    }

    public void playAllSound(View view, ArrayList<String> ids) {
        for (int i = 0; i < ids.size(); i++) {
            // For ids [a, b, c], a replaces current speech, then b and c are added behind it.
            speak(ids.get(i), i == 0 ? TextToSpeech.QUEUE_FLUSH : TextToSpeech.QUEUE_ADD);
        }
    }

    private void speak(String id, int queueMode) {
        Cursor cursor = AppKeeper.myDatabaseManager.runQuery("SELECT lang2 FROM pb WHERE id = " + id);
        if (cursor.moveToFirst()) {
            // The id doubles as the utterance id, and an id with no row speaks nothing.
            textToSpeech.speak(DictDbUtils.getStringFromCursor(cursor, "lang2"), queueMode, null, id);
        }
        // The cursor is closed whether or not a row was found.
        cursor.close();
    }
}
