// Stand-in for the support library's RenderScript Element (com.android.support:renderscript-v8):
// U8_4 is the one pixel kind the app uses (four 8-bit channels, the ARGB ints of a Bitmap).
package android.support.v8.renderscript;

public class Element {

    private Element() {
    }

    public static Element U8_4(RenderScript rs) {
        return new Element();
    }
}
