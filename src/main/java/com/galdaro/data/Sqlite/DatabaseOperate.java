/*
 * Wraps an Android SQLite database, opened through DatabaseHelper, with generic insert, update,
 * delete, query and raw-SQL helpers, and builds typed lists of devices, rooms, JD entries, IR
 * orders, scenes, alarm log lines and saved connection settings on top of them. The row readers
 * all go through queryData, walk the cursor and close it in a finally block, while the insert
 * methods open and close their own handle. Update, delete, query and raw SQL keep the handle they
 * open in the shared database field, which stays open until close() is called. Errors are printed
 * and turned into default return values instead of being thrown.
 */
package com.galdaro.data.Sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.galdaro.smarthome.Bean.DevInfoBean;
import com.galdaro.smarthome.Bean.IROrderBean;
import com.galdaro.smarthome.Bean.JDInfoBean;
import com.galdaro.smarthome.Bean.RoomInfoBean;
import com.galdaro.smarthome.Bean.SceneInfoBean;

import java.util.ArrayList;

import org.json.JSONObject;

public class DatabaseOperate {
	/**
	 * Supplies a database handle on demand; every read and write asks it for one.
	 */
	private DatabaseHelper helper = null;
	/**
	 * Last handle opened by the update, delete, query and raw-SQL paths; only close() shuts it,
	 * and cursors returned by queryData read through it.
	 */
	SQLiteDatabase database = null;

	public DatabaseOperate(Context context) {
		helper = new DatabaseHelper(context);
	}

	/**
	 * 插入数据
	 */
	public boolean insertData(String table, ContentValues contentValues) {
		boolean state = false;
		SQLiteDatabase db = null;
		try {
			Log.i("liubin", "将哪一个type插入数据库" + contentValues.get("type"));
			db = helper.getWritableDatabase();
			// insert returns the new row ID, or -1 when the row could not be written, and that
			// value alone decides state.
			long id = db.insert(table, null, contentValues);
			Log.e("sqlite", ""+id+"==idinsert");
			if (id != -1)
				state = true;
			else
				state = false;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// The local handle is closed here, so unlike the update and query paths nothing stays
			// open after an insert.
			if (db != null)
				db.close();
		}
		return state;
	}

	/**
	 * 插入配置信息，返回新行的id，失败返回-1
	 */
	public long insertconfigData(String table, ContentValues contentValues) {
		SQLiteDatabase db = null;
		long id = -1;
		try {
			Log.i("liubin", "将哪一个type插入数据库" + contentValues.get("type"));
			db = helper.getWritableDatabase();
			// The raw ID goes back to the caller, who must treat -1 as failure; an exception also
			// leaves it at -1.
			id = db.insert(table, null, contentValues);
			Log.e("sqlite", ""+id+"==idconfig");
			
			
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (db != null)
				db.close();
		}
		return id;
	}


