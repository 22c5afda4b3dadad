/*
 * Provides one shared Room database for the app, holding history, inspiration and style tables,
 * and seeds the style and inspiration tables when the database is first created. getInstance
 * builds the database lazily on the first call and returns that same object afterwards. dbDao is
 * the only data access entry point it exposes. DATABASE_CALLBACK is attached during that build, so
 * its onCreate inserts run once for each freshly created database, before callers read those
 * tables through the DAO.
 */
package com.ai.images.generation.db;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;
import androidx.room.TypeConverters;
import androidx.sqlite.db.SupportSQLiteDatabase;

import com.ai.images.generation.utils.TimestampConverter;

@Database(
        entities = {HistoryEntry.class, InspEntry.class, StyleEntry.class},
        version = DBMigration.DATABASE_VERSION,
        autoMigrations = {},
        exportSchema = true
)
@TypeConverters({TimestampConverter.class})
public abstract class DB extends RoomDatabase
{
	// Changing this name makes Room open a different, empty file, which runs the seeding in
	// onCreate again and leaves existing history in the old file.
	private static final String DB_NAME = "aiig_db.db";
	// volatile is needed for the double-checked locking below, so a thread that skips the lock
	// still sees a fully built instance.
	private static volatile DB INSTANCE;
	public abstract DBDao dbDao();
	
	// The context is used only by the call that builds the instance; later calls ignore their
	// argument and get the existing database.
	public static DB getInstance(Context context)
	{
		// Fast path that avoids taking the lock once the instance exists.
		if(INSTANCE == null)
		{
			synchronized(DB.class)
			{
				// Checked again under the lock, so two threads that both passed the first check do
				// not each build a database.
				if(INSTANCE == null)
				{
					// Registering the callback here is what makes the seed rows appear; a database
					// built without it starts with empty style and inspiration tables.
					INSTANCE = Room.databaseBuilder(context, DB.class, DB_NAME)
							.addCallback(DATABASE_CALLBACK)
							.build();
				}
			}
		}
		return INSTANCE;
	}
	
	// Hooks Room calls at points in the database lifecycle; only onCreate adds behaviour.
	static final Callback DATABASE_CALLBACK = new Callback()
	{
		@Override
		public void onCreate(@NonNull SupportSQLiteDatabase db)
		{
			super.onCreate(db);
			
			// This method is called when the database is created
			// Add default styles into the database
			db.execSQL("INSERT INTO styles_entries (record_id, data_id, lang_id, is_visible, res_type, created_date, title, image_res) VALUES (NULL, 'style_int_1', 'en', 1, 0, STRFTIME('%Y-%m-%d %H:%M:%f', 'NOW'), 'Authentic', 'ic_authentic')");
			db.execSQL("INSERT INTO styles_entries (record_id, data_id, lang_id, is_visible, res_type, created_date, title, image_res) VALUES (NULL, 'style_int_2', 'en', 1, 0, STRFTIME('%Y-%m-%d %H:%M:%f', 'NOW'), 'Mystical', 'ic_mystical')");
			db.execSQL("INSERT INTO styles_entries (record_id, data_id, lang_id, is_visible, res_type, created_date, title, image_res) VALUES (NULL, 'style_int_3', 'en', 1, 0, STRFTIME('%Y-%m-%d %H:%M:%f', 'NOW'), 'Oil Painting', 'ic_oil_painting')");
			db.execSQL("INSERT INTO styles_entries (record_id, data_id, lang_id, is_visible, res_type, created_date, title, image_res) VALUES (NULL, 'style_int_4', 'en', 1, 0, STRFTIME('%Y-%m-%d %H:%M:%f', 'NOW'), 'Magic', 'ic_magic')");
			db.execSQL("INSERT INTO styles_entries (record_id, data_id, lang_id, is_visible, res_type, created_date, title, image_res) VALUES (NULL, 'style_int_5', 'en', 1, 0, STRFTIME('%Y-%m-%d %H:%M:%f', 'NOW'), 'Polaroid', 'ic_polaroid')");
			db.execSQL("INSERT INTO styles_entries (record_id, data_id, lang_id, is_visible, res_type, created_date, title, image_res) VALUES (NULL, 'style_int_6', 'en', 1, 0, STRFTIME('%Y-%m-%d %H:%M:%f', 'NOW'), '3D Render', 'ic_3d_render')");
			db.execSQL("INSERT INTO styles_entries (record_id, data_id, lang_id, is_visible, res_type, created_date, title, image_res) VALUES (NULL, 'style_int_7', 'en', 1, 0, STRFTIME('%Y-%m-%d %H:%M:%f', 'NOW'), 'Animation', 'ic_animation')");
			// Add default inspirations into the database
			db.execSQL("INSERT INTO insps_entries (record_id, data_id, lang_id, is_visible, res_type, created_date, title, sample_text, image_res) VALUES (NULL, 'insp_int_1', 'en', 1, 0, STRFTIME('%Y-%m-%d %H:%M:%f', 'NOW'), 'Angel in the world', 'Angel in the world', 'ic_angel')");
			db.execSQL("INSERT INTO insps_entries (record_id, data_id, lang_id, is_visible, res_type, created_date, title, sample_text, image_res) VALUES (NULL, 'insp_int_2', 'en', 1, 0, STRFTIME('%Y-%m-%d %H:%M:%f', 'NOW'), 'Assassin', 'Assassin', 'ic_assassin')");
			db.execSQL("INSERT INTO insps_entries (record_id, data_id, lang_id, is_visible, res_type, created_date, title, sample_text, image_res) VALUES (NULL, 'insp_int_3', 'en', 1, 0, STRFTIME('%Y-%m-%d %H:%M:%f', 'NOW'), 'Cosmos', 'Cosmos', 'ic_cosmos')");
			db.execSQL("INSERT INTO insps_entries (record_id, data_id, lang_id, is_visible, res_type, created_date, title, sample_text, image_res) VALUES (NULL, 'insp_int_4', 'en', 1, 0, STRFTIME('%Y-%m-%d %H:%M:%f', 'NOW'), 'Sculpture', 'Sculpture', 'ic_sculpture')");
		}
		@Override
		public void onOpen(@NonNull SupportSQLiteDatabase db)
		{
			// Runs on every open but adds nothing to the base behaviour, so opening an existing
			// database does not re-seed it.
			super.onOpen(db);
			// This method is called every time the database is opened
		}
		@Override
		public void onDestructiveMigration(@NonNull SupportSQLiteDatabase db)
		{
			// Adds nothing beyond the base class, so no seed rows are inserted from this hook.
			super.onDestructiveMigration(db);
			// This method is called when destructive migration is performed
		}
	};
}
