/*
 * Writes an ExploreItem to a Parcel and reads it back through CREATOR, checking that all nine
 * fields keep their values and that a null createDate comes back null. Parcel reads must follow
 * the write order, so a swapped pair of fields shows up here as mismatched values.
 */
package com.ai.images.generation.models;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.os.Parcel;

import com.google.firebase.Timestamp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ExploreItemTest {

    private static ExploreItem roundTrip(ExploreItem item) {
        Parcel parcel = Parcel.obtain();
        item.writeToParcel(parcel, 0);
        // The write leaves the position at the end; rewinding to 0 lets CREATOR read from the
        // first field.
        parcel.setDataPosition(0);
        return ExploreItem.CREATOR.createFromParcel(parcel);
    }

    @Test
    public void parcelRoundTripKeepsEveryFieldInOrder() {
        ExploreItem item = new ExploreItem();
        item.userID = "u";
        item.dataID = "d";
        item.styleID = "s";
        item.styleText = "Magic";
        item.categoryID = "c";
        item.categoryText = "ct";
        // A nonzero nanosecond part (123000) makes sure both parts of the Timestamp round-trip,
        // not just the seconds.
        item.createDate = new Timestamp(1700000000L, 123000);
        item.inputPromt = "a fox";
        item.imageURL = "u_d.png";

        ExploreItem copy = roundTrip(item);

        assertEquals("u", copy.userID);
        assertEquals("d", copy.dataID);
        assertEquals("s", copy.styleID);
        assertEquals("Magic", copy.styleText);
        assertEquals("c", copy.categoryID);
        assertEquals("ct", copy.categoryText);
        assertEquals(item.createDate, copy.createDate);
        assertEquals("a fox", copy.inputPromt);
        assertEquals("u_d.png", copy.imageURL);
    }

    @Test
    public void parcelRoundTripWithoutDate() {
        ExploreItem item = new ExploreItem();
        // Only imageURL is set. The null date must not shift the read position, or imageURL would
        // come back wrong.
        item.imageURL = "x.png";
        ExploreItem copy = roundTrip(item);
        assertNull(copy.createDate);
        assertEquals("x.png", copy.imageURL);
    }
}
