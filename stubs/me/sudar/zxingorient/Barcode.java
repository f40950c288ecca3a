// Stand-in for zxing-orient's barcode format names (me.sudar.zxingorient.Barcode): the library
// is not served on this registry. The names are ZXing's format names, as a scanner reads them.
package me.sudar.zxingorient;

public final class Barcode {
    public static final String EAN_13 = "EAN_13";

    private Barcode() {
    }
}
