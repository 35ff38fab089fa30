// Stand-in for the streaming SDK's Constraints (com.flashphoner.fpwcsapi, not served by any
// registry): whether a published stream carries audio and video.
package com.flashphoner.fpwcsapi.constraints;

public class Constraints {

    private final boolean audio;
    private final boolean video;

    public Constraints(boolean audio, boolean video) {
        this.audio = audio;
        this.video = video;
    }
}
