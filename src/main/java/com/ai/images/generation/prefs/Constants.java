/*
 * Holds app-wide constants: a scale factor and flag for saving images, the Firestore collection
 * and Firebase Storage path names, string keys, the raw SIDs resource, and the defaults
 * RemoteConfigUnit falls back to when no remote value is stored.
 */
package com.ai.images.generation.prefs;

import com.ai.images.generation.R;

public class Constants {
    public static final float saveScaleFactor = 2;
    public static final boolean isDoScaleSave = true;
    public static final String FIRESTORE_COLLECTION = "artai_works";
    public static final String FIREBASESTORAGE_PATH = "artaiimages/";
    public static final String KEY_GENERATE_ID = "KEY_GENERATE_ID";
    public static final String KEY_INPUTIMAGE_URI = "KEY_INPUTIMAGE_URI";
    public static final String KEY_EXPLORE_ITEM = "KEY_EXPLORE_ITEM";
    public static final String KEY_CURRENT_SU = "KEY_CURRENT_SU";
    public static final String KEY_FROM_HISTORY = "KEY_FROM_HISTORY";

    /**
     * Fallbacks for the reward click count and its hours; RemoteConfigUnit also substitutes
     * CLC_COUNT for a non-positive fetched count.
     */
    public static final int CLC_COUNT = 4;
    public static final int CLC_COUNT_HOURS = 1;
    public static final int CURRENT_SIDS = R.raw.sids;

    public static final String SID_SUFF_TITLE = "_title";
    public static final String SID_SUFF_COST = "_cost";
    public static final String SID_SUFF_PERIOD = "_period";
    public static final String SID_SUFF_TRIALPERIOD = "_trialperiod";
}