	/**
	 * 更新数据
	 */
	public boolean updataData(String table, ContentValues contentValues,
			String whereClause, String[] whereArgs) {
		boolean state = false;
		try {
			database = helper.getWritableDatabase();
			// update returns the number of rows changed, zero when the where clause matches
			// nothing, so state is true even then; only an exception leaves it false.
			long id = database.update(table, contentValues, whereClause,
					whereArgs);
			if (id != -1)
				state = true;
			else
				state = false;
			Log.e("sqlite", ""+id+"==id");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return state;
	}
	/**
	 * 更新数据，返回受影响的行数，失败返回-1
	 */
	public long updataDataconfig(String table, ContentValues contentValues,
			String whereClause, String[] whereArgs) {
		long id = -1;
		try {
			database = helper.getWritableDatabase();
			// The affected-row count is returned as is, so 0 means nothing matched and -1 means
			// the update threw.
			id = database.update(table, contentValues, whereClause,
					whereArgs);		
			Log.e("sqlite", ""+id+"==id");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return id;
	}

	/**
	 * 查询数据
	 */
	public Cursor queryData(String table, String[] columns, String selection,
			String[] selectionArgs) {
		Cursor cursor = null;
		try {
			// The handle is kept in the shared field and not closed here because the returned
			// cursor reads through it; the caller closes the cursor. Returns null if opening or
			// querying fails.
			database = helper.getReadableDatabase();
			cursor = database.query(table, columns, selection, selectionArgs,
					null, null, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return cursor;
	}

	/**
	 * 删除数据
	 */
	public boolean deleteData(String table, String whereClause,
			String[] whereArgs) {
		boolean state = false;
		try {
			database = helper.getWritableDatabase();
			// delete returns the count of removed rows, so any call that does not throw reports
			// true, including one that removed nothing.
			long id = database.delete(table, whereClause, whereArgs);

			if (id != -1)
				state = true;
			else
				state = false;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return state;
	}

	/**
	 * 查询数据并返回字符串
	 */
	public String readStringData(String table, String[] columns,
			String column_name, String selection, String[] selectionArgs) {
		Cursor cursor = null;
		String data = null;
		try {
			cursor = queryData(table, columns, selection, selectionArgs);
			// Each row overwrites data, so with several matches the last row's value wins, and
			// with none the result stays null.
			while (cursor.moveToNext()) {
				data = cursor.getString(cursor.getColumnIndex(column_name));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return data;
	}

	/**
	 * 查询数据并返回int
	 */
	public int readIntData(String table, String[] columns, String column_name,
			String selection, String[] selectionArgs) {
		Cursor cursor = null;
		// 0 is returned both when no row matches and when the stored value is 0, so callers cannot
		// tell these apart.
		int data = 0;
		try {
			cursor = queryData(table, columns, selection, selectionArgs);
			while (cursor.moveToNext()) {
				data = cursor.getInt(cursor.getColumnIndex(column_name));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return data;
	}

	/**
	 * 查询数据并返回int数组（最多100项）
	 */
	public int[] readIntBuffData(String table, String[] columns,
			String column_name, String selection, String[] selectionArgs) {
		Cursor cursor = null;
		// Fixed 100 slots; rows fill them from index 0 and unused slots stay 0, which queryOrderID
		// treats as the end of the list.
		int[] data = new int[100];
		try {
			cursor = queryData(table, columns, selection, selectionArgs);
			int count = 0;
			while (cursor.moveToNext()) {
				data[count] = cursor.getInt(cursor.getColumnIndex(column_name));
				count++;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return data;
	}

	/**
	 * sql操作
	 */
	public void sqlOperate(String sql) {
		try {
			// Runs the statement exactly as given with no bound arguments, so the caller must
			// quote any values inside it.
			database = helper.getWritableDatabase();
			database.execSQL(sql);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void close() {
		// Closes only the handle held in the shared field; handles from the insert methods are
		// already closed.
		database.close();
	}

	/**
	 * Reads every row of the given table into a device bean, in cursor order.
	 */
	public ArrayList<DevInfoBean> getDeviceList(String tablename) {
		ArrayList<DevInfoBean> devicelist = new ArrayList<DevInfoBean>();
		Cursor cursor = null;
		try {
			cursor = queryData(tablename, null, null, null);

			while (cursor.moveToNext()) {
				DevInfoBean device = new DevInfoBean();
				int type = cursor.getInt(cursor.getColumnIndex("type"));
				device.setDevType(type);

				int id = cursor.getInt(cursor.getColumnIndex("ID"));
				device.setId(id);

				String name = cursor.getString(cursor.getColumnIndex("name"));

				device.setName(name);
				int roomid = cursor.getInt(cursor.getColumnIndex("room_ID"));
				device.setRoomID(roomid);
				String value = cursor.getString(cursor.getColumnIndex("value"));
				device.setValue(value);
				// A value of "0" means off and any other text means on; for example "0" gives
				// state false, while "1" or "35" gives true.
				if(device.getValue().equals("0")){
					device.setState(false);
				}else{
					device.setState(true);
				}
				devicelist.add(device);

			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return devicelist;
	}
	
	public DevInfoBean getpointDevice(String tablename,String pointid) {

		DevInfoBean device = new DevInfoBean();
		Cursor cursor = null;	
		String[] selectionArgs = {pointid};
		try {
			// Only the first matching row is read. With no match moveToFirst fails, the first
			// getInt throws into the catch, and the caller gets a bean left at its defaults.
			cursor = queryData(tablename, null, "ID=?",
					selectionArgs);
			cursor.moveToFirst();
			int type = cursor.getInt(cursor.getColumnIndex("type"));			
			device.setDevType(type);

			int id = cursor.getInt(cursor.getColumnIndex("ID"));
			device.setId(id);

			String name = cursor.getString(cursor.getColumnIndex("name"));

			device.setName(name);
			int roomid = cursor.getInt(cursor.getColumnIndex("room_ID"));
			device.setRoomID(roomid);
			String value = cursor.getString(cursor.getColumnIndex("value"));
			device.setValue(value);
			if(device.getValue().equals("0")){//设备value为0 state为false
				device.setState(false);
			}else{
				device.setState(true);
			}						

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return device;
	}
	
	public SceneInfoBean getpointScence(String tablename, String pointid) {

		SceneInfoBean scenece = new SceneInfoBean();
		Cursor cursor = null;
		String[] selectionArgs = {pointid};
		try {
			cursor = queryData(tablename, null, "ID=?",
					selectionArgs);
			// As in getpointDevice, a missing ID yields a bean holding only the fields set before
			// the failure.
			cursor.moveToFirst();
			int type = cursor.getInt(cursor.getColumnIndex("type"));
			scenece.setType(type);

			String name = cursor.getString(cursor.getColumnIndex("name"));
			scenece.setName(name);
					
			int id = cursor.getInt(cursor.getColumnIndex("ID"));
			scenece.setId(id);					

			String value = cursor.getString(cursor.getColumnIndex("value"));
			scenece.setValue(value);
			if(scenece.getValue().equals("0")){//value为0 state为false
				scenece.setState(false);
			}else{
				scenece.setState(true);
			}	

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return scenece;
	}

	public int queryDeviceList(JSONObject devnet) { 
		int typeresult = 0;
		try{
			int id = devnet.getInt("ID");
			// A device with no row gives type 0 and so falls to the last branch.
			int type = readIntData("device_Info", new String[] { "type" }, "type", "ID=?", new String[]{String.valueOf(id)});
			int light = 1,curtain = 2,onOffSwitch = 7,singleFireLight = 65,singleFireBlind = 66,singleFireDimmableLight = 64,dimmableLight = 11;
			
			// Types 1, 2, 7, 65 and 66 give 2, types 64 and 11 give 1, any other type gives 3; for
			// example type 65 yields 2 and type 11 yields 1. A JSON object without an ID key
			// throws and leaves 0.
			if(type == light || type == curtain|| type == onOffSwitch|| type == singleFireLight|| type == singleFireBlind)
				typeresult = 2;
			else if(type == singleFireDimmableLight || type == dimmableLight)
				typeresult = 1;
			else
				typeresult = 3;
		}catch(Exception e){
			e.printStackTrace();
		}
		
		return typeresult;
	}

	/**
	 * Finds the order with the given name whose jd_ID equals jdID and returns its ID, or 0 when
	 * none does.
	 */
	public int queryOrderID(int jdID, String name) {
		int ID = 0 ;
		Log.w("chen", "---------------");
		int [] tempJdID = new int [100];
		try {
			int count = 0; 
			int [] tempOrderID = readIntBuffData("order_Info", new String[] { "ID" }, "ID", "name=?",new String[]{name});
			Log.w("chen", "---------------" + tempOrderID.toString());
			// Zero ends the ID list, so the loop reads each matching order's jd_ID in turn; the
			// two arrays line up by index, tempJdID[k] belonging to tempOrderID[k].
			for(int k = 0; tempOrderID[k] != 0; k++) {
				Log.i("liubin", "tempOrderID ======= " + tempOrderID[k] );
				tempJdID[count] = readIntData( "order_Info",
						new String[] { "jd_ID" }, "jd_ID", "ID=?", new String[]{String.valueOf(tempOrderID[k])});
				Log.i("liubin", "tempJdID = " + tempJdID[count]);
				count++;
			}
			// Example: the name matches orders 4 and 9 whose jd_IDs are 2 and 5; with jdID 5 the
			// match is at index 1 and ID becomes 9. A stored jd_ID of 0 also stops this scan.
			for(int i = 0; tempJdID[i] != 0; i++) {
				if(tempJdID[i] == jdID) {
					ID = tempOrderID[i];
					break;
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		
		return ID;
	}
	

	/**
	 * Only type, ID and name are copied into each room.
	 */
	public ArrayList<RoomInfoBean> getRoomList(String tablename) {
		ArrayList<RoomInfoBean> roomlist = new ArrayList<RoomInfoBean>();
		Cursor cursor = null;
		try {
			cursor = queryData(tablename, null, null, null);

			while (cursor.moveToNext()) {
				RoomInfoBean room = new RoomInfoBean();
				int type = cursor.getInt(cursor.getColumnIndex("type"));
				room.setType(type);

				int id = cursor.getInt(cursor.getColumnIndex("ID"));
				// The room row's ID column becomes the room ID.
				room.setRoomID(id);
				
				String name = cursor.getString(cursor.getColumnIndex("name"));

				room.setRoomName(name);			

				roomlist.add(room);

			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return roomlist;
	}

	/**
	 * Copies every column of each row into one bean, including the climate fields for wind mode,
	 * temperature, wind speed and work mode; state stays an int here, unlike the device and scene
	 * lists.
	 */
	public ArrayList<JDInfoBean> getJDList(String tablename) {
		ArrayList<JDInfoBean> jdlist = new ArrayList<JDInfoBean>();
		Cursor cursor = null;
		try {
			cursor = queryData(tablename, null, null, null);

			while (cursor.moveToNext()) {
				JDInfoBean jd = new JDInfoBean();
				int type = cursor.getInt(cursor.getColumnIndex("type"));
				jd.setType(type);
				
				String name = cursor.getString(cursor.getColumnIndex("name"));
				jd.setName(name);

				int id = cursor.getInt(cursor.getColumnIndex("ID"));
				jd.setId(id);
				int deviceid = cursor.getInt(cursor.getColumnIndex("device_ID"));
				jd.setDeviceID(deviceid);
				int roomid = cursor.getInt(cursor.getColumnIndex("room_ID"));
				jd.setRoomID(roomid);

				int windModeLeft = cursor.getInt(cursor.getColumnIndex("windModeLeft"));
				jd.setWindModeLeft(windModeLeft);
				int windModeUp = cursor.getInt(cursor.getColumnIndex("windModeUp"));
				jd.setWindModeUp(windModeUp);
				int tempValue = cursor.getInt(cursor.getColumnIndex("tempValue"));
				jd.setTempValue(tempValue);
				int windSpeed = cursor.getInt(cursor.getColumnIndex("windSpeed"));
				jd.setWindSpeed(windSpeed);
				int workMode = cursor.getInt(cursor.getColumnIndex("workMode"));
				jd.setWorkMode(workMode);
				int state = cursor.getInt(cursor.getColumnIndex("state"));
				jd.setState(state);
				jdlist.add(jd);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return jdlist;
	}
	

	public ArrayList<IROrderBean> getOrderList(String tablename) {
		ArrayList<IROrderBean> orderlist = new ArrayList<IROrderBean>();
		Cursor cursor = null;
		try {
			cursor = queryData(tablename, null, null, null);

			while (cursor.moveToNext()) {
				IROrderBean order = new IROrderBean();
				int type = cursor.getInt(cursor.getColumnIndex("type"));
				order.setType(type);

				String name = cursor.getString(cursor.getColumnIndex("name"));
				order.setName(name);

				int id = cursor.getInt(cursor.getColumnIndex("ID"));
				order.setId(id);
				// Each bean carries its jd_ID, the same link queryOrderID matches on.
				int jdid = cursor.getInt(cursor.getColumnIndex("jd_ID"));
				order.setJdID(jdid);
				

				orderlist.add(order);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return orderlist;
	}
	
	public ArrayList<SceneInfoBean> getSceneList(String tablename) {
		ArrayList<SceneInfoBean> scenelist = new ArrayList<SceneInfoBean>();
		Cursor cursor = null;
		try {
			cursor = queryData(tablename, null, null, null);
			while (cursor.moveToNext()) {
				SceneInfoBean scene = new SceneInfoBean();
				int type = cursor.getInt(cursor.getColumnIndex("type"));
				scene.setType(type);
				
				String name = cursor.getString(cursor.getColumnIndex("name"));
				scene.setName(name);
			
				int id = cursor.getInt(cursor.getColumnIndex("ID"));
				scene.setId(id);
				
				String value = cursor.getString(cursor.getColumnIndex("value"));
				scene.setValue(value);
				// Same on/off rule as devices: "0" is off, anything else on.
				if(scene.getValue().equals("0")){//value为0 state为false
					scene.setState(false);
				}else{
					scene.setState(true);
				}
				scenelist.add(scene);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return scenelist;
	}
	

	/**
	 * Returns the log text of every alarm row, last row first.
	 */
	public ArrayList<String> getAlarmMessage() {
		ArrayList<String> messageList = new ArrayList<String>();
		ArrayList<String> messageListturnaround = new ArrayList<String>();
		Cursor cursor = null;
		try {			

			cursor = queryData("alarm_Info", null, null, null);

			while (cursor.moveToNext()) {

					String message = cursor.getString(cursor.getColumnIndex("log"));		
				messageList.add(message);

			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null)
				cursor.close();
		}

		// 倒序返回，最新的记录在前
		int conut = 1;
		// Walks from the end: with messages a, b, c, conut 1 picks c, 2 picks b, 3 picks a, and
		// the loop stops at 4. An empty table yields an empty list.
		while (messageList.size()>=conut) {
			String message = messageList.get(messageList.size()-conut);
			messageListturnaround.add(message);
			conut=conut+1;
		}
		return messageListturnaround;
	}


	public void deleteAlarmMessage() {
		
		String deletesql = "delete from alarm_Info";
		// Removing the table's entry from sqlite_sequence resets its AUTOINCREMENT counter, so the
		// next alarm row starts from 1 again; if that table does not exist the error is printed
		// and ignored.
		String resetsql = "DELETE FROM sqlite_sequence WHERE name = 'alarm_Info'";
		sqlOperate(deletesql);
		sqlOperate(resetsql);
	
	}
	
	public ArrayList<String> getHistorySet(String tablename) {
		ArrayList<String> setList = new ArrayList<String>();

		Cursor cursor = null;
		try {
			

			cursor = queryData(tablename, null, null, null);

			while (cursor.moveToNext()) {
				String historyMessage;
				// The MQTT history table keeps only a user name; every other table is read as
				// gateway settings.
				if(tablename.equals("history_setmqtt")){
					String name = cursor.getString(cursor
							.getColumnIndex("mqttusername"));
					historyMessage = name;
				}else{
					String name = cursor.getString(cursor
							.getColumnIndex("gatewayname"));
					String host = cursor.getString(cursor
							.getColumnIndex("host"));
					String port = cursor.getString(cursor
							.getColumnIndex("port"));
					String dvr_host = cursor.getString(cursor
							.getColumnIndex("dvrhost"));
					String dvr_port = cursor.getString(cursor
							.getColumnIndex("dvrport"));
					// Five fields are joined with "::", so gw, h, 80, dh, 81 gives
					// gw::h::80::dh::81; a null column appears as the text null.
					historyMessage = name+"::"+host+"::"+port+"::"+dvr_host+"::"+dvr_port;
					Log.e("sqlite", ""+host+historyMessage+"===="+cursor.getString(cursor
							.getColumnIndex("host")));
				}
				setList.add(historyMessage);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null)
				cursor.close();
		}

		return setList;
	}
	
	/**
	 * Empties the table named by the caller and resets its AUTOINCREMENT counter the same way
	 * deleteAlarmMessage does.
	 */
	public void deleteHistorySetData(String tablename) {
		
		// Double quotes inside the name are doubled and the whole name is wrapped in quotes, so a
		// name like a"b becomes "a""b" and stays one identifier.
		String deletesql = "delete from \""+tablename.replace("\"", "\"\"")+"\"";
		// Here the name is a string literal, so single quotes are doubled instead.
		String resetsql = "DELETE FROM sqlite_sequence WHERE name = '"+tablename.replace("'", "''")+"'";
		sqlOperate(deletesql);
		sqlOperate(resetsql);
	
	}


}
