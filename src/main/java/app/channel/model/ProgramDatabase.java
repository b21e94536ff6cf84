/*
 * Keeps guide programs in a local SQLite table and reads them back as EpgProgram blocks.
 * storePrograms writes the backend's ProgramData in one transaction, and deleteEndedBefore removes
 * old rows. queryWindow builds a query with bound arguments over a set of channels, and
 * queryPrograms runs it and maps each row column by column. Times are stored as given, and the
 * window query and the deletion compare them in seconds, the same unit EpgProgram uses.
 */
package app.channel.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.symerex.client.rest.data.ProgramData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The guide's local program store: the table GDPROGRAM_DATA, filled from the backend's schedule
 * and read with SQL queries whose values are bound as arguments.
 */
public class ProgramDatabase extends SQLiteOpenHelper {
    public static final String TABLE = "GDPROGRAM_DATA";
    private static final String NAME = "gd_programs.db";
    private static final int VERSION = 1;

    public ProgramDatabase(Context context) {
        // Changing VERSION makes the helper call onUpgrade on the next open.
        super(context, NAME, null, VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE + " (ID TEXT PRIMARY KEY, NAME TEXT, TYPE TEXT, START_TIME INTEGER,"
                + " END_TIME INTEGER, DURATION INTEGER, CHANNEL_ID TEXT, SERIES_ID TEXT, SERIES_NAME TEXT,"
                + " IS_RECORDING_ENABLED INTEGER, SUBCATEGORY TEXT)");
        // The index on (CHANNEL_ID, START_TIME) matches both the IN filter and the ORDER BY of
        // queryWindow.
        db.execSQL("CREATE INDEX GDPROGRAM_DATA_CHANNEL_TIME ON " + TABLE + " (CHANNEL_ID, START_TIME)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // An upgrade discards every stored program and recreates an empty table.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE);
        onCreate(db);
    }

    /** Stores the programs (a program already stored under the same id is replaced). */
    public void storePrograms(List<ProgramData> programs) {
        if (programs == null || programs.isEmpty()) {
            return;
        }
        SQLiteDatabase db = getWritableDatabase();
        // If an exception ends the loop, endTransaction runs without setTransactionSuccessful and
        // rolls back every insert of this call.
        db.beginTransaction();
        try {
            for (ProgramData p : programs) {
                // ID is the primary key, so a program without an id cannot be stored and is
                // skipped.
                if (p == null || p.id == null) {
                    continue;
                }
                ContentValues values = new ContentValues();
                values.put("ID", p.id);
                values.put("NAME", p.name);
                values.put("TYPE", p.type);
                values.put("START_TIME", p.start_time);
                values.put("END_TIME", p.end_time);
                // When the duration is missing or not positive, it is derived from the times:
                // start 1000 and end 2800 give 1800. END_TIME is stored as given either way.
                values.put("DURATION", p.duration > 0 ? p.duration : p.end_time - p.start_time);
                values.put("CHANNEL_ID", p.channel_id);
                values.put("SERIES_ID", p.series_id);
                values.put("SERIES_NAME", p.series_name);
                values.put("IS_RECORDING_ENABLED", p.is_recording_enabled ? 1 : 0);
                values.put("SUBCATEGORY", p.subcategory);
                // CONFLICT_REPLACE deletes the old row and inserts the new one, so every column is
                // overwritten, including with nulls.
                db.insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /** Removes the programs that ended before the time (epoch seconds). */
    public void deleteEndedBefore(long time) {
        // The comparison is strictly less than, so a program ending exactly at the time is kept.
        getWritableDatabase().delete(TABLE, "END_TIME<?", new String[]{String.valueOf(time)});
    }

    /**
     * Runs a query over GDPROGRAM_DATA with its arguments bound to the "?" of the SQL, and reads
     * each row as a guide program (the columns it selects are read by name).
     */
    public List<EpgProgram> queryPrograms(String sql, String... args) {
        List<EpgProgram> programs = new ArrayList<>();
        // try-with-resources closes the cursor even when mapping throws.
        try (Cursor c = getReadableDatabase().rawQuery(sql, args)) {
            while (c.moveToNext()) {
                // START_TIME and DURATION are required, and a query that does not select them
                // throws IllegalArgumentException. The other columns are optional and read as null
                // or false when absent.
                EpgProgram program = new EpgProgram(string(c, "NAME"), string(c, "ID"),
                        c.getLong(c.getColumnIndexOrThrow("START_TIME")), c.getLong(c.getColumnIndexOrThrow("DURATION")));
                program.channelId = string(c, "CHANNEL_ID");
                program.type = string(c, "TYPE");
                program.seriesId = string(c, "SERIES_ID");
                program.seriesName = string(c, "SERIES_NAME");
                int recording = c.getColumnIndex("IS_RECORDING_ENABLED");
                program.recordingEnabled = recording >= 0 && c.getInt(recording) != 0;
                program.subcategory = string(c, "SUBCATEGORY");
                programs.add(program);
            }
        }
        return programs;
    }

    /** The programs of the channels that overlap start..end (epoch seconds). */
    public List<EpgProgram> queryWindow(List<String> channelIds, long start, long end) {
        // Returning early avoids building "IN ()", which is not valid SQL.
        if (channelIds.isEmpty()) {
            return new ArrayList<>();
        }
        List<String> args = new ArrayList<>();
        // The arguments must follow the order of the "?" marks: end for START_TIME<?, start for
        // END_TIME>?, then one mark for each channel id.
        args.add(String.valueOf(end));
        args.add(String.valueOf(start));
        args.addAll(channelIds);
        String marks = String.join(",", Collections.nCopies(channelIds.size(), "?"));
        // This is an overlap test. With a window of 1000..2000, a program 900..1100 is returned,
        // but a program that ends exactly at 1000 is not.
        return queryPrograms("SELECT ID,NAME,TYPE,START_TIME,END_TIME,DURATION,CHANNEL_ID,SERIES_ID,SERIES_NAME,"
                + "IS_RECORDING_ENABLED,SUBCATEGORY FROM " + TABLE + " WHERE START_TIME<? AND END_TIME>? AND CHANNEL_ID IN ("
                + marks + ") ORDER BY CHANNEL_ID,START_TIME", args.toArray(new String[0]));
    }

    private static String string(Cursor c, String column) {
        // getColumnIndex returns -1 for a column the query did not select, and that case is read
        // as null.
        int index = c.getColumnIndex(column);
        return index >= 0 ? c.getString(index) : null;
    }
}
