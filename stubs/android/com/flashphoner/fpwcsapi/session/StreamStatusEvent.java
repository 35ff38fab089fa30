// Stand-in for the streaming SDK's StreamStatusEvent (com.flashphoner.fpwcsapi, not served by any
// registry): the stream status listener.
package com.flashphoner.fpwcsapi.session;

import com.flashphoner.fpwcsapi.bean.StreamStatus;

public interface StreamStatusEvent {

    void onStreamStatus(Stream stream, StreamStatus streamStatus);
}
