// Stand-in for the live-streaming server's Android SDK entry point (com.flashphoner.fpwcsapi, not
// served by any registry). Sessions and published streams live in memory in this process (see
// Session and Stream); no media is sent or received.
package com.flashphoner.fpwcsapi;

import android.content.Context;

import com.flashphoner.fpwcsapi.session.Session;
import com.flashphoner.fpwcsapi.session.SessionOptions;

public class Flashphoner {

    private Flashphoner() {
    }

    /** The real SDK sets up WebRTC here; the stand-in needs nothing. */
    public static void init(Context context) {
    }

    public static Session createSession(SessionOptions options) {
        return new Session(options);
    }
}
