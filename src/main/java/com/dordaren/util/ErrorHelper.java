/*
 * Maps server error codes to localized messages for display. The constructor fills a HashMap from
 * code text to resource string once, using the given Context, so later calls to getStringFromError
 * only do lookups and a locale change after construction is not reflected. getStringFromError
 * takes either a bare code or a code followed by a colon and detail text, and returns a generic
 * unexpected-behavior message whenever no non-empty entry matches.
 */
package com.dordaren.util;

import android.content.Context;

import com.dordaren.consumer.R;

import java.util.HashMap;

public class ErrorHelper {

    /**
     * Context used both for the fallback message on each lookup and for filling the map; it is
     * held for the object's lifetime.
     */
    private Context mContext;
    /**
     * Keys are matched exactly and case-sensitively, with no trimming.
     */
    private HashMap<String, String> mErrorMap;

    public ErrorHelper(Context context) {
        mContext = context;
        initMap();
    }

	/**
	 * Example: "DEAL004: sold out" yields key "DEAL004" and its message, "DEAL004" alone is looked
	 * up whole, and null or empty input goes straight to the generic message.
	 */
	public String getStringFromError(String error) {
        if (error == null || error.equals("")) {
            return mContext.getString(R.string.error_unexpected_behavior);
        }

        String key = null;
        String toReturn;
        // Only the text before the first colon becomes the key, so "AUTH003 : x" gives "AUTH003 "
        // with a trailing space, which matches nothing.
        if (error.contains(":")) {
            key = error.substring(0, error.indexOf(":"));
        }

        // A non-empty prefix settles the result: if it is not mapped, the generic message is
        // returned without trying the whole string.
        if (key != null && !key.equals("")) {
            toReturn = mErrorMap.get(key);
            if (toReturn != null && !toReturn.equals("")) {
                return toReturn;
            } else {
                return mContext.getString(R.string.error_unexpected_behavior);
            }
        }

        // Reached with no colon, or with a colon at index 0 whose empty prefix is skipped, so ":x"
        // is looked up whole and normally falls back.
        toReturn = mErrorMap.get(error);

        // An entry whose resource text is empty also counts as a miss.
        if (toReturn != null && !toReturn.equals("")) {
            return toReturn;
        } else {
            return mContext.getString(R.string.error_unexpected_behavior);
        }
    }

