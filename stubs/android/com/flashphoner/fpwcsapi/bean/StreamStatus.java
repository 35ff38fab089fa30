// Stand-in for the streaming SDK's StreamStatus (com.flashphoner.fpwcsapi, not served by any
// registry): the statuses the in-memory stand-in reports.
package com.flashphoner.fpwcsapi.bean;

public enum StreamStatus {
    PUBLISHING,
    PLAYING,
    UNPUBLISHED,
    STOPPED,
    FAILED
}
