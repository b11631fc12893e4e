// Stand-in for the support library's RenderScript (com.android.support:renderscript-v8), which no
// reachable registry serves. Here the work runs in plain Java, so the context holds nothing.
package android.support.v8.renderscript;

import android.content.Context;

public class RenderScript {

    private RenderScript() {
    }

    public static RenderScript create(Context context) {
        return new RenderScript();
    }

    public void destroy() {
    }
}
