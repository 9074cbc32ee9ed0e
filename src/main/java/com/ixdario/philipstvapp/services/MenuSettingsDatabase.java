/*
 * Keeps a menu node tree and two string tables in a local SQLite database, and hands worker-queue
 * calls to a private thread pool. The constructor opens the writable database straight away, so
 * onCreate runs during construction whenever the tables are missing. insertMenuNodes replaces the
 * whole node table in one transaction. getMenuNodes reads the table back and rebuilds child id
 * lists for parent nodes from the JSON stored in MENU_DATA. The two string readers turn their
 * tables into id-to-translation maps; nothing in this class writes to those string tables.
 */
package com.ixdario.philipstvapp.services;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.util.Log;

import com.ixdario.philipstvapp.utils.JsonHelper;
import com.ixdario.philipstvapp.utils.NodeStaticStructure;
import com.ixdario.philipstvapp.utils.NodeType;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MenuSettingsDatabase extends SQLiteOpenHelper implements WorkerQueue {
	private static final String TAG = MenuSettingsDatabase.class.getSimpleName();
	/**
	 * Opened once in the constructor and used by every read and write in this class.
	 */
	final SQLiteDatabase database;
	private final WorkerQueue cache;
	
	
	/**
	 * getWritableDatabase creates or opens the version 1 file and calls onCreate on first use, so
	 * construction does disk work on the calling thread.
	 */
	public MenuSettingsDatabase(Context context) {
		super(context, "menu_settings_database", null, 1);
		cache = new ManagedThreadPool(TAG, 256);
		database = this.getWritableDatabase();
	}
	
	/**
	 * start, post, stop, isAlive and clear only forward to the thread pool; none of them touches
	 * the database.
	 */
	@Override
	public final void start() {
		cache.start();
	}
	
	@Override
	public final void post(Runnable task) {
		cache.post(task);
	}
	
	/**
	 * IF NOT EXISTS makes each statement harmless when the table already exists. Each table has a
	 * primary key, so a write with an existing key replaces the old row rather than adding a
	 * second one.
	 */
	@Override
	public void onCreate(SQLiteDatabase database) {
		//create menu structure table
		DatabaseTableHelper.createTable(database, "CREATE TABLE IF NOT EXISTS menu_structure_master_table(MENU_NODE_ID INTEGER,MENU_CONTEXT TEXT,MENU_NODE_TYPE TEXT,MENU_ICON TEXT,MENU_PARENT_NODE INTEGER,MENU_STRING_ID TEXT,MENU_DATA TEXT,PRIMARY KEY (MENU_NODE_ID))");
		//create Strings table 
		DatabaseTableHelper.createTable(database, "CREATE TABLE IF NOT EXISTS menu_strings_table(MENU_STRING_ID TEXT,MENU_TRANSLATION TEXT,PRIMARY KEY (MENU_STRING_ID))");
		//create English Strings table
		DatabaseTableHelper.createTable(database, "CREATE TABLE IF NOT EXISTS menu_english_strings_table(MENU_STRING_ID TEXT,MENU_TRANSLATION TEXT,PRIMARY KEY (MENU_STRING_ID))");
		
	}
	
	/**
	 * Returns true only when the transaction commits. The delete runs after beginTransaction, so
	 * an exception thrown later rolls back the delete as well and the old rows survive.
	 */
	public final boolean insertMenuNodes(final Map<Integer, NodeStaticStructure> menuNodes){
		boolean result = false;
		
		database.beginTransaction();
		//first call delete
		database.delete("menu_structure_master_table", null, null);
		try{
			
			for(Map.Entry<Integer, NodeStaticStructure> entry : menuNodes.entrySet()){
				// The map key is ignored and the row key is info.nodeId, so two entries with the
				// same nodeId leave only the one iterated last.
				final NodeStaticStructure info = (NodeStaticStructure)entry.getValue();
				final ContentValues initialValues = new ContentValues();
				initialValues.put("MENU_NODE_ID", info.nodeId);
				initialValues.put("MENU_CONTEXT", info.context);
				initialValues.put("MENU_NODE_TYPE", info.type);
				initialValues.put("MENU_ICON", info.icon);
				// The MENU_PARENT_NODE column is filled from info.position, and getMenuNodes
				// passes it back as the last constructor argument.
				initialValues.put("MENU_PARENT_NODE", info.position);
				initialValues.put("MENU_STRING_ID", info.stringId);
				initialValues.put("MENU_DATA", info.data);
				
				// replace reports failure by returning -1 rather than throwing, so a failed row is
				// only logged; the transaction still commits and the method still returns true.
				final long nodeValue = database.replace("menu_structure_master_table", null, initialValues);
				if(nodeValue != -1){
					Log.d(TAG, "insertNodestoambilightmenu() node:"+info.context);
				
				}
				else 
				{
					Log.e(TAG, "Error while insertNodestoambilightmenu() node:info:"+info.context);
				}
			}
			database.setTransactionSuccessful();
			result = true;
		}catch(SQLException e){
			Log.e(TAG, "Exception while insertNodesToAmbilightMenuStrucure: " + e.getMessage());
		}finally{
			database.endTransaction();
		}
		
		return result;
	}

	@Override
	public final void stop() {
		cache.stop();
		
	}

	@Override
	public final boolean isAlive() {
	
		return cache.isAlive();
	}

	@Override
	public final void clear() {
		cache.clear();		
	}
	
	/**
	 * Returns null only when the query gives a null cursor; otherwise it returns a map keyed by
	 * node id, which is empty when the table has no rows. Rows whose MENU_NODE_TYPE is null are
	 * skipped.
	 */
	public final Map<Integer,NodeStaticStructure> getMenuNodes() {
		String context;
		String menuNodeType;
		String menuIcon;
		int nodeId;
		int parentNodeId;
		String menuStrId;
		String menuData;
		NodeStaticStructure newNode=null;
		List<Integer> childIds=null;
		
		Map<Integer, NodeStaticStructure> menuNodes = null;
		SQLiteQueryBuilder sqliteQueryBuilder =	new SQLiteQueryBuilder();
		sqliteQueryBuilder.setTables("menu_structure_master_table");
		final Cursor cursor = sqliteQueryBuilder.query(database, null, null, null, null, null, null);
		if (cursor != null) {
			Log.d(TAG, "getAllNodesFromAmbilightMenuStructure()==> cursor size: " + cursor.getCount());
			
			menuNodes = new HashMap<Integer, NodeStaticStructure>();
			
			if (cursor.moveToFirst()) {
				do {	
					nodeId = cursor.getInt(cursor.getColumnIndex("MENU_NODE_ID"));
					context = cursor.getString(cursor.getColumnIndex("MENU_CONTEXT"));
					menuNodeType = cursor.getString(cursor.getColumnIndex("MENU_NODE_TYPE"));
					menuIcon = cursor.getString(cursor.getColumnIndex("MENU_ICON"));
					parentNodeId = cursor.getInt(cursor.getColumnIndex("MENU_PARENT_NODE"));
					menuStrId = cursor.getString(cursor.getColumnIndex("MENU_STRING_ID"));
					menuData = cursor.getString(cursor.getColumnIndex("MENU_DATA"));
					if(menuNodeType!=null) {
						
						// Only parent-node rows get child ids. For example, MENU_DATA
						// {"nodes":[3,4]} yields a two-element array that is handed to
						// JsonHelper.toIntegerList.
						if(menuNodeType.equals(NodeType.PARENT_NODE.toString())) {
							
							try {
								JSONArray j = new JSONObject(menuData).optJSONArray("nodes");
								if(j!= null)
								{
								    // Node has subNodes
								    Log.d(TAG, "Node '" + context + "' has children");
								    childIds= JsonHelper.toIntegerList(j);
								} else {
								    // childIds is shared across loop iterations, so it must be
								    // reset here; otherwise a parent without "nodes" would inherit
								    // the previous row's list.
								    childIds=null;
								}
							} catch (JSONException e) {
								Log.e(TAG, "JSON Exception while getting childids array passed: "+ menuData +":JSONException:"+e.getMessage());
								// Malformed MENU_DATA still produces a node, but with null
								// children.
								childIds=null;
							}
							
							newNode = new NodeStaticStructure(nodeId, menuNodeType, context, menuStrId, menuIcon, menuData, childIds, parentNodeId);
						} else {
							newNode = new NodeStaticStructure(nodeId, menuNodeType, context, menuStrId, menuIcon, menuData, null, parentNodeId);
						}
						menuNodes.put(nodeId, newNode);
						
						
					}
					
				} while (cursor.moveToNext());
			}
			cursor.close();
			Log.d(TAG, "getNodesFromAmbilightMenu() Size ="+menuNodes.size());
		}
			
		return menuNodes;
		
	}
	
/**
 * Has the same null-cursor contract as getMenuNodes. Because ids are the primary key, each id
 * appears at most once.
 */
public final Map getMenuStrings() {
		
		Map<String, String> stringMap = null;
		SQLiteQueryBuilder sqliteQueryBuilder =	new SQLiteQueryBuilder();
		sqliteQueryBuilder.setTables("menu_strings_table");
		
		final Cursor cursor = sqliteQueryBuilder.query(database, null, null, null, null, null, null);
		if (cursor != null) {
			stringMap = new HashMap<String, String>();
			String translatedString="";String stringId="";
			if (cursor.moveToFirst()) {
				do {	
					stringId = cursor.getString(cursor.getColumnIndex("MENU_STRING_ID"));
					
					translatedString = cursor.getString(cursor.getColumnIndex("MENU_TRANSLATION"));
			
					stringMap.put(stringId, translatedString);
					
				} while (cursor.moveToNext());
			}
			cursor.close();
			Log.d(TAG, "getAllStrings() Size ="+stringMap.size());
		}
		return stringMap;
	}

/**
 * Uses the same logic as getMenuStrings, but reads the English table.
 */
public final Map getEnglishMenuStrings() {
	
	Map<String, String> stringMap = null;
	SQLiteQueryBuilder sqliteQueryBuilder =	new SQLiteQueryBuilder();
	sqliteQueryBuilder.setTables("menu_english_strings_table");
	
	final Cursor cursor = sqliteQueryBuilder.query(database, null, null, null, null, null, null);
	if (cursor != null) {
		stringMap = new HashMap<String, String>();
		String translatedString="";String stringId="";
		if (cursor.moveToFirst()) {
			do {	
				stringId = cursor.getString(cursor.getColumnIndex("MENU_STRING_ID"));
				
				translatedString = cursor.getString(cursor.getColumnIndex("MENU_TRANSLATION"));
		
				stringMap.put(stringId, translatedString);
				
			} while (cursor.moveToNext());
		}
		cursor.close();
		Log.d(TAG, "getEnglishStrings() Size ="+stringMap.size());
	}
	return stringMap;
}

	/**
	 * Left empty, so a version bump leaves the existing tables and rows as they are.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
	}

	
}
