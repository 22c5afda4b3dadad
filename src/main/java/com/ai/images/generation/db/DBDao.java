/*
 * Declares the queries the app runs against the three tables: writing and deleting history rows,
 * reading history newest first, and reading visible styles and inspirations for one language in
 * insertion order.
 */
package com.ai.images.generation.db;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import java.util.List;

@Dao
public interface DBDao
{
	/**
	 * With REPLACE, an entry whose record_id already exists overwrites that row instead of
	 * failing.
	 */
	@Insert(onConflict = OnConflictStrategy.REPLACE)
	void insert_HistoryEntry(HistoryEntry entry);
	
	@Delete
	void delete_HistoryEntry(HistoryEntry entry);
	
	@Query("SELECT * FROM history_entries ORDER BY record_id DESC")
	List<HistoryEntry> getAll_History();
	
	@Query("SELECT * FROM history_entries ORDER BY record_id DESC LIMIT :cnt ")//DESC -- new in top
	List<HistoryEntry> getCount_History(final int cnt);
	
	/**
	 * Returns null when no row has that data_id.
	 */
	@Query("SELECT * FROM history_entries WHERE data_id=:dataID")
	HistoryEntry get_History(final String dataID);
	
	/**
	 * Hidden rows (is_visible other than 1) and other languages are filtered out in SQL, not by
	 * callers.
	 */
	@Query("SELECT * FROM styles_entries WHERE (lang_id=:langID) AND (is_visible=1) ORDER BY record_id ASC")
	List<StyleEntry> getStyles(final String langID);
	
	@Query("SELECT * FROM insps_entries WHERE (lang_id=:langID) AND (is_visible=1) ORDER BY record_id ASC")
	List<InspEntry> getInspirations(final String langID);
}
