/*
 * Stores chat contacts as EaseUser objects in table e_uers through the shared DBHelper singleton,
 * whose own getWritableDatabase and getReadableDatabase calls supply each connection. userid is
 * the table's primary key, so saveContact and saveContactList overwrite any row with the same id
 * through replace. Readers rebuild each EaseUser column by column, using the same column constants
 * as the writers.
 */
package com.evmerio.DBHelper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.evmerio.Models.EaseUser;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UserDao {
	public static final String TABLE_NAME = "e_uers";
	public static final String COLUMN_NAME_ID = "userid";
	public static final String COLUMN_NAME_Name = "username";
	public static final String COLUMN_NAME_NICK = "nick";
	public static final String COLUMN_NAME_IMAGE = "photo";
	public static final String COLUMN_NAME_FIRSTLETTER = "first_letter";
	public static final String COLUMN_NAME_IS_STRANGER = "is_stranger";
	private DBHelper dbhelper;
	/**
	 * Created once by getUserDao; its DBHelper is the singleton tied to the first Context passed.
	 */
	private static UserDao instance;

	public UserDao(Context context) {
		dbhelper = DBHelper.getInstance(context);
	}

	public static UserDao getUserDao(Context context) {
		if (instance == null) {
			instance = new UserDao(context);
		}
		return instance;
	}

	/**
	 * save contact list
	 * 
	 * @param contactList
	 */
	public void saveContactList(List<EaseUser> contactList) {
		SQLiteDatabase db = dbhelper.getWritableDatabase();
		if (db.isOpen()) {
			// The table is cleared before inserting, and no transaction wraps the loop, so a
			// failure partway leaves only the users written so far. A null list throws after the
			// table has been cleared.
			db.delete(TABLE_NAME, null, null);
			for (EaseUser user : contactList) {
				ContentValues values = new ContentValues();
				values.put(COLUMN_NAME_ID, user.getUid());
				values.put(COLUMN_NAME_Name, user.getUsername());
				values.put(COLUMN_NAME_IMAGE, user.getPhoto());
				values.put(COLUMN_NAME_NICK, user.getNick());
				values.put(COLUMN_NAME_FIRSTLETTER, user.getFrist_letter());
				// Duplicate uids in the list collapse to one row, the last one written; for
				// example, three users with two sharing a uid give two rows.
				db.replace(TABLE_NAME, null, values);
			}
		}
	}

	public Map<String, EaseUser> getContactList() {
		SQLiteDatabase db = dbhelper.getReadableDatabase();
		Map<String, EaseUser> users = new HashMap<String, EaseUser>();
		if (db.isOpen()) {
			Cursor cursor = db.rawQuery("select * from " + TABLE_NAME, null);
			while (cursor.moveToNext()) {
				String userid = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_ID));
				String username = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_Name));
				String nick = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_NICK));
				String photo = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_IMAGE));
				String first_letter = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_FIRSTLETTER));

				EaseUser user = new EaseUser();
				user.setUid(userid);
				user.setUsername(username);
				user.setNick(nick);
				user.setPhoto(photo);
				user.setFrist_letter(first_letter);
				// userid is unique in the table, so no map entry is overwritten, and an empty
				// table yields an empty map.
				users.put(userid, user);
			}
			cursor.close();
			return users;
		}
		return users;
	}

	public void deleteContact(String userid) {
		SQLiteDatabase db = dbhelper.getWritableDatabase();
		if (db.isOpen()) {
			db.delete(TABLE_NAME, COLUMN_NAME_ID + " = ?", new String[] { userid });
		}
	}

	public void delContactAll() {
		SQLiteDatabase db = dbhelper.getWritableDatabase();
		if (db.isOpen()) {
			db.delete(TABLE_NAME, null, null);
		}
	}

	public void saveContact(EaseUser user) {
		SQLiteDatabase db = dbhelper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put(COLUMN_NAME_ID, user.getUid());
		values.put(COLUMN_NAME_Name, user.getUsername());
		values.put(COLUMN_NAME_IMAGE, user.getPhoto());
		values.put(COLUMN_NAME_NICK, user.getNick());
		values.put(COLUMN_NAME_FIRSTLETTER, user.getFrist_letter());

		if (db.isOpen()) {
			db.replace(TABLE_NAME, null, values);
		}
	}

	public EaseUser getOneContact(String userid) {
		SQLiteDatabase db = dbhelper.getReadableDatabase();
		EaseUser user = new EaseUser();
		if (db.isOpen()) {
			// String.valueOf turns a null userid into the text null, which is then looked up as an
			// id.
			Cursor cursor = db.rawQuery("select * from " + TABLE_NAME + " where userid=?", new String[] { String.valueOf(userid) });
			// At most one row can match the primary key; with no match, the method returns the
			// blank EaseUser created above, never null.
			while (cursor.moveToNext()) {
				user.setUid(cursor.getString(cursor.getColumnIndex(COLUMN_NAME_ID)));
				user.setUsername(cursor.getString(cursor.getColumnIndex(COLUMN_NAME_Name)));
				user.setNick(cursor.getString(cursor.getColumnIndex(COLUMN_NAME_NICK)));
				user.setPhoto(cursor.getString(cursor.getColumnIndex(COLUMN_NAME_IMAGE)));
				user.setFrist_letter(cursor.getString(cursor.getColumnIndex(COLUMN_NAME_FIRSTLETTER)));
			}
			cursor.close();
			return user;
		}
		return user;
	}
}
