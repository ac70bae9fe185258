/*
 * Room entity for one row of the magazine table, filled from the feed, with a getter and setter
 * per column and equality decided by id alone. Several field names differ from their columns:
 * logoUrl maps to "logo", advertUrl to "advert", advertLink to "advert_url" and latestNewsLink to
 * "latest_news_url".
 */
package com.garmerio.ukipmedia.models;

import android.arch.persistence.room.ColumnInfo;
import android.arch.persistence.room.Entity;
import android.arch.persistence.room.PrimaryKey;

import java.util.Date;

/**
 * A magazine from the feed. Child magazines carry their parent's id; the primary magazine has
 * parent id 0.
 */
@Entity(tableName = "magazine")
public class Magazine {

    /**
     * Room needs a no-argument constructor.
     */
    public Magazine() {}

    @PrimaryKey
    protected int id;
    public int getId() { return id; }
    public void setId(int id) { this.id = id; }

    /**
     * 0 marks the primary magazine, which AppDao.findPrimaryMagazine selects. A child, such as id
     * 15 under 14 in the feed tests, holds its parent's id.
     */
    @ColumnInfo(name = "parent_id")
    protected int parentId;
    public int getParentId() { return parentId; }
    public void setParentId(int parentId) { this.parentId = parentId; }

    @ColumnInfo(name = "name")
    protected String name;
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }

    @ColumnInfo(name = "blurb")
    protected String blurb;
    public String getBlurb() { return blurb; }
    public void setBlurb(String blurb) { this.blurb = blurb; }

    @ColumnInfo(name = "logo")
    protected String logoUrl;
    public String getLogoUrl() { return logoUrl; }
    public void setLogoUrl(String logoUrl) { this.logoUrl = logoUrl; }

    @ColumnInfo(name = "latest_news_url")
    protected String latestNewsLink;
    public String getLatestNewsLink() { return latestNewsLink; }
    public void setLatestNewsLink(String latestNewsLink) { this.latestNewsLink = latestNewsLink; }

    /**
     * Holds the advert image address. The column named advert_url holds advertLink instead, the
     * page the advert leads to, as the feed tests assert.
     */
    @ColumnInfo(name = "advert")
    protected String advertUrl;
    public String getAdvertUrl() { return advertUrl; }
    public void setAdvertUrl(String advertUrl) { this.advertUrl = advertUrl; }

    @ColumnInfo(name = "advert_url")
    protected String advertLink;
    public String getAdvertLink() { return advertLink; }
    public void setAdvertLink(String advertLink) { this.advertLink = advertLink; }

    @ColumnInfo(name = "last_updated")
    protected Date lastUpdated;
    public Date getLastUpdated() { return lastUpdated; }
    public void setLastUpdated(Date lastUpdated) { this.lastUpdated = lastUpdated; }

    /**
     * Two Magazine objects with the same id are equal. Anything else falls back to identity.
     */
    @Override
    public boolean equals(Object obj) {
        // The getClass comparison means a subclass instance never equals a plain Magazine, even
        // with the same id.
        if (obj != null && getClass().equals(obj.getClass())) {
            if (getId() == ((Magazine) obj).getId()) {
                return true;
            }
        }
        return super.equals(obj);
    }

    @Override
    public int hashCode() {
        // Matches equals: two objects with id 14 are equal and both hash to 14, so hash-based
        // collections treat them as one key.
        return getId();
    }
}
