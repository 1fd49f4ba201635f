package com.dalteno.sambaplayer;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

/**
 * One helper and one writable database per process. openDatabase must run before getDatabase,
 * which throws otherwise.
 */
public class MusicDatabase2 extends SQLiteOpenHelper {

	public static final String TAG = MusicDatabase2.class.getSimpleName();
	
	/** The database object stored by this instance. */
	private static SQLiteDatabase database;
	
	/** Instance of MusicDatabase for SQLiteOpenHelper */
	private static MusicDatabase2 instance;
	
	/** MusicDatabase table creation command */
	private static final String[] CREATE_STATEMENTS = new String[] {

			"create table sources ( _id integer primary key autoincrement"
					+ ", hostname text not null, ip text not null, path text not null"
					+ ", user text, pass text "
					+ ")",
					
			"create table files ( _id integer primary key autoincrement, parent integer"
					+ ", source integer not null, name text not null, type integer, date integer not null"
					+ ", size integer "
					+ ") ",

			"create table track ( _id integer primary key autoincrement, type integer not null"
					+ ", name text not null"
					+ ", size integer not null "
					+ ") ",
			
			"create table smbtrack ( _id integer primary key"
					+ ", smburl text not null"
					+ ", cachepath text not null"
					+ ", FOREIGN KEY (_id) REFERENCES track(_id) ON DELETE CASCADE"
					+ " ) ",
					
			"create table localtrack ( _id integer primary key"
					+ ", filepath text not null"
					+ ", FOREIGN KEY (_id) REFERENCES track(_id) ON DELETE CASCADE"
					+ " ) ",
					
			"create table playitem ( _id integer primary key"
					+ ", state integer"
					+ ", random real"
					+ ", position integer auto increment"
					+ ",  FOREIGN KEY (_id) REFERENCES track(_id) ON DELETE CASCADE"
					+ " ) ",
					
			 "create view viewplaylist as select playitem.*, track.*, smbtrack.*, localtrack.* " 
					+ " from track inner join playitem on track._id=playitem._id"
					+ " left outer join smbtrack on track._id=smbtrack._id"
					+ " left outer join localtrack on track._id=localtrack._id"
					+ " order by playitem.position"
												
	};

	/**
	 * Constructor, initialize database, prepare creation of tables if necessary.
	 * @param context Context to use to open or create the database.
	 */
	public MusicDatabase2(final Context context) {
		// Schema version 8. Raising it runs onUpgrade, which keeps data only for the step from 7
		// to 8.
		super(context, "music.db", null, 8);
	}
	
	/**
	 * Access to MusicDatabase object
	 * @return The MusicDatabase object stored by this instance
	 */
	public static SQLiteDatabase getDatabase() {
		SQLiteDatabase res = MusicDatabase2.database;
		if (res == null) {
			throw new RuntimeException("MDB not initialised!");
		}
		return res;
	}

	// Called when the database needs to be upgraded
    @Override
    public void onUpgrade(final SQLiteDatabase db, final int oldVersion, final int newVersion) {
    	// From 7 to 8 the schema stays and only track data is emptied; sources and files are kept.
    	// Foreign keys are switched on in onOpen, which runs after onUpgrade, so cascades do not
    	// apply here and each table is cleared explicitly.
    	if((oldVersion == 7) && (newVersion == 8))
    	{
	    		db.execSQL("delete from localtrack");
	    		db.execSQL("delete from smbtrack");
	    		db.execSQL("delete from track");
	    		db.execSQL("delete from playitem");
    	}
    	else
    	{
    		// Wipe out all old data and start again.
    		Log.w(TAG, "DB upgrade from: " + oldVersion + " to: " + newVersion 
    				+ " wiping DB data.");
    		// Any other upgrade drops everything, including a playlist table the current schema no
    		// longer creates, and rebuilds from scratch. The view is dropped before the tables it
    		// reads.
    		db.execSQL("drop table if exists sources");
    		db.execSQL("drop table if exists files");
    		db.execSQL("drop table if exists playlist");
    		db.execSQL("drop view if exists viewplaylist");
    		db.execSQL("drop table if exists playitem");
    		db.execSQL("drop table if exists track");
    		db.execSQL("drop table if exists smbtrack");
    		db.execSQL("drop table if exists localtrack");
    		onCreate(db);
    	}
    }

	/**
	 * Opens the database on first use and returns it.
	 * @param context Context to use to open the database.
	 * @return The opened database
	 */
	public static SQLiteDatabase openDatabase(final Context context) {
		// The first call opens the database. Later calls return the same object and ignore their
		// context.
		if(MusicDatabase2.database == null){
			MusicDatabase2.database = MusicDatabase2.getHelper(context)
					.getWritableDatabase();
		}
		return MusicDatabase2.database;
	}
	private static MusicDatabase2 getHelper(final Context context) {
		if (MusicDatabase2.instance == null) {
			// Keeps the application context, so the static reference does not hold an Activity.
			MusicDatabase2.instance = new MusicDatabase2(context.getApplicationContext());
		}
		return MusicDatabase2.instance;
	}
	
	/** Called when the database is created for the first time. This is where table creation takes place.
	 * @param db The database.
	 */
	@Override
	public void onCreate(final SQLiteDatabase db) {

		// Statements run in array order. track must exist before the tables that reference it, and
		// the view comes last.
		for (final String statement : MusicDatabase2.CREATE_STATEMENTS) {
			db.execSQL(statement);
		}
	}
	
	/**
	Enables Foreign key support for onDelete cascade
	 */
	@Override
	public void onOpen(final SQLiteDatabase db){
	        super.onOpen(db);
	        // SQLite leaves foreign keys off per connection. Without this, deleting a track row
	        // would not cascade to smbtrack, localtrack or playitem.
	        db.execSQL("PRAGMA foreign_keys=ON;");
	}
}
