package com.solvoto.devel.model.event;

import android.os.Bundle;

/**
 * An action posted on the event bus: its type, with the values that go with it in a Bundle.
 */
public class EventBusAction {

    private EventBusActionType type;
    private Bundle bundle;

    public EventBusActionType getType() {
        return type;
    }

    public void setType(EventBusActionType type) {
        this.type = type;
    }

    public Bundle getBundle() {
        return bundle;
    }

    public void setBundle(Bundle bundle) {
        this.bundle = bundle;
    }
}
