/*
 * Robolectric tests of product and purchase rules. SIDParser should take its products from the
 * RC_SIDS_CONFIG preference once one is stored, and from the bundled sids resource before that.
 * PurchaseUtils should see a purchase only under the salted MD5 key of a known product, and
 * salt_md5 is pinned to fixed hashes.
 */
package com.ai.images.generation.sbp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.preference.PreferenceManager;

import com.ai.images.generation.R;
import com.ai.images.generation.utils.CryptUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/**
 * The products of sids.json or of Remote Config, and the salted keys that record a purchase.
 */
@RunWith(RobolectricTestRunner.class)
public class PurchaseRulesTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void remoteProductsWinOverRawSids() {
        SIDParser parser = new SIDParser();
        // skut holds Play Billing's product type strings: subs for the weekly subscription and
        // inapp for the lifetime purchase.
        List<SIDParser.SIDItem> raw = parser.parse(parser.getConfigJSON(context, R.raw.sids)).getSids();
        assertEquals(2, raw.size());
        assertEquals("artai_weekly", raw.get(0).getSid());
        assertEquals("subs", raw.get(0).getSkut());
        assertEquals("artai_lifetime", raw.get(1).getSid());
        assertEquals("inapp", raw.get(1).getSkut());

        // apply updates the in-memory preferences at once, so the next parse sees this JSON. Its
        // single item replaces both bundled items rather than being added to them.
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString("RC_SIDS_CONFIG", "{\"sids\": [{\"order\": 1, \"sid\": \"remote_month\", \"skut\": \"subs\"}]}")
                .apply();
        List<SIDParser.SIDItem> remote = parser.parse(parser.getConfigJSON(context, R.raw.sids)).getSids();
        assertEquals(1, remote.size());
        assertEquals("remote_month", remote.get(0).getSid());
    }

    @Test
    public void purchaseIsReadFromTheSaltedKeyOfAKnownProduct() {
        assertFalse(PurchaseUtils.isAlreadyPurchasedSP(context));

        // Neither the bare product id nor the salted key of an unknown product counts as a
        // purchase.
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putBoolean("artai_weekly", true)
                .putBoolean(CryptUtils.salt_md5("other_product", CryptUtils.DEFAULT_SALT), true)
                .apply();
        assertFalse(PurchaseUtils.isAlreadyPurchasedSP(context));

        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putBoolean(CryptUtils.salt_md5("artai_weekly", CryptUtils.DEFAULT_SALT), true)
                .apply();
        assertTrue(PurchaseUtils.isAlreadyPurchasedSP(context));
    }

    @Test
    public void saltedMd5HashesTheSaltBeforeTheMd5OfTheText() {
        // These hashes are fixed, so a change to salt_md5 or DEFAULT_SALT would also stop keys
        // already stored by purchases from matching.
        assertEquals("8883f91f0cf705d26cd19b1d5fda0c5d", CryptUtils.salt_md5("artai_weekly", CryptUtils.DEFAULT_SALT));
        assertEquals("8883f91f0cf705d26cd19b1d5fda0c5d", CryptUtils.salt_md5("artai_weekly", ""));
        assertEquals("a8899825756f553e33aac3ab5f4b45c8", CryptUtils.salt_md5("artai_weekly", "pepper"));
    }
}
