/*
 * Carries one explore entry (ids, style and category labels, prompt, image URL and creation time)
 * and can be passed between components as a Parcelable. The parcel constructor and writeToParcel
 * must read and write the fields in exactly the same order, with createDate placed between
 * categoryText and inputPromt.
 */
package com.ai.images.generation.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.firebase.Timestamp;

public class ExploreItem implements Parcelable {
    /**
     * The strings default to empty for the no-arg constructor, but a parcel can restore null for
     * any string that was written as null.
     */
    public String userID = "";
    public String dataID = "";
    public String styleID = "";
    public String styleText = "";
    public String categoryID = "";
    public String categoryText = "";
    public String inputPromt = "";
    public String imageURL = "";
    public Timestamp createDate;

    public ExploreItem() {
    }

    /**
     * Rebuilds an item from a parcel. Adding a field means adding it at the same position here and
     * in writeToParcel, or every later field is read shifted.
     */
    protected ExploreItem(Parcel in) {
        userID = in.readString();
        dataID = in.readString();
        styleID = in.readString();
        styleText = in.readString();
        categoryID = in.readString();
        categoryText = in.readString();
        createDate = in.readParcelable(Timestamp.class.getClassLoader());
        inputPromt = in.readString();
        imageURL = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(userID);
        dest.writeString(dataID);
        dest.writeString(styleID);
        dest.writeString(styleText);
        dest.writeString(categoryID);
        dest.writeString(categoryText);
        dest.writeParcelable(createDate, flags);
        dest.writeString(inputPromt);
        dest.writeString(imageURL);
    }

    /**
     * Creator that the Parcelable mechanism uses to restore single items and arrays.
     */
    public static final Creator<ExploreItem> CREATOR = new Creator<ExploreItem>() {
        @Override
        public ExploreItem createFromParcel(Parcel in) {
            return new ExploreItem(in);
        }

        @Override
        public ExploreItem[] newArray(int size) {
            return new ExploreItem[size];
        }
    };

}
