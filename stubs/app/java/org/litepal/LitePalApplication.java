// Stand-in for LitePal's LitePalApplication: keeps the application context and opens the one SQLite database the row classes live in.
package org.litepal;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class LitePalApplication {

    private static Context sContext;
    private static SQLiteOpenHelper sHelper;

    /** Called at the app's start; a new application (context) gets its own database. */
    public static synchronized void initialize(Context context) {
        sContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (sHelper != null) sHelper.close();
        sHelper = null;
    }

    /** The database; tables are made on first use of each row class (see DataSupport). */
    public static synchronized SQLiteDatabase getDatabase() {
        if (sContext == null) {
            throw new IllegalStateException("LitePalApplication.initialize(Context) was not called");
        }
        if (sHelper == null) {
            sHelper = new SQLiteOpenHelper(sContext, "books.db", null, 1) {
                @Override
                public void onCreate(SQLiteDatabase db) {
                }

                @Override
                public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                }
            };
        }
        return sHelper.getWritableDatabase();
    }
}
