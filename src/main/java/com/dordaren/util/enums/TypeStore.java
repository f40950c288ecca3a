/*
 * Lists eight kinds of store, each pairing a string resource id for display with an upper-case
 * text key.
 */
package com.dordaren.util.enums;

import com.dordaren.consumer.R;

public enum TypeStore {

    BAKERY(R.string.bakery, "BAKERY"),
    SANDWICH(R.string.sandwich,"SANDWICH"),
    BUTCHERY(R.string.butchery,"BUTCHERY"),
    FISHERY(R.string.fishery,"FISHERY"),
    RESTAURANT(R.string.restaurant,"RESTAURANT"),
    CATERER(R.string.caterer,"CATERER"),
    SALAD(R.string.salad,"SALAD"),
    GROCERY(R.string.grocery,"GROCERY");

    public int nameToShow;
    /**
     * Each key equals the constant's own name(), e.g. "BAKERY" for BAKERY.
     */
    public String nameForServer;

    TypeStore(int nameToShowId, String m) {
        nameToShow = nameToShowId;
        nameForServer = m;
    }

}
