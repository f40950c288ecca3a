// Stand-in for zxing-orient's scan result (me.sudar.zxingorient.ZxingOrientResult): the library
// is not served on this registry. Holds what the scanner returned; contents are null when no code
// was read.
package me.sudar.zxingorient;

public final class ZxingOrientResult {
    private final String contents;

    ZxingOrientResult(String contents) {
        this.contents = contents;
    }

    public String getContents() {
        return contents;
    }
}
