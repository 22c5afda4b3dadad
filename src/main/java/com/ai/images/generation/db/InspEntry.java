/*
 * One row of insps_entries: a titled item with sample text and an image resource string, stored
 * once per data_id and language. The unique (data_id, lang_id) index lets the same item exist as
 * one row per language. The (lang_id, is_visible) index serves per-language lists of visible
 * items, and created_date is indexed for ordering. isVisible defaults to 1 and resType to
 * INSP_TYPE_INTERNAL, so a row saved without setting them counts as visible and internal.
 */
package com.ai.images.generation.db;

import androidx.annotation.NonNull;
import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.Index;
import androidx.room.PrimaryKey;

import java.util.Date;

@Entity(tableName = "insps_entries",
        indices = {
                @Index(value = {"data_id", "lang_id"}, unique = true),
                @Index({"lang_id", "is_visible"}),
                @Index("created_date")
        }
)
public class InspEntry {

    // Default value for resType, and the only resource-type value defined here.
    public static final int INSP_TYPE_INTERNAL = 0;

    @PrimaryKey(autoGenerate = true)
    @ColumnInfo(name = "record_id")
    private int record_id;

    @ColumnInfo(name = "data_id")
    @NonNull
    private String dataID = "";

    @ColumnInfo(name = "lang_id")
    @NonNull
    private String langID = "";

    // Stored as an INTEGER flag rather than a boolean, and it defaults to 1, so new entries count
    // as visible unless set otherwise.
    @ColumnInfo(name = "is_visible")
    @NonNull
    private int isVisible = 1;

    // Tells how imageRes is interpreted; only the internal type is defined in this class.
    @ColumnInfo(name = "res_type")
    @NonNull
    private int resType = InspEntry.INSP_TYPE_INTERNAL;

    @ColumnInfo(name = "created_date")
    private Date createDate;

    @ColumnInfo(name = "title")
    @NonNull
    private String title = "";

    // Unlike styles_entries, this table has this extra NOT NULL text column.
    @ColumnInfo(name = "sample_text")
    @NonNull
    private String sampleText = "";

    // Kept as text in a NOT NULL column, defaulting to "" when not set.
    @ColumnInfo(name = "image_res")
    @NonNull
    private String imageRes = "";

    public int getRecord_id() {
        return record_id;
    }

    public void setRecord_id(int record_id) {
        this.record_id = record_id;
    }

    public String getDataID() {
        return dataID;
    }

    public void setDataID(String dataID) {
        this.dataID = dataID;
    }

    public String getLangID() {
        return langID;
    }

    public void setLangID(String langID) {
        this.langID = langID;
    }

    public int getIsVisible() {
        return isVisible;
    }

    public void setIsVisible(int isVisible) {
        this.isVisible = isVisible;
    }

    public int getResType() { return resType; }

    public void setResType(int t) { resType = t; }

    public Date getCreateDate() {
        return createDate;
    }

    public void setCreateDate(Date createDate) {
        this.createDate = createDate;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSampleText() {
        return sampleText;
    }

    // Stores the argument in sampleText, so the sample_text column takes the value of item_text.
    public void setSampleText(String item_text) {
        this.sampleText = item_text;
    }

    public String getImageRes() {
        return imageRes;
    }

    public void setImageRes(String imageRes) {
        this.imageRes = imageRes;
    }
}
