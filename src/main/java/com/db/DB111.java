/*
 * Stores station rows in a local SQLite table, each with a name, city, latitude and longitude, all
 * kept as text. The rows are read by city. Inserting first deletes any row with the same name and
 * city, so at most one copy of each pair remains.
 */
package com.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DB111 extends SQLiteOpenHelper {
//SQLiteOpenHelper 是一个帮助类,用于管理数据的创建和版本的更新
//CursorFactory cursor 工厂类,设置为null,使用默认值
	public DB111(Context context) {
		// Schema version 1 with a default cursor factory. onUpgrade is empty, so raising the
		// version changes no tables.
		super(context, "sjgj111.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// The table has no key or constraints, so only the delete in inserZds keeps name and city
		// pairs unique.
		String sql1=  "CREATE TABLE zdlist(zdname TEXT,city TEXT,lat TEXT,lng TEXT)";
		db.execSQL(sql1);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		
	}
	//查询城市的站点列表

	public Cursor getzdlist(String cityname){
		SQLiteDatabase db=getReadableDatabase();
		String sql="select * from zdlist  where city=?";
		// The caller must close the returned cursor.
		return db.rawQuery(sql, new String[]{cityname});
	}
	
	//插入收藏站点
	public boolean inserZds(String zdname,String cityname,String lat,String lng){
		SQLiteDatabase db=getWritableDatabase();
		String sql="insert into zdlist values(?,?,?,?)";
		boolean tag = true;
		try {
			// deletezds returns true whenever its statement runs without an exception, even if no
			// row matched.
			if(deletezds(zdname,cityname)){
				deletezds(zdname,cityname);
			}	
			db.execSQL(sql, new Object[]{zdname, cityname, lat, lng});
		} catch (Exception e) {
			// Any failure, in the delete or the insert, is reported only as false.
			tag=false;
		}
		
		return tag;
	}

	//删除收藏站点
	public boolean deletezds(String zdname,String cityname){
		SQLiteDatabase db=getWritableDatabase();
		String sql="delete from zdlist where zdname=? and city=?";
		boolean tag = true;
		try {
			
			// Deleting zero rows is not an error, so true means only that the statement ran.
			db.execSQL(sql, new Object[]{zdname, cityname});

		} catch (Exception e) {
			tag=false;
		}
		
		return tag;


	}
	
	//删除所有站点
	public boolean deleteallzds(String cityname){
		SQLiteDatabase db=getWritableDatabase();
		String sql="delete from zdlist where city=?";
		boolean tag = true;
		try {
			
			// Removes every station stored for the city. It returns false only if execSQL throws.
			db.execSQL(sql, new Object[]{cityname});

		} catch (Exception e) {
			tag=false;
		}
		
		return tag;


	}
	
}
