/*
 * Reads every row of new_friends_msgs into InviteMessage objects, inserts new notices and deletes
 * them all, getting each database handle from the DBHelper singleton. getInviteMessgeDao returns
 * one shared instance, although the public constructor also allows separate ones.
 */
package com.evmerio.DBHelper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.evmerio.Models.InviteMessage;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps, reads and clears the invitation notices of the new_friends_msgs table that DBHelper creates.
 */
public class InviteMessgeDao {
	public static final String TABLE_NAME = "new_friends_msgs";
	private DBHelper dbhelper;
	private static InviteMessgeDao instance;

	public InviteMessgeDao(Context context) {
		dbhelper = DBHelper.getInstance(context);
	}

	/**
	 * The first caller's context builds the shared instance; contexts passed in later calls are
	 * ignored.
	 */
	public static InviteMessgeDao getInviteMessgeDao(Context context) {
		if (instance == null) {
			instance = new InviteMessgeDao(context);
		}
		return instance;
	}

	/**
	 * All notices, newest first. Empty when there are none.
	 */
	public List<InviteMessage> getMessagesList() {
		SQLiteDatabase db = dbhelper.getReadableDatabase();
		List<InviteMessage> msgs = new ArrayList<InviteMessage>();
		// A closed database gives an empty list instead of running the query.
		if (db.isOpen()) {
			// Rows come highest id first. Columns are looked up by name, so their order in the
			// table does not matter.
			Cursor cursor = db.rawQuery("select * from " + TABLE_NAME + " order by id desc", null);
			while (cursor.moveToNext()) {
				InviteMessage msg = new InviteMessage();
				msg.setId(cursor.getInt(cursor.getColumnIndex("id")));
				msg.setFromuid(cursor.getString(cursor.getColumnIndex("fromuid")));
				msg.setUid(cursor.getString(cursor.getColumnIndex("uid")));
				msg.setUsername(cursor.getString(cursor.getColumnIndex("username")));
				msg.setIcon(cursor.getString(cursor.getColumnIndex("icon")));
				msg.setGroupid(cursor.getString(cursor.getColumnIndex("groupid")));
				msg.setGroupname(cursor.getString(cursor.getColumnIndex("groupname")));
				msg.setReason(cursor.getString(cursor.getColumnIndex("reason")));
				msg.setStatus(cursor.getInt(cursor.getColumnIndex("status")));
				msg.setIsInviteFromMe(cursor.getInt(cursor.getColumnIndex("isInviteFromMe")));
				msg.setTime(cursor.getString(cursor.getColumnIndex("time")));
				msgs.add(msg);
			}
			cursor.close();
		}
		return msgs;
	}

	/** Keeps a notice as a new row. */
	public void saveMessage(InviteMessage msg) {
		// Only these six columns are written. id, uid, groupid, groupname and time are not set
		// here, and msg's id is not updated with the new row's id.
		ContentValues values = new ContentValues();
		values.put("fromuid", msg.getFromuid());
		values.put("username", msg.getUsername());
		values.put("icon", msg.getIcon());
		values.put("reason", msg.getReason());
		values.put("status", msg.getStatus());
		values.put("isInviteFromMe", msg.getIsInviteFromMe());
		dbhelper.getWritableDatabase().insert(TABLE_NAME, null, values);
	}

	public void delContactAll() {
		SQLiteDatabase db = dbhelper.getWritableDatabase();
		if (db.isOpen()) {
			// A null where clause deletes every row in the table.
			db.delete(TABLE_NAME, null, null);
		}
	}
}
