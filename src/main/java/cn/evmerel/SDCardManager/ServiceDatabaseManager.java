/*
 * Answers per-path questions from a table that DatabaseHelper loads once from R.raw.sdcard into
 * sdcard.db. Each getter passes one column name to query, which opens the database, reads the
 * single row for the path and closes it again. The first open creates the table and fills it. An
 * unknown path gives null from every getter except getDeleisDeteString, which gives "0".
 */
package cn.evmerel.SDCardManager;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * Reads what the bundled database (R.raw.sdcard) knows of an entry of /sdcard, by its absolute path.
 * Each line of R.raw.sdcard is one entry: path|info|dele|soft|index|isDele|alertInfo.
 */
public class ServiceDatabaseManager {
	private final static String DATABASE_NAME = "sdcard.db";

	// 是否一键删除："1" 删除，"0" 不删除，不认识的路径也是 "0"
	public static String getDeleisDeteString(String path, Context context) {
		String isDele = query("isDele", path, context);
		return isDele == null ? "0" : isDele;
	}

	public static String getSoftString(String path, Context context) {
		return query("soft", path, context);
	}

	public static String getDeleAlertInfoString(String path, Context context) {
		return query("alertInfo", path, context);
	}

	public static String getInfoString(String path, Context context) {
		return query("info", path, context);
	}

	public static String getDeleInfoString(String path, Context context) {
		return query("dele", path, context);
	}

	// 优先级别，从 1 开始
	public static String getDeleIndexString(String path, Context context) {
		// The column is deleIndex, which holds the fifth field of a resource line.
		return query("deleIndex", path, context);
	}

	// The column is one of the names above, never the caller's text; the path is a parameter.
	private static String query(String column, String path, Context context) {
		// A new helper is made on every call, and getReadableDatabase runs onCreate only if
		// sdcard.db does not exist yet.
		SQLiteDatabase database = new DatabaseHelper(context).getReadableDatabase();
		try {
			Cursor cursor = database.rawQuery("SELECT " + column
					+ " FROM sdcard WHERE path = ?", new String[] { path });
			try {
				// path is the primary key, so there is at most one row; when there is none,
				// moveToFirst is false and the result is null.
				return cursor.moveToFirst() ? cursor.getString(0) : null;
			} finally {
				cursor.close();
			}
		} finally {
			// Runs even when rawQuery throws, so every call leaves the database closed.
			database.close();
		}
	}

	// Loads R.raw.sdcard into the app's database when the database is first created.
	private static class DatabaseHelper extends SQLiteOpenHelper {
		private final Context context;

		DatabaseHelper(Context context) {
			// The table is filled only when sdcard.db is created, so later edits of R.raw.sdcard
			// reach only a newly created database.
			super(context, DATABASE_NAME, null, 1);
			this.context = context;
		}

		@Override
		public void onCreate(SQLiteDatabase database) {
			database.execSQL("CREATE TABLE sdcard (path TEXT PRIMARY KEY, info TEXT, dele TEXT,"
					+ " soft TEXT, deleIndex TEXT, isDele TEXT, alertInfo TEXT)");
			try {
				BufferedReader reader = new BufferedReader(new InputStreamReader(
						this.context.getResources().openRawResource(R.raw.sdcard), "UTF-8"));
				try {
					String line;
					while ((line = reader.readLine()) != null) {
						// The pipe is escaped because split takes a regex. Each line must give
						// seven values in column order, and split drops trailing empty fields, so
						// the last field must not be empty.
						database.execSQL("INSERT INTO sdcard VALUES (?, ?, ?, ?, ?, ?, ?)",
								line.split("\\|"));
					}
				} finally {
					reader.close();
				}
			} catch (IOException e) {
				throw new RuntimeException(e);
			}
		}

		@Override
		public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
		}
	}
}
