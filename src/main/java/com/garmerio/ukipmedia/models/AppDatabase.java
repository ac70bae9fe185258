/*
 * Defines the Room database that holds the issue and magazine tables and hands out one
 * process-wide instance through get(). The first time the database file is created, a callback
 * loads JSON left in default shared preferences into the new tables on a background thread, then
 * clears those preferences. A nested converter stores dates as epoch milliseconds.
 */
package com.garmerio.ukipmedia.models;

import android.arch.persistence.db.SupportSQLiteDatabase;
import android.arch.persistence.room.Database;
import android.arch.persistence.room.Room;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.TypeConverter;
import android.arch.persistence.room.TypeConverters;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.util.Log;

import com.garmerio.ukipmedia.IssueDownloader;
import com.garmerio.ukipmedia.MagApplication;
import com.garmerio.ukipmedia.MagazineDownloader;

import java.io.File;
import java.util.Date;
import java.util.concurrent.Executors;

@Database(entities = {Issue.class, Magazine.class}, version = 1)
@TypeConverters(AppDatabase.Converters.class)
public abstract class AppDatabase extends RoomDatabase {

    public abstract AppDao dao();
    public static String name = "magazine-app-db";

    // Volatile so the double-checked locking in get() never hands another thread a half-built
    // instance. The second null check inside the lock stops two threads that both saw null from
    // building two databases.
    private static volatile AppDatabase INSTANCE;
    public static AppDatabase get() {
        if (INSTANCE == null) {
            synchronized (AppDatabase.class) {
                if (INSTANCE == null) {
                    Log.d("DB", "Initialize");
                    // The builder does not call allowMainThreadQueries, so Room refuses DAO calls
                    // made on the main thread and callers must use a background thread.
                    INSTANCE = Room.databaseBuilder(MagApplication.getContext(), AppDatabase.class, name)
                            .addCallback(sRoomDatabaseCallback)
                            .build();
                }
            }
        }
        return INSTANCE;
    }

    private static RoomDatabase.Callback sRoomDatabaseCallback = new RoomDatabase.Callback() {
        // Room calls onCreate only when the database file is first made, not on later opens, so
        // this move out of preferences runs once per database file.
        @Override
        public void onCreate(@NonNull SupportSQLiteDatabase db) {
            super.onCreate(db);
            Log.d("DB", "Create");
            // Migrate data cached in preferences by the older app version into the new database
            SharedPreferences sharedPreferences = PreferenceManager
                    .getDefaultSharedPreferences(MagApplication.getContext());
            String json = sharedPreferences.getString("JSON", null);
            if (json !=null && json.length() > 10) {
                // loadJson reads through the DAO, which waits for this open to finish, so it runs
                // on another thread.
                Executors.newSingleThreadExecutor().execute(new Runnable() {
                    @Override
                    public void run() {
                        MagazineDownloader.loadJson(MagApplication.getContext(), json, true);
                    }
                });
                File pdf = new File(IssueDownloader.getExternalFilesDir(MagApplication.getContext()) + "/pdf");
                if (pdf.exists()) {
                    pdf.deleteOnExit();
                }
                // The JSON string was read before this clear and was handed straight to the task,
                // so clearing the preferences cannot race with the load. commit() writes
                // synchronously, so the flag is stored before onCreate returns.
                sharedPreferences.edit().clear().putBoolean("FIRST_LOADED_DB", true).commit();
            }
        }

        @Override
        public void onOpen(@NonNull SupportSQLiteDatabase db) {
            super.onOpen(db);
            Log.d("DB", "Open");
        }
    };

    public static class Converters {
        @TypeConverter
        public static Date fromTimestamp(Long value) {
            // Zero and null both read back as null, so a Date at the epoch itself does not survive
            // a round trip: it is stored as 0 and loads as null.
            return value == null || value == 0 ? null : new Date(value);
        }

        @TypeConverter
        public static Long dateToTimestamp(Date date) {
            if (date == null) {
                return 0L;
            } else {
                return date.getTime();
            }
        }
    }
}
