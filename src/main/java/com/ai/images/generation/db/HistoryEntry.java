/*
 * One row of history_entries, holding a generated image's Uri and prompt, with style, user and
 * category references kept as plain text ids and display texts. data_id is a random UUID string
 * that also names the saved image file, while record_id is a separate auto-increment key. The id
 * and text fields default to "" to satisfy their NOT NULL columns. createDate, input_promt and
 * image_uri map to nullable columns, so rows read back may carry null there.
 */
package com.ai.images.generation.db;

import androidx.annotation.NonNull;
import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.Index;
import androidx.room.PrimaryKey;

import java.util.Date;
import java.util.UUID;

@Entity(tableName = "history_entries",
        indices = {
                @Index(value = {"data_id"},unique = true),
                @Index("created_date"),
                @Index("style_id"),
                @Index("user_id"),
                @Index("category_id")
        }
)
public class HistoryEntry {

    // A random UUID string, for example 36 characters with hyphens; each call returns a new value.
    public static String generateID() {
        return UUID.randomUUID().toString();
    }

    // Left at 0 before insert so that the database assigns the next id; after insert the stored
    // row holds that id.
    @PrimaryKey(autoGenerate = true)
    @ColumnInfo(name = "record_id")
    private int record_id;

    // Backs the unique data_id index, so two entries must not share a value.
    @ColumnInfo(name = "data_id")
    @NonNull
    private String dataID = "";

    @ColumnInfo(name = "style_id")
    @NonNull
    private String styleID = "";
    // Display text kept next to styleID so a row can be shown without looking the style up.
    @ColumnInfo(name = "style_text")
    @NonNull
    private String styleText = "";

    @ColumnInfo(name = "user_id")
    @NonNull
    private String userID = "";

    @ColumnInfo(name = "category_id")
    @NonNull
    private String categoryID = "";

    @ColumnInfo(name = "category_text")
    @NonNull
    private String categoryText = "";

    // Stored in an INTEGER column, and the only history field without a default; History sets it
    // to the insert time.
    @ColumnInfo(name = "created_date")
    private Date createDate;

    // The column allows NULL even though the Java default is "", so readers should expect null.
    @ColumnInfo(name = "input_promt")
    private String input_promt ="";

    @ColumnInfo(name = "image_uri")
    private String image_uri ="";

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

    public Date getCreateDate() {
        return createDate;
    }

    public void setCreateDate(Date createDate) {
        this.createDate = createDate;
    }

    public String getInput_promt() {
        return input_promt;
    }

    public void setInput_promt(String input_promt) {
        this.input_promt = input_promt;
    }

    public String getImage_uri() {
        return image_uri;
    }

    public void setImage_uri(String image_uri) {
        this.image_uri = image_uri;
    }

    public String getStyleID() {
        return styleID;
    }

    public void setStyleID(String styleID) {
        this.styleID = styleID;
    }

    public String getStyleText() {
        return styleText;
    }

    public void setStyleText(String styleText) {
        this.styleText = styleText;
    }

    public String getUserID() {
        return userID;
    }

    public void setUserID(String userID) {
        this.userID = userID;
    }

    public String getCategoryID() {
        return categoryID;
    }

    public void setCategoryID(String categoryID) {
        this.categoryID = categoryID;
    }

    public String getCategoryText() {
        return categoryText;
    }

    public void setCategoryText(String categoryText) {
        this.categoryText = categoryText;
    }
}
