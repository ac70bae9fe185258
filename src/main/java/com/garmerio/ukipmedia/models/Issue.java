/*
 * Maps one row of the issue table to a mutable object and adds the file and save steps the app
 * runs on an issue. The downloaded date and the download id together give its state: a positive id
 * means a download is under way, and a date with a zero id means it has finished. The PDF lives in
 * the downloader's PDF folder under the issue id. Changes reach the database only through update
 * or updateInBackground, and refresh reads the stored row back into this object on the main
 * thread.
 */
package com.garmerio.ukipmedia.models;

import android.arch.persistence.room.ColumnInfo;
import android.arch.persistence.room.Entity;
import android.arch.persistence.room.ForeignKey;
import android.arch.persistence.room.PrimaryKey;
import android.os.AsyncTask;
import android.util.Log;

import com.garmerio.ukipmedia.CompletionHandler;
import com.garmerio.ukipmedia.IssueDownloader;

import java.io.File;
import java.util.Date;

@Entity(tableName = "issue",
        foreignKeys = @ForeignKey(entity = Magazine.class,
        parentColumns = "id",
        childColumns = "magazine_id",
        onDelete = ForeignKey.CASCADE))
public class Issue {

    public Issue() {}

    @PrimaryKey
    protected int id;
    public int getId() { return id; }
    public void setId(int id) { this.id = id; }

    @ColumnInfo(name = "magazine_id")
    protected int magazineId;
    public int getMagazineId() { return magazineId; }
    public void setMagazineId(int magazineId) { this.magazineId = magazineId; }

    @ColumnInfo(name = "title")
    protected String title;
    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }

    @ColumnInfo(name = "blurb")
    protected String blurb;
    public String getBlurb() { return blurb; }
    public void setBlurb(String blurb) { this.blurb = blurb; }

    @ColumnInfo(name = "cover")
    protected String coverUrl;
    public String getCoverUrl() { return coverUrl; }
    public void setCoverUrl(String coverUrl) { this.coverUrl = coverUrl; }

    @ColumnInfo(name = "publication_date")
    protected Date publicationDate;
    public Date getPublicationDate() { return publicationDate; }
    public void setPublicationDate(Date publicationDate) { this.publicationDate = publicationDate; }

    @ColumnInfo(name = "last_updated")
    protected Date lastUpdated;
    public Date getLastUpdated() { return lastUpdated; }
    public void setLastUpdated(Date lastUpdated) { this.lastUpdated = lastUpdated; }

    @ColumnInfo(name = "pdf")
    protected String pdfUrl;
    public String getPdfUrl() { return pdfUrl; }
    public void setPdfUrl(String pdfUrl) { this.pdfUrl = pdfUrl; }

    @ColumnInfo(name = "pdf_date")
    protected Date pdfDate;
    public Date getPdfDate() { return pdfDate; }
    public void setPdfDate(Date pdfDate) { this.pdfDate = pdfDate; }

    /**
     * Null while no finished download is recorded. deletePdf resets it, and Converters stores that
     * null as 0.
     */
    @ColumnInfo(name = "downloaded")
    protected Date downloaded;
    public void setDownloaded(Date downloaded) { this.downloaded = downloaded; }

    @ColumnInfo(name = "last_read_page")
    protected int lastReadPage;
    public int getLastReadPage() { return lastReadPage; }
    public void setLastReadPage(int lastReadPage) { this.lastReadPage = lastReadPage; }

    /**
     * Above zero while a download is in progress. isDownloaded also needs it back at 0.
     */
    @ColumnInfo(name="download_id")
    protected long downloadId;
    public long getDownloadId() { return downloadId; }
    public void setDownloadId(long downloadId) { this.downloadId = downloadId; }

    @ColumnInfo(name="download_started")
    protected Date downloadStarted;

    public Date getDownloadStarted() { return downloadStarted; }
    public void setDownloadStarted(Date downloadStarted) { this.downloadStarted = downloadStarted; }

    /**
     * Copies only the magazine's id, reading its field directly, so a null magazine throws
     * NullPointerException.
     */
    public void setMagazine(Magazine magazine) {
        this.magazineId = magazine.id;
    }

    /**
     * Example: with downloaded set and downloadId 0 this gives true. The same date with downloadId
     * 12 gives false, because the download still counts as running.
     */
    public boolean isDownloaded() {
        return downloaded != null && downloadId == 0;
    }

    public boolean isDownloading() {
        return downloadId > 0;
    }

    public File getPdf() {
        // Example: id 42 gives getPdfPath() + "/42.pdf". When no file is there the method returns
        // null rather than a File, so callers must check.
        File file = new File(IssueDownloader.getPdfPath() + "/" + id + ".pdf");
        if (file.exists()) {
            return file;
        }
        return null;
    }

    public void deletePdf() {
        File file = new File(IssueDownloader.getPdfPath() + "/" + id + ".pdf");
        if (file.exists()) {
            file.delete();
        }
        // Clears the date even when no file existed, but only in memory; call update or
        // updateInBackground to store the change.
        setDownloaded(null);
    }

    public void update() {
        // Runs on the calling thread, so it must not be called on the main thread, where Room
        // rejects queries for this database.
        AppDatabase.get().dao().updateIssue(this);
    }

    public void updateInBackground() {
        updateInBackground(null);
    }

    public void updateInBackground(final CompletionHandler handler) {
        // The handler runs in onPostExecute, on the main thread, and receives this same object
        // once the row is written.
        new AsyncTask<Issue, Void, Issue>() {
            @Override
            protected Issue doInBackground(Issue... issues) {
                issues[0].update();
                return issues[0];
            }

            @Override
            protected void onPostExecute(Issue issue) {
                if (handler != null)
                    handler.handle(issue);
            }
        }.execute(this);
    }

    /**
     * Reloads the row by id and copies it into this object on the main thread. The handler gets
     * the newly loaded instance, not this one, or null if the row is gone, which leaves this
     * object as it was.
     */
    public void refresh(final CompletionHandler handler) {
        new AsyncTask<Issue, Void, Issue>() {
            @Override
            protected Issue doInBackground(Issue... issues) {
                return AppDatabase.get().dao().findIssueById(issues[0].getId());
            }

            @Override
            protected void onPostExecute(Issue issue) {
                Log.d("Model", "Issue refreshed");
                if (issue != null) {
                    Issue.this.refreshData(issue);
                }
                if (handler != null) {
                    handler.handle(issue);
                }
            }
        }.execute(this);
    }

    /**
     * Copies every stored field except id, which both objects already share. A column added to
     * this class must also be copied here, or refresh will leave it stale.
     */
    private void refreshData(Issue issue) {
        magazineId = issue.magazineId;
        title = issue.title;
        blurb = issue.blurb;
        coverUrl = issue.coverUrl;
        publicationDate = issue.publicationDate;
        lastUpdated = issue.lastUpdated;
        pdfUrl = issue.pdfUrl;
        pdfDate = issue.pdfDate;
        downloaded = issue.downloaded;
        downloadId = issue.downloadId;
        downloadStarted = issue.downloadStarted;
        lastReadPage = issue.lastReadPage;
    }

    @Override
    public boolean equals(Object obj) {
        // Two objects of exactly the same class with the same id are equal, for example two
        // separate loads of id 7. Otherwise equality falls back to identity.
        if (obj != null && getClass().equals(obj.getClass())) {
            if (getId() == ((Issue) obj).getId()) {
                return true;
            }
        }
        return super.equals(obj);
    }

    @Override
    public int hashCode() {
        // Returns the id, so objects that are equal by id also hash alike, as equals requires.
        return getId();
    }
}
