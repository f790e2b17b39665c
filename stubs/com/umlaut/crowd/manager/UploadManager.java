// Stand-in for the insight Core SDK (com.umlaut.crowd): the upload to the SDK's server, which only logs
// the feedback entries it would send.
package com.umlaut.crowd.manager;

import android.database.Cursor;
import android.util.Log;

import com.umlaut.crowd.InsightCore;

public class UploadManager {

    private static final String TAG = "UploadManager";

    public void uploadFiles(boolean debug) {
        Cursor cursor = InsightCore.getStatsDatabase().getReadableDatabase()
                .rawQuery("SELECT key, answers, time FROM feedback ORDER BY time", null);
        Log.i(TAG, "uploadFiles(" + debug + "): " + cursor.getCount() + " feedback entries");
        while (cursor.moveToNext()) {
            Log.i(TAG, "feedback " + cursor.getString(0) + " " + cursor.getString(1) + " at " + cursor.getLong(2));
        }
        cursor.close();
    }
}
