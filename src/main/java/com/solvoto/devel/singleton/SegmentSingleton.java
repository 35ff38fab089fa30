package com.solvoto.devel.singleton;

/**
 * Holds, while a segment is being made from a topic's invite screen, whether the segment details
 * screen hands the segment id back (CREATE_SEGMENT) instead of opening a new announcement.
 */
public class SegmentSingleton {
    private static SegmentSingleton instance;
    private boolean returnSegmentId;

    public static SegmentSingleton getInstance() {
        if (instance == null) {
            instance = new SegmentSingleton();
        }
        return instance;
    }

    public boolean isReturnSegmentId() {
        return returnSegmentId;
    }

    public void setReturnSegmentId(boolean returnSegmentId) {
        this.returnSegmentId = returnSegmentId;
    }
}
