/*
 * Defines the app's local SQLite schema through an SQLiteOpenHelper subclass. The platform calls
 * onCreate when a database file has no schema yet, and it creates eleven tables: config, device,
 * scene, jd, order, alarm and room records, plus four history_set tables. When the stored version
 * is lower than the version given to the constructor, onUpgrade drops those same tables and reruns
 * onCreate. An upgrade therefore rebuilds an empty schema rather than migrating rows. The shorter
 * constructors chain down to the four-argument one, filling in the default name and version.
 */
package com.galdaro.data.Sqlite;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class DatabaseHelper extends SQLiteOpenHelper{

	/**
	 * Default file name and schema version used by the shorter constructors. Raising VERSION makes
	 * the next open of an older file run onUpgrade, which empties every table.
	 */
	private static final String MY_DBNAME = "ztwy_mobile";
	private static final int VERSION = 9;

	/**
	 * A null factory, as passed by the chained constructors, makes SQLiteOpenHelper use its
	 * default cursor factory.
	 */
	public DatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
                          int version) {
		super(context, name, factory, version);
	}

	public DatabaseHelper(Context context, String name, int version) {
		this(context, name, null, version);
	}

	/**
	 * A caller that picks its own file name still gets this class's VERSION, so that file follows
	 * the same upgrade path.
	 */
	public DatabaseHelper(Context context, String name) {
		this(context, name, VERSION);
	}

	public DatabaseHelper(Context context) {
		this(context, MY_DBNAME, VERSION);
	}

	/**
	 * Every statement uses "if not exists", so calling this again from onUpgrade cannot fail on a
	 * table that already exists.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		Log.i("dbdebug", "创建数据库！！！！");
		// SQLite does not enforce the varchar lengths, so a longer host or password string is
		// still stored whole.
		String sql = "create table if not exists config("
				+ "_id integer primary key autoincrement,"
				+ "host varchar(20),"
				+ "port varchar(10),"
				+ "password varchar(20),"
				+ "dvrhost varchar(20),"
				+ "dvrport varchar(10),"
				+ "dvrchannel varchar(10),"
				+ "dvrusername varchar(10),"
				+ "dvrpassword varchar(10),"
				+ "loginstate varchar(2),"
				+ "gatewayname varchar(10),"
				+ "anypadID text,"
				+ "mqttusername text,"
				+ "mqttpassword text)";
		db.execSQL(sql);

		// ID and room_ID are plain integers with no foreign keys, so deleting a room row leaves
		// device rows that point at it untouched.
		String sql_device = "create table if not exists device_Info("
				+ "_id integer primary key autoincrement,"
				+ "type integer,"
				+ "name text,"
				+ "ID integer,"
				+ "room_ID integer,"
				+ "value text)";
		db.execSQL(sql_device);

		String sql_scene = "create table if not exists scene_Info("
				+ "_id integer primary key autoincrement,"
				+ "type integer,"
				+ "name text,"
				+ "ID integer,"
				+ "value text)";
		db.execSQL(sql_scene);

		// jd_Info rows refer to a device and a room only through the integer columns device_ID and
		// room_ID.
		String sql_jd = "create table if not exists jd_Info("
				+ "_id integer primary key autoincrement,"
				+ "type integer,"
				+ "name text,"
				+ "ID integer,"
				+ "device_ID integer,"
				+ "room_ID integer,"
				+ "windModeLeft integer,"
				+ "windModeUp integer,"
				+ "workMode integer,"
				+ "windSpeed integer,"
				+ "state integer,"
				+ "tempValue integer)";
		db.execSQL(sql_jd);

		// jd_ID links an order row to a jd_Info entry by value alone, with no constraint.
		String sql_order = "create table if not exists order_Info("
				+ "_id integer primary key autoincrement,"
				+ "type integer,"
				+ "name text,"
				+ "ID integer,"
				+ "jd_ID integer)";
		db.execSQL(sql_order);

		String sql_alarm = "create table if not exists alarm_Info("
				+ "_id integer primary key autoincrement,"
				+ "log text)";
		db.execSQL(sql_alarm);

		String sql_room = "create table if not exists room_Info("
				+ "_id integer primary key autoincrement,"
				+ "type integer,"
				+ "ID integer,"
				+ "name text)";
		db.execSQL(sql_room);


		// history_set, history_setp2p and history_setddns share one column list. history_setmqtt
		// adds the two mqtt columns, which makes it match config except for loginstate.
		String historysql1 = "create table if not exists history_set("
				+ "_id integer primary key autoincrement,"
				+ "host varchar(20),"
				+ "port varchar(10),"
				+ "password varchar(10),"
				+ "dvrhost varchar(20),"
				+ "dvrport varchar(10),"
				+ "dvrchannel varchar(10),"
				+ "dvrusername varchar(10),"
				+ "dvrpassword varchar(10),"
				+ "gatewayname varchar(10),"
				+ "anypadID text)";
		db.execSQL(historysql1);

		String historysql2 = "create table if not exists history_setp2p("
				+ "_id integer primary key autoincrement,"
				+ "host varchar(20),"
				+ "port varchar(10),"
				+ "password varchar(10),"
				+ "dvrhost varchar(20),"
				+ "dvrport varchar(10),"
				+ "dvrchannel varchar(10),"
				+ "dvrusername varchar(10),"
				+ "dvrpassword varchar(10),"
				+ "gatewayname varchar(10),"
				+ "anypadID text)";
		db.execSQL(historysql2);

		String historysql3 = "create table if not exists history_setddns("
				+ "_id integer primary key autoincrement,"
				+ "host varchar(20),"
				+ "port varchar(10),"
				+ "password varchar(10),"
				+ "dvrhost varchar(20),"
				+ "dvrport varchar(10),"
				+ "dvrchannel varchar(10),"
				+ "dvrusername varchar(10),"
				+ "dvrpassword varchar(10), "
				+ "gatewayname varchar(10),"
				+ "anypadID text)";
		db.execSQL(historysql3);

		//创建mqtt历史记录表
		String historysql4 = "create table if not exists history_setmqtt("
				+ "_id integer primary key autoincrement,"
				+ "host varchar(20),"
				+ "port varchar(10),"
				+ "password varchar(10),"
				+ "dvrhost varchar(20),"
				+ "dvrport varchar(10),"
				+ "dvrchannel varchar(10),"
				+ "dvrusername varchar(10),"
				+ "dvrpassword varchar(10), "
				+ "gatewayname varchar(10),"
				+ "anypadID text,"
				+ "mqttusername text,"
				+ "mqttpassword text)";
		db.execSQL(historysql4);
	}

	/**
	 * oldVersion and newVersion are not consulted, so every upgrade path, such as 8 to 9, discards
	 * all stored rows.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		String sql = "DROP TABLE IF EXISTS config";
		db.execSQL(sql);

		String sql_device = "DROP TABLE IF EXISTS device_Info";
		db.execSQL(sql_device);

		String sql_scene = "DROP TABLE IF EXISTS scene_Info";
		db.execSQL(sql_scene);

		String sql_jd = "DROP TABLE IF EXISTS jd_Info";
		db.execSQL(sql_jd);

		String sql_order = "DROP TABLE IF EXISTS order_Info";
		db.execSQL(sql_order);

		String sql_alarm= "DROP TABLE IF EXISTS alarm_Info";
		db.execSQL(sql_alarm);

		String sql_room = "DROP TABLE IF EXISTS room_Info";
		db.execSQL(sql_room);

		String sql5 = "DROP TABLE IF EXISTS history_set";
		db.execSQL(sql5);
		String sql6 = "DROP TABLE IF EXISTS history_setp2p";
		db.execSQL(sql6);
		String sql7 = "DROP TABLE IF EXISTS history_setddns";
		db.execSQL(sql7);
		String sql8 = "DROP TABLE IF EXISTS history_setmqtt";
		db.execSQL(sql8);

		// Recreating the tables here is required, because the drops above leave the database with
		// no tables for later queries.
		onCreate(db);
		System.out.println("upgrade a database");
	}

}
