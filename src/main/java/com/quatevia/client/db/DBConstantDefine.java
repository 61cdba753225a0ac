/*
 * Holds the client-info table name, its column names and the statement that creates the table at
 * schema version 1. The invite-code column is not in that statement; DBOpenHelper's upgrade step
 * adds it.
 */
package com.quatevia.client.db;

public class DBConstantDefine {
	
	//用户数据表字段
	public static final class ClientInfoColumns{
		public static final String ID = "id";
		public static final String PHONE = "phone";
		public static final String NICK_NAME = "nickName";
		public static final String HEAD_IMAGE = "headImage";
		public static final String LOCAL_IMAGE = "localImage";
		public static final String PRAISE_NUM ="praiseNum";
		public static final String VOLUME = "volume";
		public static final String AMOUNT = "amount";
		public static final String INVITE_CODE = "inviteCode";
	}
	
	public static final String CLIENT_INFO_TABLE = "tab_client_info";
	
	/**
	 * IF NOT EXISTS lets this run on a database that already has the table without error; id is an
	 * auto-incrementing primary key.
	 */
	public static final String create_table_client_info = 
			"CREATE TABLE IF NOT EXISTS "+CLIENT_INFO_TABLE+" ("
			+ ClientInfoColumns.ID +" INTEGER PRIMARY KEY AUTOINCREMENT,"
			+ ClientInfoColumns.PHONE + " VARCHAR(12),"
			+ ClientInfoColumns.NICK_NAME + " VARCHAR(64),"
			+ ClientInfoColumns.HEAD_IMAGE+" VARCHAR(256),"
			+ ClientInfoColumns.LOCAL_IMAGE+ " VARCHAR(256),"
			+ ClientInfoColumns.PRAISE_NUM + " INTEGER,"
			+ ClientInfoColumns.VOLUME + " INTEGER,"
			+ ClientInfoColumns.AMOUNT + " INTEGER"
			+ ");";
}
