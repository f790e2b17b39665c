// Stand-in for the insight Core SDK (com.umlaut.crowd): the statistics database ("insight_stats.db"), one row
// per quarter hour and table, and the feedback entries waiting for the next upload.
package com.umlaut.crowd.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.umlaut.crowd.database.metrics.CTSuccessAgg;
import com.umlaut.crowd.database.metrics.LocatedAgg;
import com.umlaut.crowd.database.metrics.MpaSignalStrengthAgg;
import com.umlaut.crowd.database.metrics.RatShareAgg;
import com.umlaut.crowd.database.metrics.SignalStrengthShare;
import com.umlaut.crowd.database.metrics.TTRDataSpeedAgg;
import com.umlaut.crowd.database.metrics.VcDropAgg;

import java.util.Calendar;

public class StatsDatabase extends SQLiteOpenHelper {

    private static final String DAY_KEYS = "year, month, day";

    private static final String QUARTER_KEYS = "year, month, day, hour, quarter";

    private static final String QUARTER_COLUMNS = "year INTEGER, month INTEGER, day INTEGER, hour INTEGER, quarter INTEGER, ";

    private static final String LOCATION_COLUMNS = ", latitude REAL, longitude REAL";

    private static final String[] TABLES = {"rat_share", "vc_drop", "ttr_data_speed", "ct_success", "mpa_signal_strength"};

