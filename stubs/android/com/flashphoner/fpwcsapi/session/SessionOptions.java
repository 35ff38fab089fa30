// Stand-in for the streaming SDK's SessionOptions (com.flashphoner.fpwcsapi, not served by any
// registry): the server's websocket URL and the views video would be rendered into.
package com.flashphoner.fpwcsapi.session;

import org.webrtc.SurfaceViewRenderer;

public class SessionOptions {

    private final String urlServer;
    private SurfaceViewRenderer localRenderer;
    private SurfaceViewRenderer remoteRenderer;

    public SessionOptions(String urlServer) {
        this.urlServer = urlServer;
    }

    String getUrlServer() {
        return urlServer;
    }

    public void setLocalRenderer(SurfaceViewRenderer localRenderer) {
        this.localRenderer = localRenderer;
    }

    public void setRemoteRenderer(SurfaceViewRenderer remoteRenderer) {
        this.remoteRenderer = remoteRenderer;
    }
}
