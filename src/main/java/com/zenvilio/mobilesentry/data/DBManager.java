/*
 * Keeps the list of monitored service addresses in a local SQLite table of url text and integer
 * state, where state 1 marks the address in use. One writable handle is opened in the constructor
 * and reused by every method until close is called. Selection works as a pair: updateUrlState
 * clears all states and marks one row, and querySelectedURL reads back the first row whose state
 * is 1.
 */
package com.zenvilio.mobilesentry.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.widget.Toast;

import java.util.LinkedList;
import java.util.List;

/**
 * sqlite数据库管理类
 * 
 */
public class DBManager {

	private SQLiteDatabase db;
	// 数据库名称
	private static final String DBNAME = "MobileSentry";
	private int version = 1;
	private Context context;

	// 表名
	private final String TBNAME_URL = "URLParameter";

	public DBManager(Context context) {
		this.context = context.getApplicationContext(); // onCreate 出错时的提示要用

		SQLiteOpenHelper helper = new DBHelper(context, DBNAME, null, version);
		// Opening the writable database runs DBHelper.onCreate on first use, so the seed rows
		// exist before any method here runs.
		this.db = helper.getWritableDatabase();
	}

	public void close() {
		db.close();
	}

	/**
	 * 向监控地址中插入数据
	 * 
	 * @param url
	 */
	public int insertURL(String url) {
		// 如果已存在url，则不写入，返回0
		String sql = "select * from " + TBNAME_URL + " where url=?";
		Cursor cur = db.rawQuery(sql, new String[] { String.valueOf(url) });
		boolean result = cur.moveToNext();
		cur.close();

		if (!result) {
			try {
				ContentValues cv = new ContentValues();
				cv.put("url", url);
				db.insert(TBNAME_URL, null, cv);
			} catch (Exception ex) {
				throw new RuntimeException("写入URL表失败！" + ex.getMessage());
			}
			return 1;
		} else {
			return 0;
		}
	}

	/**
	 * 根据当前选择设置URL状态
	 * @param up
	 */
	public void updateUrlState(URLParameter up) {

		try {
			// Both updates run in one transaction; endTransaction in finally rolls them back
			// unless setTransactionSuccessful was reached, so a failure leaves the earlier states
			// in place.
			db.beginTransaction();

			String resetStateSql = "update URLParameter set state = 0";
			String setStateSql = "update URLParameter set state = " + up.getState() + " where url = ?";

			// Example: rows A(1), B(0) and up = (B, 1) end as A(0), B(1); a url not in the table
			// leaves every row at 0.
			db.execSQL(resetStateSql);
			db.execSQL(setStateSql, new Object[] { String.valueOf(up.getUrl()) });

			db.setTransactionSuccessful();// 提交事务
		} catch (SQLException ex) {
			throw new RuntimeException("更改URL状态发生错误!" + ex.getMessage());
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * 从库中读取URL
	 * 
	 * @return
	 */
	public List<URLParameter> queryURL() {
		List<URLParameter> list = new LinkedList<URLParameter>();
		String sql = "select * from " + TBNAME_URL;
		Cursor cur = db.rawQuery(sql, null);
		while (cur.moveToNext()) {
			String url = cur.getString(cur.getColumnIndex("url"));
			int state = cur.getInt(cur.getColumnIndex("state"));

			list.add(new URLParameter(url, state));
		}

		cur.close();
		return list;
	}

	/**
	 * 查找状态为1的URL
	 * @return
	 */
	public URLParameter querySelectedURL() {
		URLParameter up = null;

		// Yields the first row with state 1, or null when none is marked, for example after
		// updateUrlState with an unknown url.
		String sql = "select * from " + TBNAME_URL + " where state=1";
		Cursor cur = db.rawQuery(sql, null);

		if (cur.moveToNext()) {
			String url = cur.getString(cur.getColumnIndex("url"));
			up = new URLParameter(url, 1);
		}

		cur.close();
		return up;
	}

	/**
	 * 数据库Helper
	 * 
	 */
	private final class DBHelper extends SQLiteOpenHelper {

		public DBHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
			super(context, name, factory, version);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {

			try {
				// The first seed row starts selected with state 1. An SQLException is shown as a
				// toast instead of thrown, so opening still succeeds even if the table or seed
				// rows were not written.
				String sql = "create table URLParameter (url TEXT,state INTEGER)";
				db.execSQL(sql);

				db.execSQL("insert into URLParameter(url,state) values ('http://www.primary.example/wsentry50/newperson.ashx',1)");
				db.execSQL("insert into URLParameter(url,state) values ('http://backup.secondary.example/newepson.ashx',0)");
			} catch (SQLException sqlEx) {
				Toast.makeText(DBManager.this.context, "创建URL表时发生错误！", Toast.LENGTH_LONG).show();
			}
		}

		/**
		 * version is fixed at 1, so this is not called; raising the version requires migration
		 * code here.
		 */
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

		}

	}

}