	/**
	 * Called only from the constructor; each put resolves its string resource immediately, and a
	 * repeated key would keep the last value.
	 */
	private void initMap() {
        mErrorMap = new HashMap<String, String>();

        /** AUTH **/
        mErrorMap.put("AUTH001", mContext.getString(R.string.error_authentication_001));
        // Authentication codes run AUTH001 to AUTH020 without gaps; a new code needs both an entry
        // here and a matching string resource.
        mErrorMap.put("AUTH002", mContext.getString(R.string.error_authentication_002));
        mErrorMap.put("AUTH003", mContext.getString(R.string.error_authentication_003));
        mErrorMap.put("AUTH004", mContext.getString(R.string.error_authentication_004));
        mErrorMap.put("AUTH005", mContext.getString(R.string.error_authentication_005));
        mErrorMap.put("AUTH006", mContext.getString(R.string.error_authentication_006));
        mErrorMap.put("AUTH007", mContext.getString(R.string.error_authentication_007));
        mErrorMap.put("AUTH008", mContext.getString(R.string.error_authentication_008));
        mErrorMap.put("AUTH009", mContext.getString(R.string.error_authentication_009));
        mErrorMap.put("AUTH010", mContext.getString(R.string.error_authentication_010));
        mErrorMap.put("AUTH011", mContext.getString(R.string.error_authentication_011));
        mErrorMap.put("AUTH012", mContext.getString(R.string.error_authentication_012));
        mErrorMap.put("AUTH013", mContext.getString(R.string.error_authentication_013));
        mErrorMap.put("AUTH014", mContext.getString(R.string.error_authentication_014));
        mErrorMap.put("AUTH015", mContext.getString(R.string.error_authentication_015));
        mErrorMap.put("AUTH016", mContext.getString(R.string.error_authentication_016));
        mErrorMap.put("AUTH017", mContext.getString(R.string.error_authentication_017));
        mErrorMap.put("AUTH018", mContext.getString(R.string.error_authentication_018));
        mErrorMap.put("AUTH019", mContext.getString(R.string.error_authentication_019));
        mErrorMap.put("AUTH020", mContext.getString(R.string.error_authentication_020));

        /** DEALS **/
        mErrorMap.put("DEAL001", mContext.getString(R.string.error_deal_001));
        // Deal codes DEAL001 to DEAL018.
        mErrorMap.put("DEAL002", mContext.getString(R.string.error_deal_002));
        mErrorMap.put("DEAL003", mContext.getString(R.string.error_deal_003));
        mErrorMap.put("DEAL004", mContext.getString(R.string.error_deal_004));
        mErrorMap.put("DEAL005", mContext.getString(R.string.error_deal_005));
        mErrorMap.put("DEAL006", mContext.getString(R.string.error_deal_006));
        mErrorMap.put("DEAL007", mContext.getString(R.string.error_deal_007));
        mErrorMap.put("DEAL008", mContext.getString(R.string.error_deal_008));
        mErrorMap.put("DEAL009", mContext.getString(R.string.error_deal_009));
        mErrorMap.put("DEAL010", mContext.getString(R.string.error_deal_010));
        mErrorMap.put("DEAL011", mContext.getString(R.string.error_deal_011));
        mErrorMap.put("DEAL012", mContext.getString(R.string.error_deal_012));
        mErrorMap.put("DEAL013", mContext.getString(R.string.error_deal_013));
        mErrorMap.put("DEAL014", mContext.getString(R.string.error_deal_014));
        mErrorMap.put("DEAL015", mContext.getString(R.string.error_deal_015));
        mErrorMap.put("DEAL016", mContext.getString(R.string.error_deal_016));
        mErrorMap.put("DEAL017", mContext.getString(R.string.error_deal_017));
        mErrorMap.put("DEAL018", mContext.getString(R.string.error_deal_018));

        /** ORDERS **/
        mErrorMap.put("ORDE001", mContext.getString(R.string.error_order_001));
        // Order codes use the four-letter prefix ORDE and cover 001 to 012.
        mErrorMap.put("ORDE002", mContext.getString(R.string.error_order_002));
        mErrorMap.put("ORDE003", mContext.getString(R.string.error_order_003));
        mErrorMap.put("ORDE004", mContext.getString(R.string.error_order_004));
        mErrorMap.put("ORDE005", mContext.getString(R.string.error_order_005));
        mErrorMap.put("ORDE006", mContext.getString(R.string.error_order_006));
        mErrorMap.put("ORDE007", mContext.getString(R.string.error_order_007));
        mErrorMap.put("ORDE008", mContext.getString(R.string.error_order_008));
        mErrorMap.put("ORDE009", mContext.getString(R.string.error_order_009));
        mErrorMap.put("ORDE010", mContext.getString(R.string.error_order_010));
        mErrorMap.put("ORDE011", mContext.getString(R.string.error_order_011));
        mErrorMap.put("ORDE012", mContext.getString(R.string.error_order_012));

        /** STORES **/
        mErrorMap.put("STOR000", mContext.getString(R.string.error_store_000));
        // Store codes STOR000 to STOR002 start at 000, as do the cart, card and promo-code groups
        // below, unlike the groups above.
        mErrorMap.put("STOR001", mContext.getString(R.string.error_store_001));
        mErrorMap.put("STOR002", mContext.getString(R.string.error_store_002));

        /** CART **/
        mErrorMap.put("CART000", mContext.getString(R.string.error_cart_000));
        // Cart codes CART000 to CART004.
        mErrorMap.put("CART001", mContext.getString(R.string.error_cart_001));
        mErrorMap.put("CART002", mContext.getString(R.string.error_cart_002));
        mErrorMap.put("CART003", mContext.getString(R.string.error_cart_003));
        mErrorMap.put("CART004", mContext.getString(R.string.error_cart_004));

        /** CARD **/
        mErrorMap.put("CARD000", mContext.getString(R.string.error_card_000));
        // Card codes CARD000 to CARD005.
        mErrorMap.put("CARD001", mContext.getString(R.string.error_card_001));
        mErrorMap.put("CARD002", mContext.getString(R.string.error_card_002));
        mErrorMap.put("CARD003", mContext.getString(R.string.error_card_003));
        mErrorMap.put("CARD004", mContext.getString(R.string.error_card_004));
        mErrorMap.put("CARD005", mContext.getString(R.string.error_card_005));

        /** PROMO CODE **/
        mErrorMap.put("CODE000", mContext.getString(R.string.error_promo_code_000));
        // Promo codes CODE000 to CODE007.
        mErrorMap.put("CODE001", mContext.getString(R.string.error_promo_code_001));
        mErrorMap.put("CODE002", mContext.getString(R.string.error_promo_code_002));
        mErrorMap.put("CODE003", mContext.getString(R.string.error_promo_code_003));
        mErrorMap.put("CODE004", mContext.getString(R.string.error_promo_code_004));
        mErrorMap.put("CODE005", mContext.getString(R.string.error_promo_code_005));
        mErrorMap.put("CODE006", mContext.getString(R.string.error_promo_code_006));
        mErrorMap.put("CODE007", mContext.getString(R.string.error_promo_code_007));


        /** MANGO PAY **/
        mErrorMap.put("001999", mContext.getString(R.string.error_qualeno_001999));
        // From here on the keys are six-digit numeric codes with no letter prefix; they go through
        // the same colon split, so the code must come before the first colon to match.
        mErrorMap.put("001011", mContext.getString(R.string.error_qualeno_001011));
        mErrorMap.put("001012", mContext.getString(R.string.error_qualeno_001012));

        mErrorMap.put("001013", mContext.getString(R.string.error_qualeno_001013));
        mErrorMap.put("001014", mContext.getString(R.string.error_qualeno_001014));

        mErrorMap.put("001401", mContext.getString(R.string.error_qualeno_001401));
        mErrorMap.put("105101", mContext.getString(R.string.error_qualeno_105101));
        mErrorMap.put("105102", mContext.getString(R.string.error_qualeno_105102));
        mErrorMap.put("101101", mContext.getString(R.string.error_qualeno_101101));

        // Numbers in this run are not contiguous, so an unlisted code such as 101103 falls back to
        // the generic message.
        mErrorMap.put("101102", mContext.getString(R.string.error_qualeno_101102));
        mErrorMap.put("101104", mContext.getString(R.string.error_qualeno_101104));
        mErrorMap.put("101105", mContext.getString(R.string.error_qualeno_101105));
        mErrorMap.put("101111", mContext.getString(R.string.error_qualeno_101111));
        mErrorMap.put("101112", mContext.getString(R.string.error_qualeno_101112));
        mErrorMap.put("101113", mContext.getString(R.string.error_qualeno_101113));
        mErrorMap.put("101115", mContext.getString(R.string.error_qualeno_101115));
        mErrorMap.put("101116", mContext.getString(R.string.error_qualeno_101116));
        mErrorMap.put("101199", mContext.getString(R.string.error_qualeno_101199));
        mErrorMap.put("101399", mContext.getString(R.string.error_qualeno_101399));

        // Entries need not be in numeric order, since the map is unordered; these four are listed
        // downward.
        mErrorMap.put("101304", mContext.getString(R.string.error_qualeno_101304));
        mErrorMap.put("101303", mContext.getString(R.string.error_qualeno_101303));
        mErrorMap.put("101302", mContext.getString(R.string.error_qualeno_101302));
        mErrorMap.put("101301", mContext.getString(R.string.error_qualeno_101301));

        // Leading zeros are part of the key text, so "2999" would not match "002999".
        mErrorMap.put("002999", mContext.getString(R.string.error_qualeno_002999));
        mErrorMap.put("002998", mContext.getString(R.string.error_qualeno_002998));


        /** DELIVERY **/
        mErrorMap.put("DELI000", mContext.getString(R.string.error_delivery_000));
        // Delivery codes DELI000 to DELI003 close the table; getStringFromError can only return
        // what is put here.
        mErrorMap.put("DELI001", mContext.getString(R.string.error_delivery_001));
        mErrorMap.put("DELI002", mContext.getString(R.string.error_delivery_002));
        mErrorMap.put("DELI003", mContext.getString(R.string.error_delivery_003));
    }

}
