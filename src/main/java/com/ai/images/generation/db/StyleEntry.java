package com.ai.images.generation.db;

import androidx.annotation.NonNull;
import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.Ignore;
import androidx.room.Index;
import androidx.room.PrimaryKey;

import java.util.Date;

@Entity(tableName = "Styles",
        indices = {@Index(value = {"dataID"}, unique = true)})
public class StyleEntry {

    // This is the only resource type defined here, and it is also the default value of resType.
    public static final int RES_TYPE_INTERNAL = 0;


    // Room treats a key of 0, the int default, as unset and assigns a new value on insert.
    @PrimaryKey(autoGenerate = true)
    @ColumnInfo(name = "id")
    private int record_id;

    @ColumnInfo(name = "dataID")
    private String dataID = "";

    @ColumnInfo(name = "langID")
    private String langID = "";

    // Visibility is stored as an int that defaults to 1, not as a boolean column.
    @ColumnInfo(name = "isVisible")
    private int isVisible = 1;

    @ColumnInfo(name = "resType")
    private int resType = RES_TYPE_INTERNAL;

    @ColumnInfo(name = "title")
    private String title = "";

    @ColumnInfo(name = "image")
    private String imageRes = "";

    // This flag is not persisted, so a row read back from the database starts unselected.
    @Ignore
    private boolean selected = false;


    // This date is not persisted, so it stays null on rows Room loads until setCreateDate is
    // called.
    @Ignore
    private Date createDate;




    @NonNull
    public int getRecord_id() {
        return record_id;
    }

    public void setRecord_id(@NonNull int record_id) {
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

    public int getResType() {
        return resType;
    }

    public void setResType(int resType) {
        this.resType = resType;
    }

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

    public String getImageRes() {
        return imageRes;
    }

    public void setImageRes(String imageRes) {
        this.imageRes = imageRes;
    }

    public int getIsVisible() {
        return isVisible;
    }

    public void setIsVisible(int isVisible) {
        this.isVisible = isVisible;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

}
