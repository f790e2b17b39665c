// Stand-in for the insight Core SDK (com.umlaut.crowd): collects one feedback entry and keeps it in the
// SDK's feedback table for the next upload.
package com.umlaut.crowd.manager;

import android.content.Context;

import com.google.gson.Gson;
import com.umlaut.crowd.InsightCore;

import java.util.ArrayList;
import java.util.List;

public class NetworkFeedbackManager {

    private final String mKey;

    private List<String> mAnswers;

    public NetworkFeedbackManager(Context context, String key) {
        mKey = key;
    }

    public void startFeedback() {
        mAnswers = new ArrayList<>();
    }

    public void addAnswer(String answer) {
        mAnswers.add(answer);
    }

    /** Stores the key, the answers as a JSON array and the time in millis. */
    public void endFeedback() {
        InsightCore.getStatsDatabase().getWritableDatabase().execSQL(
                "INSERT INTO feedback (key, answers, time) VALUES (?, ?, ?)",
                new Object[]{mKey, new Gson().toJson(mAnswers), System.currentTimeMillis()});
    }
}
