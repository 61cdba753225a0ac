/*
 * Opens edwUser.db at version 2 and builds its schema in version steps. onCreate runs onUpgrade
 * from version 0, which creates the table and then adds the invite-code column, so a fresh install
 * and an upgraded one end up with the same columns.
 */
package com.quatevia.client.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.quatevia.client.util.LogUtil;

public class DBOpenHelper extends SQLiteOpenHelper {
	private static final String TAG = "DBOpenHelper";

	private static final String DBNAME = "edwUser.db";
	private static final int CURRENT_DB_VERSION = 2;

	public DBOpenHelper(Context context) {
		super(context, DBNAME, null, CURRENT_DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		LogUtil.i(TAG, "create database version " + CURRENT_DB_VERSION);
		// 添加数据表
		onUpgrade(db, 0, CURRENT_DB_VERSION);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		LogUtil.i(TAG, "update database from " + oldVersion + " to " + newVersion);

		if (oldVersion < 1 && newVersion >= 1) {
			String sql = DBConstantDefine.create_table_client_info;
			db.execSQL(sql);
			// Advances oldVersion so the next step treats the table as being at version 1.
			oldVersion = 1;
		}

		if (oldVersion < 2 && newVersion >= 2) {
			String addColumn = "ALTER TABLE " + DBConstantDefine.CLIENT_INFO_TABLE + " ADD COLUMN "
					+ DBConstantDefine.ClientInfoColumns.INVITE_CODE + " VARCHAR(16);";
			db.execSQL(addColumn);
		}

	}

	/**
	 * The empty body replaces SQLiteOpenHelper's default, which throws, so opening with a lower
	 * version keeps the newer schema unchanged.
	 */
	@Override
	public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}

}
