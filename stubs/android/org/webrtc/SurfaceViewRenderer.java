// Stand-in for WebRTC's SurfaceViewRenderer (not served by any registry): a plain View where the
// streaming SDK would render video; the stand-in SDK renders nothing into it.
package org.webrtc;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class SurfaceViewRenderer extends View {

    public SurfaceViewRenderer(Context context) {
        super(context);
    }

    public SurfaceViewRenderer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMirror(boolean mirror) {
        setScaleX(mirror ? -1 : 1);
    }
}
