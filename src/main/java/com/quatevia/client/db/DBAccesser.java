/*
 * Reads and writes the client-info table through one shared instance that counts opens. Each
 * public method calls openDatabase before its work and closeDatabase in finally, so the writable
 * database is fetched on the first open and closed when the count falls back to zero. getUserInfo
 * maps the row for a phone into a UserInfo. saveClientInfo either inserts all fields or updates
 * all but phone and nickname, and its one-argument form chooses by looking the phone up first.
 * Errors are printed and swallowed, so callers get null or no effect instead of an exception.
 */
package com.quatevia.client.db;

import static com.quatevia.client.db.DBConstantDefine.CLIENT_INFO_TABLE;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.quatevia.client.db.DBConstantDefine.ClientInfoColumns;
import com.quatevia.client.local.UserInfo;
import com.quatevia.client.util.LogUtil;

import java.util.concurrent.atomic.AtomicInteger;

public class DBAccesser {
	
	/**
	 * Number of callers now holding the database; only the step from 0 to 1 opens it, and only the
	 * step from 1 to 0 closes it.
	 */
	private AtomicInteger mOpenCounter = new AtomicInteger();
	
	private SQLiteDatabase mDatabase;
	
	private static DBAccesser dbAccesser = null;
	
	/**
	 * Creates the single instance under the class lock on first call; the context given on later
	 * calls is ignored.
	 */
	public static synchronized DBAccesser getInstance(Context context){
		if(dbAccesser == null){
			dbAccesser = new DBAccesser(context);
		}
		return dbAccesser;
	}
	
	private DBAccesser(Context context){
		openHelper = new DBOpenHelper(context);
	}
	
	public DBOpenHelper openHelper;
	/**
	 * Synchronized so a count change and the open or close it triggers happen as one step. For
	 * example, a nested open raises the count to 2 and reuses the same handle, and only the second
	 * close, back to 0, closes it.
	 */
	private synchronized SQLiteDatabase openDatabase() {
		if(mOpenCounter.incrementAndGet() == 1) {
			// Opening new database
			mDatabase = openHelper.getWritableDatabase();
		}
		LogUtil.v("---Database open counter: " + mOpenCounter.get());
		return mDatabase;
	}
	
	private synchronized void closeDatabase() {
		if(mOpenCounter.decrementAndGet() == 0) {
			if(mDatabase != null){
				// Closing database
				mDatabase.close();
			}
		}
		LogUtil.v("---Database open counter: " + mOpenCounter.get());
	}
	
	/**
	 * 查询单个用户信息
	 */
	public UserInfo getUserInfo(String phone){
		Cursor cursor = null;
		UserInfo userInfo = null;
		try {
		    SQLiteDatabase db = openDatabase();
		    String whereClause = ClientInfoColumns.PHONE + " = ?";
		    String[] whereArgs = {phone};
			
		    cursor = db.query(CLIENT_INFO_TABLE, null, whereClause, whereArgs,null, null, null);
			// Only the first matching row is read; with no match, userInfo stays null.
			if (cursor.moveToFirst()) {
				userInfo = new UserInfo();
				userInfo.setPhone(cursor.getString(cursor.getColumnIndex(ClientInfoColumns.PHONE)));
				userInfo.setNickname(cursor.getString(cursor.getColumnIndex(ClientInfoColumns.NICK_NAME)));
				userInfo.setHeadImage(cursor.getString(cursor.getColumnIndex(ClientInfoColumns.HEAD_IMAGE)));
				userInfo.setOpinionNum(cursor.getInt(cursor.getColumnIndex(ClientInfoColumns.PRAISE_NUM)));
				userInfo.setDealNum(cursor.getInt(cursor.getColumnIndex(ClientInfoColumns.VOLUME)));
				userInfo.setDealMoney(cursor.getInt(cursor.getColumnIndex(ClientInfoColumns.AMOUNT)));
				userInfo.setInvitationCode(cursor.getString(cursor.getColumnIndex(ClientInfoColumns.INVITE_CODE)));
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Any failure while querying or reading yields null, which the one-argument
			// saveClientInfo takes to mean no row exists.
			userInfo = null;
		}finally{
			if (cursor != null) {
				cursor.close();
			}
			// Runs even if the query threw, so the counter returns to its value before this call.
			closeDatabase();
		}
		return userInfo;
	}
	
	/**
	 * key is used as the column name as given, and value is stored as text on every row whose
	 * phone matches.
	 */
	public void updateClientInfo(String phone, String key, String value) {
		try {
		    SQLiteDatabase db = openDatabase();
			ContentValues contentValue = new ContentValues();
			contentValue.put(key, value);
			String whereClause = ClientInfoColumns.PHONE + " = ?";
		    String[] whereArgs = {phone};
			db.update(CLIENT_INFO_TABLE, contentValue, whereClause, whereArgs);
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			closeDatabase();
		}
	}

	public void deleteUserInfo(){
		try {
		    SQLiteDatabase db = openDatabase();
		    // No where clause, so every row of the table is deleted.
		    db.delete(CLIENT_INFO_TABLE, null, null);
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			closeDatabase();
		}
	}
	
	/**
	 * Saves the row of userInfo's phone: inserted the first time, updated after.
	 */
	public void saveClientInfo(UserInfo userInfo) {
		// A failed lookup also returns null and so leads to an insert.
		saveClientInfo(userInfo, getUserInfo(userInfo.getPhone()) == null);
	}

	/**
	 * insert true writes every mapped column as a new row; false updates only head image, praise
	 * count, volume, amount and invite code on rows with this phone, leaving phone and nickname as
	 * stored.
	 */
	public void saveClientInfo(UserInfo userInfo, boolean insert) {
		try {
		    SQLiteDatabase db = openDatabase();
			ContentValues contentValue = new ContentValues();
			if(insert){
				contentValue.put(ClientInfoColumns.PHONE, userInfo.getPhone());
				contentValue.put(ClientInfoColumns.NICK_NAME, userInfo.getNickname());
				contentValue.put(ClientInfoColumns.HEAD_IMAGE, userInfo.getHeadImage());
				contentValue.put(ClientInfoColumns.PRAISE_NUM, userInfo.getOpinionNum());
				contentValue.put(ClientInfoColumns.VOLUME, userInfo.getDealNum());
				contentValue.put(ClientInfoColumns.AMOUNT, userInfo.getDealMoney());
				contentValue.put(ClientInfoColumns.INVITE_CODE, userInfo.getInvitationCode());
			    db.insert(CLIENT_INFO_TABLE, null, contentValue);
			}else{
				contentValue.put(ClientInfoColumns.HEAD_IMAGE, userInfo.getHeadImage());
				contentValue.put(ClientInfoColumns.PRAISE_NUM, userInfo.getOpinionNum());
				contentValue.put(ClientInfoColumns.VOLUME, userInfo.getDealNum());
				contentValue.put(ClientInfoColumns.AMOUNT, userInfo.getDealMoney());
				contentValue.put(ClientInfoColumns.INVITE_CODE, userInfo.getInvitationCode());
				String whereClause = ClientInfoColumns.PHONE + " = ?";
			    String[] whereArgs = {userInfo.getPhone()};
				db.update(CLIENT_INFO_TABLE, contentValue, whereClause, whereArgs);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			closeDatabase();
		}
	}
}
