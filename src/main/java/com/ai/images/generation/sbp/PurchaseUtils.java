/*
 * Answers purchase-status questions from local preferences, using the product list read by
 * SIDParser and cached in a static field after first use.
 */
package com.ai.images.generation.sbp;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.ai.images.generation.R;
import com.ai.images.generation.utils.CryptUtils;

import java.util.List;

public class PurchaseUtils {
    /**
     * Loaded once per process on first check; later config changes are not picked up.
     */
    private static List<SIDParser.SIDItem> currentSIDs;

    public static boolean isSubscription() {
        // Fixed true, which makes BillingProcessor default an empty product type to SUBS.
        return true;
    }

    public static boolean isReadyForPurchase() {
        return true;
    }

    public static boolean isAlreadyPurchasedSP(Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        boolean isPurchased = false;
        if (currentSIDs == null) {
            SIDParser sp1 = new SIDParser();
            currentSIDs = sp1.parse(sp1.getConfigJSON(context, R.raw.sids)).getSids();
        }
        for (SIDParser.SIDItem item :
                currentSIDs) {
            // Each product's flag is stored under its salted hash; the first true ends the loop.
            isPurchased = sp.getBoolean(CryptUtils.salt_md5(item.getSid(), CryptUtils.DEFAULT_SALT), false);
            if (isPurchased)
                break;
        }
        return isPurchased;
    }

    public static String getPurchasedSid(Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        return sp.getString("productId", "");
    }
}
