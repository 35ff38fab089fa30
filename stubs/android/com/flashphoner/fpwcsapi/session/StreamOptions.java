// Stand-in for the streaming SDK's StreamOptions (com.flashphoner.fpwcsapi, not served by any
// registry): a stream's name, constraints and record flag.
package com.flashphoner.fpwcsapi.session;

import com.flashphoner.fpwcsapi.constraints.Constraints;

public class StreamOptions {

    final String name;
    private Constraints constraints;
    private boolean record;

    public StreamOptions(String name) {
        this.name = name;
    }

    public void setConstraints(Constraints constraints) {
        this.constraints = constraints;
    }

    public void setRecord(boolean record) {
        this.record = record;
    }
}
