/*
 * Room DAO over the magazine and issue tables. It offers whole-entity inserts, deletes and
 * updates, plus queries for single rows by key, by download id or through a join. Every issue list
 * it returns is sorted newest publication_date first.
 */
package com.garmerio.ukipmedia.models;

import android.arch.persistence.room.Dao;
import android.arch.persistence.room.Delete;
import android.arch.persistence.room.Insert;
import android.arch.persistence.room.Query;
import android.arch.persistence.room.Update;

import java.util.List;

/**
 * Reads and writes of the `magazine` and `issue` tables. AppDao_Impl is the generated code.
 */
@Dao
public interface AppDao {
    @Insert
    void insertMagazine(Magazine magazine);

    @Insert
    void insertAllIssues(List<Issue> issues);

    @Delete
    void deleteMagazine(Magazine magazine);

    @Delete
    void deleteAllIssues(List<Issue> issues);

    @Update
    void updateMagazine(Magazine magazine);

    @Update
    void updateIssue(Issue issue);

    /**
     * The primary magazine is the row with parent_id 0. LIMIT 1 keeps just one row if several
     * match, and Room returns null when none does.
     */
    @Query("SELECT * FROM magazine WHERE parent_id = 0 LIMIT 1")
    Magazine findPrimaryMagazine();

    @Query("SELECT * FROM issue ORDER BY publication_date DESC")
    List<Issue> findAllIssues();

    /**
     * The Library and download lists split on the stored downloaded value: rows above 0 land here,
     * rows equal to 0 in findIssuesToDownload.
     */
    @Query("SELECT * FROM issue WHERE downloaded > 0 ORDER BY publication_date DESC")
    List<Issue> findIssuesInLibrary();

    @Query("SELECT * FROM issue WHERE downloaded = 0 ORDER BY publication_date DESC")
    List<Issue> findIssuesToDownload();

    @Query("SELECT * FROM issue WHERE id = :issueId LIMIT 1")
    Issue findIssueById(int issueId);

    /**
     * Maps a download id back to its issue row; AppTestBase notes that the app reads a download id
     * of 0 as none.
     */
    @Query("SELECT * FROM issue WHERE download_id = :downloadId LIMIT 1")
    Issue findIssueByDownloadId(long downloadId);

    @Query("SELECT * FROM magazine WHERE magazine.id = :magazineId LIMIT 1")
    Magazine findMagazineById(int magazineId);

    /**
     * Joins through issue.magazine_id to return the magazine that owns one issue.
     */
    @Query("SELECT magazine.* FROM magazine JOIN issue ON magazine.id = issue.magazine_id WHERE issue.id = :issueId LIMIT 1")
    Magazine findMagazineForIssue(int issueId);

    @Query("SELECT * FROM issue WHERE magazine_id = :magazineId ORDER BY publication_date DESC")
    List<Issue> findIssuesForMagazine(int magazineId);
}
