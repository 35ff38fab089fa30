package com.solvoto.devel.helper;

import android.os.Bundle;

/**
 * Builds a Bundle in one expression, e.g. new BundleBuilder().withString("json", body).getBundle().
 */
public class BundleBuilder {
    private final Bundle bundle = new Bundle();

    public BundleBuilder withString(String key, String value) {
        bundle.putString(key, value);
        return this;
    }

    public BundleBuilder withBoolean(String key, boolean value) {
        bundle.putBoolean(key, value);
        return this;
    }

    public BundleBuilder withInt(String key, int value) {
        bundle.putInt(key, value);
        return this;
    }

    /** The throwable goes under the key "exception". */
    public BundleBuilder withException(Throwable value) {
        bundle.putSerializable("exception", value);
        return this;
    }

    public Bundle getBundle() {
        return bundle;
    }
}
