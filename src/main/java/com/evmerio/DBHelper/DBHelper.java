/*
 * Manages the local SQLite file tuhua.db at schema version 5 as a lazily created singleton. A
 * fresh file reaches onCreate, which runs createTable to build every table. An older file reaches
 * onUpgrade, which adds columns by stored version and by checking column presence with
 * checkColumnInTable. The one-argument constructor also opens a writable database through a second
 * helper on the same file and keeps it in the public db field, which deleteAllData and close use.
 */
package com.evmerio.DBHelper;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class DBHelper extends SQLiteOpenHelper {

	/**
	 * Set by the first getInstance call and reused afterwards; the Context passed on that first
	 * call is the one kept.
	 */
	private static DBHelper instance = null;

	/**
	 * Raising this makes the next open call onUpgrade with the stored version as oldVersion.
	 */
	private final static int VERSION = 5;
	/**
	 * Opened by the one-argument constructor; it stays null if that open throws, and close sets it
	 * back to null.
	 */
	public SQLiteDatabase db;
	private SQLiteOpenHelper helper;
	private Context context;

	/******** 联系人表 **********/
	private static final String USERNAME_TABLE_CREATE = "CREATE TABLE " + UserDao.TABLE_NAME + " ("
			+UserDao.COLUMN_NAME_Name+" TEXT, " 
			+ UserDao.COLUMN_NAME_NICK + " TEXT, " 
			+ UserDao.COLUMN_NAME_IMAGE + " TEXT, "
			+UserDao.COLUMN_NAME_FIRSTLETTER +" TEXT, " 
			+ UserDao.COLUMN_NAME_ID + " TEXT PRIMARY KEY);";
	/******** 邀请消息表 **********/
	private static final String INVITE_MESSAGE_TABLE_CREATE = "CREATE TABLE " + 
			"new_friends_msgs" +
			" (" + 
			"id" + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
			"fromuid" +" TEXT, " +
			"uid" + " TEXT, " +
			"username" + " TEXT, " +
			"icon" + " TEXT, " +
			"groupid" + " TEXT, " +
			"groupname" + " TEXT, " +
			"reason" + " TEXT, " +
			"status" + " INTEGER, " +
			"isInviteFromMe" + " INTEGER, " +
			"time" + " TEXT" +
			"); ";
	
	public DBHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
	}

	/**
	 * Passes a null CursorFactory, so queries use the default cursor.
	 */
	public DBHelper(Context context, String name, int version) {
		this(context, name, null, version);
	}

	/**
	 * Chains to register the file name and version, then builds a separate helper for the same
	 * file and opens it. That open is when SQLite creates or upgrades the file through that
	 * helper's onCreate or onUpgrade. Any exception is logged and leaves db null.
	 */
	public DBHelper(Context context) {
		this(context, "tuhua.db", VERSION);
		this.context = context;
		try {
			helper = new DBHelper(context, "tuhua.db", VERSION);
			db = helper.getWritableDatabase();
			Log.d("System.out", "DBHelper|db path=" + db == null ? "db is null!" : db.getPath());
		} catch (Exception e) {
			Log.e("System.out", "DBHelper instance(单例模式错误)|error=" + e);
		}
	}

	/**
	 * Returns the cached helper, building it with the Context constructor only on the first call.
	 */
	public static DBHelper getInstance(Context context) {
		if (instance == null) {
			instance = new DBHelper(context);
		}
		return instance;
	}

	/*
	 * 创建所有表结构
	 */
	public  void createTable(SQLiteDatabase mydb) {
		/******** 用户表 **********/
		try {

			// Each table has its own try block and IF NOT EXISTS, so an existing table is left
			// alone, and a failing statement is logged while the later tables are still attempted.
			mydb.execSQL("CREATE TABLE IF NOT EXISTS t_user(" + "id INTEGER PRIMARY KEY autoincrement,"
					+ "user_id VARCHAR," + "username VARCHAR," + "usergroup VARCHAR," + "icon VARCHAR,"
					+ "nickname VARCHAR," + "email VARCHAR," + "groupid VARCHAR," + "pwd VARCHAR," + "huanxin VARCHAR" + ""
					+ ");");
			Log.d("System.out", "DBHelper.initTable| t_user ok");
		} catch (Exception e) {

			Log.e("System.out", "DBHelper.initTable|error.");
			e.printStackTrace();
		}
		/******** 小组表 **********/
		try {
			mydb.execSQL("CREATE TABLE IF NOT EXISTS t_group(" + "id INTEGER PRIMARY KEY autoincrement," + "uid VARCHAR,"
					+ "groupid VARCHAR," + "groupname VARCHAR," + "groupdesc VARCHAR," + "groupnotice VARCHAR" + ");");
			Log.d("System.out", "DBHelper.initTable| t_group ok");
		} catch (Exception e) {
			Log.e("System.out", "DBHelper.initTable|error.");
			e.printStackTrace();
		}
		/******** 用户配置表 **********/
		try {
			mydb.execSQL("CREATE TABLE IF NOT EXISTS t_publicconfig(" + "id INTEGER PRIMARY KEY autoincrement,"
					+ "location VARCHAR," + "autoupload VARCHAR," + "yd VARCHAR DEFAULT '0',"
					+ "upload_in_wlan INTEGER NOT NULL default 0," + "message VARCHAR" + ");");
			Log.d("System.out", "DBHelper.initTable| t_publicconfig ok");
		} catch (Exception e) {
			Log.e("System.out", "DBHelper.initTable|error.");
			e.printStackTrace();
		}

		/******** travel **********/
		try {
			mydb.execSQL("CREATE TABLE IF NOT EXISTS t_travel(" + "id INTEGER PRIMARY KEY autoincrement,"
					+ "travel_id VARCHAR," + "travel_name VARCHAR," + "travel_syn VARCHAR," + "uid VARCHAR,"
					+ "travel_selected INTEGER NOT NULL DEFAULT '0'," + "travel_description VARCHAR ,"
					+ "travel_start VARCHAR ," + "longitude VARCHAR ," + "latitude VARCHAR ,"
					+ "zoom VARCHAR NOT NULL DEFAULT '5'," + "defaultimage VARCHAR ," + "tuanid VARCHAR ,"
					+ "isload VARCHAR NOT NULL DEFAULT '0',travel_status VARCHAR" + "" + ");");
			Log.d("System.out", "DBHelper.initTable| t_travel ok");
		} catch (Exception e) {
			Log.e("System.out", "DBHelper.initTable|error.");
			e.printStackTrace();
		}
		/******** travelnode **********/
		try {
			mydb.execSQL("CREATE TABLE IF NOT EXISTS t_travelnode(" + "id INTEGER PRIMARY KEY autoincrement,"
					+ "pid INTEGER NOT NULL DEFAULT '0'," + "nodeid VARCHAR," + "travel_id VARCHAR," + "uid VARCHAR,"
					+ "description VARCHAR," + "latitude VARCHAR," + "longitude VARCHAR," + "zoom VARCHAR,"
					+ "hour VARCHAR," + "date VARCHAR," + "address VARCHAR," + "like_count VARCHAR,"
					+ "image_path VARCHAR," + "image_height VARCHAR," + "image_width VARCHAR," + "device_info VARCHAR,"
					+ "upload VARCHAR," + "isupload VARCHAR," + "voice VARCHAR," + "video VARCHAR,"
					+ "nodestatus VARCHAR," + "sort VARCHAR," + "create_time VARCHAR," + "country VARCHAR,"
					+ "city VARCHAR," + "district VARCHAR," + "street VARCHAR," + "streetnumber VARCHAR,"
					+ "cate_id VARCHAR," +
					"attraction_id VARCHAR," + // 景点id
					"attraction_name VARCHAR," + // 景点名称
					"attraction_grade VARCHAR," + // 景点星级
					"attraction_price VARCHAR," + // 景点价格
					"attraction_desc VARCHAR," + // 景点描述
					"type VARCHAR" + ");");
			Log.d("System.out", "DBHelper.initTable| t_travelnode ok");
		} catch (Exception e) {
			Log.e("System.out", "DBHelper.initTable|error.");
			e.printStackTrace();
		}
		/***** 下载游记信息存储 *****/
		try {
			mydb.execSQL("CREATE TABLE IF NOT EXISTS t_downloadtravel(" + "id INTEGER PRIMARY KEY autoincrement,"
					+ "travel_id VARCHAR," + "travel_name VARCHAR," + "download_uri VARCHAR" + ");");
			Log.d("System.out", "DBHelper.initTable| t_downloadtravel ok");
		} catch (Exception e) {
			Log.e("System.out", "DBHelper.initTable|error.");
			e.printStackTrace();
		}
		try {
			mydb.execSQL("CREATE TABLE IF NOT EXISTS t_travelimages(" + "id INTEGER PRIMARY KEY autoincrement,"
					+ "uid VARCHAR," + "travel_id VARCHAR," + "nodeid VARCHAR NOT NULL DEFAULT ''," + "localtravelid VARCHAR,"
					+ "localnodeid VARCHAR NOT NULL DEFAULT ''," + "is_cover VARCHAR," + "filepath VARCHAR,"
					+ "size VARCHAR," + "imageid VARCHAR," + "description VARCHAR," + "status VARCHAR NOT NULL DEFAULT '0'"
					+ ");");
			Log.d("System.out", "DBHelper.initTable| t_travelimages ok");
		} catch (Exception e) {
			Log.e("System.out", "DBHelper.initTable|error.");
			e.printStackTrace();
		}
		/***** 网络请求记录表 *****/
		try {
			mydb.execSQL("CREATE TABLE IF NOT EXISTS t_task(" + "id INTEGER PRIMARY KEY autoincrement,"
					+ "uri VARCHAR NOT NULL DEFAULT ''," + "uid VARCHAR NOT NULL DEFAULT ''," + "apiname VARCHAR NOT NULL DEFAULT ''," + "param VARCHAR NOT NULL DEFAULT '',"
					+ "status VARCHAR NOT NULL DEFAULT '0'," + "createtime VARCHAR NOT NULL DEFAULT ''" + ");");

			Log.d("System.out", "DBHelper.initTable| t_task ok");
		} catch (Exception e) {
			Log.e("System.out", "DBHelper.initTable|error.");
			e.printStackTrace();
		}
		/***** 购物车表 *****/
		try {
			// A failure creating t_shopping is dropped without a log entry.
			mydb.execSQL("CREATE TABLE IF NOT EXISTS t_shopping(" + "id INTEGER PRIMARY KEY autoincrement,"
					+ "uid INTEGER," + "username VARCHAR,"
					+ "goods_id VARCHAR," + "title VARCHAR," + "imageurl VARCHAR," + "price VARCHAR,"
					+ "number INTEGER," + "createtime VARCHAR" + ");");

		} catch (Exception e) {
		}
		/********************* 图片上传****************************/
		try {
			mydb.execSQL("CREATE TABLE IF NOT EXISTS t_uploadimage(" + "id INTEGER PRIMARY KEY autoincrement,"
					+ "imageid VARCHAR NOT NULL DEFAULT ''," + "imagestatus VARCHAR NOT NULL DEFAULT ''," + "travelid VARCHAR NOT NULL DEFAULT ''," + "nodeid VARCHAR NOT NULL DEFAULT '',"
					+ "localnodeid VARCHAR NOT NULL DEFAULT ''," + "uid VARCHAR NOT NULL DEFAULT ''," + "createtime VARCHAR NOT NULL DEFAULT ''" + ");");
			Log.d("System.out", "DBHelper.initTable| t_uploadimage ok");
		} catch (Exception e) {
			Log.e("System.out", "DBHelper.initTable|error.");
			e.printStackTrace();
		}
		

		// These two statements have neither IF NOT EXISTS nor a try block, so if e_uers or
		// new_friends_msgs already exists, the SQLException reaches the caller. In e_uers the
		// userid column is the primary key, which is what lets UserDao's replace calls overwrite a
		// contact with the same id.
		mydb.execSQL(USERNAME_TABLE_CREATE);
		mydb.execSQL(INVITE_MESSAGE_TABLE_CREATE);
	}

	/**
	 * 删除表数据
	 */
	public boolean deleteAllData(String tableName) {
		// A null where clause deletes every row. Any exception, including a missing table or a
		// null db after close, is caught and reported as false.
		boolean r = false;
		try {
			db.delete(tableName, null, null);
			r = true;
		} catch (Exception e) {
			Log.e("System.out", "DBHelper.deleteAllData|t_sc err:" + e);
			r = false;
		}
		return r;
	}


	@Override
	public void close() {
		// Closes only the db field opened by the constructor, not the connection behind this
		// object's getWritableDatabase. A second call finds db null and throws
		// NullPointerException.
		db.close();
		Log.d("System.out", "DBHelper.close|success");
		db = null;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// SQLiteOpenHelper calls this only for a file whose stored version is 0, inside its own
		// transaction, so an exception from createTable rolls the whole creation back.
		createTable(db);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// These steps run when the upgrade starts at or below that version. The column checks
		// below don't depend on the version and are safe to repeat.
		if (oldVersion == 1) {
			// Runs only when the stored version is exactly 1.
			db.execSQL("ALTER TABLE t_user ADD COLUMN groupid VARCHAR ");
		}
		if (oldVersion <= 2) {
			// Example: an upgrade from version 2 to 5 skips the groupid step, adds these three
			// columns, then goes through every presence check below.
			db.execSQL("ALTER TABLE t_travelnode ADD COLUMN district VARCHAR");
			db.execSQL("ALTER TABLE t_travelnode ADD COLUMN street VARCHAR");
			db.execSQL("ALTER TABLE t_travelnode ADD COLUMN streetnumber VARCHAR");
			Log.e("我的更新", "添加新字段");
		}

		// checkColumnInTable also returns false when its query fails, so a missing t_publicconfig
		// reaches ALTER TABLE and that error propagates out of onUpgrade.
		if (checkColumnInTable(db, "t_publicconfig", "yd") != true) {
			db.execSQL("ALTER TABLE t_publicconfig ADD COLUMN yd VARCHAR DEFAULT '0'");
		}

		// Only attraction_id is checked: if it is present none of the five columns are added, and
		// if it is absent all five are.
		if (checkColumnInTable(db, "t_travelnode", "attraction_id") != true) {
			db.execSQL("ALTER TABLE t_travelnode ADD COLUMN attraction_id VARCHAR");
			db.execSQL("ALTER TABLE t_travelnode ADD COLUMN attraction_name VARCHAR");
			db.execSQL("ALTER TABLE t_travelnode ADD COLUMN attraction_grade VARCHAR");
			db.execSQL("ALTER TABLE t_travelnode ADD COLUMN attraction_price VARCHAR");
			db.execSQL("ALTER TABLE t_travelnode ADD COLUMN attraction_desc VARCHAR");
		}

		if (checkColumnInTable(db, "t_travel", "isload") != true) {
			db.execSQL("ALTER TABLE t_travel ADD COLUMN isload VARCHAR DEFAULT '0'");
		}

		if (checkColumnInTable(db, "t_user", "pwd") != true) {
			db.execSQL("ALTER TABLE t_user ADD COLUMN pwd VARCHAR ");
		}

		if (checkColumnInTable(db, "t_user", "huanxin") != true) {
			db.execSQL("ALTER TABLE t_user ADD COLUMN huanxin VARCHAR ");
		}

	}

	private boolean checkColumnInTable(SQLiteDatabase db, String tableName, String columnName) {
		boolean result = false;
		Cursor cursor = null;
		try {
			// LIMIT 0 returns no rows, but the cursor still lists the table's columns, so
			// getColumnIndex gives -1 exactly when the column is absent. Example: t_user without
			// pwd yields -1, and the method returns false.
			cursor = db.rawQuery("SELECT * FROM " + tableName + " LIMIT 0", null);
			result = null != cursor && cursor.getColumnIndex(columnName) != -1;
		} catch (Exception e) {
			Log.e("DBHelper", "checkColumnExists1..." + e.getMessage());
		} finally {
			if (null != cursor && !cursor.isClosed()) {
				cursor.close();
			}
		}
		return result;
	}

	private boolean checkColumnInSchema(SQLiteDatabase db, String tableName, String columnName) {
		boolean result = false;
		Cursor cursor = null;
		try {
			// Matches the column name as a substring of the table's stored CREATE statement, so
			// any text containing it counts; for example, checking for id matches any table whose
			// SQL contains travel_id.
			cursor = db.rawQuery("select * from sqlite_master where name = ? and sql like ?", new String[] { tableName,
					"%" + columnName + "%" });
			result = null != cursor && cursor.moveToFirst();
		} catch (Exception e) {
			Log.e("DBHelper", "checkColumnExists2..." + e.getMessage());
		} finally {
			if (null != cursor && !cursor.isClosed()) {
				cursor.close();
			}
		}
		return result;
	}

}
