package com.evmerio.DBHelper;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * Opens the read-only data databases shipped in assets. A database "x.db" is built on first use in
 * the app's databases dir from the SQL script "x.sql" in assets, then kept open for reuse.
 */
public class AssetsDatabaseManager {
	private static AssetsDatabaseManager instance = null;
	private Context context;
	private Map<String, SQLiteDatabase> databases = new HashMap<String, SQLiteDatabase>();

	private AssetsDatabaseManager(Context context) {
		this.context = context.getApplicationContext();
	}

	public static void initManager(Context context) {
		if (instance == null) {
			instance = new AssetsDatabaseManager(context);
		}
	}

	/**
	 * Null until initManager has been called.
	 */
	public static AssetsDatabaseManager getManager() {
		return instance;
	}

	/**
	 * The open database, or null when its script is missing or fails.
	 */
	public synchronized SQLiteDatabase getDatabase(String dbfile) {
		SQLiteDatabase db = databases.get(dbfile);
		if (db != null && db.isOpen()) {
			return db;
		}
		File file = context.getDatabasePath(dbfile);
		try {
			if (!file.exists()) {
				build(file, dbfile.replaceAll("\\.db$", "") + ".sql");
			}
			db = SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READONLY);
			databases.put(dbfile, db);
			return db;
		} catch (Exception e) {
			Log.e("System.out", "AssetsDatabaseManager.getDatabase|" + dbfile + " error=" + e);
			file.delete();
			return null;
		}
	}

	/**
	 * Runs the asset script (statements separated by ";") into a new database file.
	 */
	private void build(File file, String script) throws Exception {
		InputStream in = context.getAssets().open(script);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		int n;
		while ((n = in.read(buf)) != -1) {
			out.write(buf, 0, n);
		}
		in.close();
		file.getParentFile().mkdirs();
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(file, null);
		try {
			db.beginTransaction();
			for (String sql : out.toString("UTF-8").split(";")) {
				if (sql.trim().length() > 0) {
					db.execSQL(sql);
				}
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
			db.close();
		}
	}
}