    public StatsDatabase(Context context) {
        super(context, "insight_stats.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE rat_share (" + QUARTER_COLUMNS
                + "samples2g INTEGER, samples3g INTEGER, samples4g INTEGER, samples5g INTEGER, samplesWifi INTEGER)");
        db.execSQL("CREATE TABLE vc_drop (" + QUARTER_COLUMNS
                + "voiceCalls2g INTEGER, voiceCalls3g INTEGER, voiceCalls4g INTEGER, voiceCalls5g INTEGER,"
                + " drops2g INTEGER, drops3g INTEGER, drops4g INTEGER, drops5g INTEGER)");
        db.execSQL("CREATE TABLE ttr_data_speed (" + QUARTER_COLUMNS
                + "maxDataSpeed2G INTEGER, maxDataSpeed3G INTEGER, maxDataSpeed4G INTEGER, maxDataSpeed5G INTEGER, maxDataSpeedWifi INTEGER)");
        db.execSQL("CREATE TABLE ct_success (" + QUARTER_COLUMNS
                + "mobileCount INTEGER, mobileSuccess INTEGER, wifiCount INTEGER, wifiSuccess INTEGER" + LOCATION_COLUMNS + ")");
        db.execSQL("CREATE TABLE mpa_signal_strength (" + QUARTER_COLUMNS
                + "samplesExcellent INTEGER, samplesGood INTEGER, samplesFair INTEGER, samplesPoor INTEGER,"
                + " samplesBad INTEGER, samplesUnknown INTEGER" + LOCATION_COLUMNS + ")");
        db.execSQL("CREATE TABLE feedback (key TEXT, answers TEXT, time INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public RatShareAgg[] getMpaRatShareAggForLastDays(int days, SortOrder order) {
        Cursor cursor = select("rat_share", DAY_KEYS, "SUM(samples2g), SUM(samples3g), SUM(samples4g), SUM(samples5g), SUM(samplesWifi)",
                "", true, days, order);
        RatShareAgg[] result = new RatShareAgg[cursor.getCount()];
        for (int i = 0; cursor.moveToNext(); i++) {
            RatShareAgg agg = new RatShareAgg();
            agg.year = cursor.getInt(0);
            agg.month = cursor.getInt(1);
            agg.day = cursor.getInt(2);
            agg.samples2g = cursor.getLong(3);
            agg.samples3g = cursor.getLong(4);
            agg.samples4g = cursor.getLong(5);
            agg.samples5g = cursor.getLong(6);
            agg.samplesWifi = cursor.getLong(7);
            result[i] = agg;
        }
        cursor.close();
        return result;
    }

    public VcDropAgg[] getVcDropAggForLastDays(int days, SortOrder order) {
        Cursor cursor = select("vc_drop", DAY_KEYS, "SUM(voiceCalls2g), SUM(voiceCalls3g), SUM(voiceCalls4g), SUM(voiceCalls5g),"
                + " SUM(drops2g), SUM(drops3g), SUM(drops4g), SUM(drops5g)", "", true, days, order);
        VcDropAgg[] result = new VcDropAgg[cursor.getCount()];
        for (int i = 0; cursor.moveToNext(); i++) {
            VcDropAgg agg = new VcDropAgg();
            agg.year = cursor.getInt(0);
            agg.month = cursor.getInt(1);
            agg.day = cursor.getInt(2);
            agg.voiceCalls2g = cursor.getLong(3);
            agg.voiceCalls3g = cursor.getLong(4);
            agg.voiceCalls4g = cursor.getLong(5);
            agg.voiceCalls5g = cursor.getLong(6);
            agg.drops2g = cursor.getLong(7);
            agg.drops3g = cursor.getLong(8);
            agg.drops4g = cursor.getLong(9);
            agg.drops5g = cursor.getLong(10);
            result[i] = agg;
        }
        cursor.close();
        return result;
    }

    /** DAYS: one element a day; QUARTERS: one element a quarter hour. Both take the maximal speeds. */
    public TTRDataSpeedAgg[] getTTRDataSpeedAggForLastDays(int days, SortOrder order, Granularity granularity) {
        boolean quarters = granularity == Granularity.QUARTERS;
        Cursor cursor = select("ttr_data_speed", quarters ? QUARTER_KEYS : DAY_KEYS, "MAX(maxDataSpeed2G), MAX(maxDataSpeed3G),"
                + " MAX(maxDataSpeed4G), MAX(maxDataSpeed5G), MAX(maxDataSpeedWifi)", "", true, days, order);
        int k = quarters ? 5 : 3;
        TTRDataSpeedAgg[] result = new TTRDataSpeedAgg[cursor.getCount()];
        for (int i = 0; cursor.moveToNext(); i++) {
            TTRDataSpeedAgg agg = new TTRDataSpeedAgg();
            agg.year = cursor.getInt(0);
            agg.month = cursor.getInt(1);
            agg.day = cursor.getInt(2);
            if (quarters) {
                agg.hour = cursor.getInt(3);
                agg.quarter = cursor.getInt(4);
            }
            agg.maxDataSpeed2G = cursor.getLong(k);
            agg.maxDataSpeed3G = cursor.getLong(k + 1);
            agg.maxDataSpeed4G = cursor.getLong(k + 2);
            agg.maxDataSpeed5G = cursor.getLong(k + 3);
            agg.maxDataSpeedWifi = cursor.getLong(k + 4);
            result[i] = agg;
        }
        cursor.close();
        return result;
    }

    public CTSuccessAgg[] getCTSuccessAggForLastDays(int days, SortOrder order) {
        Cursor cursor = select("ct_success", DAY_KEYS, "SUM(mobileCount), SUM(mobileSuccess), SUM(wifiCount), SUM(wifiSuccess)",
                "", true, days, order);
        CTSuccessAgg[] result = new CTSuccessAgg[cursor.getCount()];
        for (int i = 0; cursor.moveToNext(); i++) {
            CTSuccessAgg agg = new CTSuccessAgg();
            agg.year = cursor.getInt(0);
            agg.month = cursor.getInt(1);
            agg.day = cursor.getInt(2);
            agg.mobileCount = cursor.getLong(3);
            agg.mobileSuccess = cursor.getLong(4);
            agg.wifiCount = cursor.getLong(5);
            agg.wifiSuccess = cursor.getLong(6);
            result[i] = agg;
        }
        cursor.close();
        return result;
    }

    public MpaSignalStrengthAgg[] getMpaSignalStrengthAggForLastDays(int days, SortOrder order) {
        Cursor cursor = select("mpa_signal_strength", DAY_KEYS, "SUM(samplesExcellent), SUM(samplesGood), SUM(samplesFair),"
                + " SUM(samplesPoor), SUM(samplesBad), SUM(samplesUnknown)", "", true, days, order);
        MpaSignalStrengthAgg[] result = new MpaSignalStrengthAgg[cursor.getCount()];
        for (int i = 0; cursor.moveToNext(); i++) {
            MpaSignalStrengthAgg agg = new MpaSignalStrengthAgg();
            agg.year = cursor.getInt(0);
            agg.month = cursor.getInt(1);
            agg.day = cursor.getInt(2);
            agg.signalStrengthShareMobile = readShare(cursor, 3);
            result[i] = agg;
        }
        cursor.close();
        return result;
    }

    /**
     * The located rows (latitude and longitude not NULL) of the last days, oldest first: from
     * mpa_signal_strength when signalStrength is true, else from ct_success.
     */
    public LocatedAgg[] getLocatedAggForLastDays(int days, boolean signalStrength) {
        Cursor cursor = select(signalStrength ? "mpa_signal_strength" : "ct_success", QUARTER_KEYS, "latitude, longitude, "
                        + (signalStrength ? "samplesExcellent, samplesGood, samplesFair, samplesPoor, samplesBad, samplesUnknown"
                        : "mobileCount, mobileSuccess, wifiCount, wifiSuccess"),
                " AND latitude IS NOT NULL AND longitude IS NOT NULL", false, days, SortOrder.ASC);
        LocatedAgg[] result = new LocatedAgg[cursor.getCount()];
        for (int i = 0; cursor.moveToNext(); i++) {
            LocatedAgg agg = new LocatedAgg();
            agg.year = cursor.getInt(0);
            agg.month = cursor.getInt(1);
            agg.day = cursor.getInt(2);
            agg.hour = cursor.getInt(3);
            agg.quarter = cursor.getInt(4);
            agg.latitude = cursor.getDouble(5);
            agg.longitude = cursor.getDouble(6);
            if (signalStrength) {
                agg.signalStrengthShareMobile = readShare(cursor, 7);
            } else {
                agg.mobileCount = cursor.getLong(7);
                agg.mobileSuccess = cursor.getLong(8);
                agg.wifiCount = cursor.getLong(9);
                agg.wifiSuccess = cursor.getLong(10);
            }
            result[i] = agg;
        }
        cursor.close();
        return result;
    }

    /** Deletes all rows of every statistics table; the feedback entries wait for their upload. */
    public void wipeAllData() {
        SQLiteDatabase db = getWritableDatabase();
        for (String table : TABLES) {
            db.delete(table, null, null);
        }
    }

    /** Reads the six signal strength counts starting at column index first. */
    private static SignalStrengthShare readShare(Cursor cursor, int first) {
        return new SignalStrengthShare(cursor.getLong(first), cursor.getLong(first + 1), cursor.getLong(first + 2),
                cursor.getLong(first + 3), cursor.getLong(first + 4), cursor.getLong(first + 5));
    }

    /**
     * Selects keys and columns of the rows of today and the days before it up to days (local time),
     * with filter added to the WHERE clause, grouped by keys when grouped, ordered by keys.
     */
    private Cursor select(String table, String keys, String columns, String filter, boolean grouped, int days, SortOrder order) {
        Calendar first = Calendar.getInstance();
        first.add(Calendar.DAY_OF_YEAR, 1 - days);
        int firstDay = first.get(Calendar.YEAR) * 10000 + (first.get(Calendar.MONTH) + 1) * 100 + first.get(Calendar.DAY_OF_MONTH);
        String direction = order == SortOrder.DESC ? " DESC" : " ASC";
        // The bound parameter is cast, as SQLite never finds an integer greater than a text.
        return getReadableDatabase().rawQuery("SELECT " + keys + ", " + columns + " FROM " + table
                        + " WHERE (year * 10000 + month * 100 + day) >= CAST(? AS INTEGER)" + filter
                        + (grouped ? " GROUP BY " + keys : "")
                        + " ORDER BY " + keys.replace(",", direction + ",") + direction,
                new String[]{String.valueOf(firstDay)});
    }
}
