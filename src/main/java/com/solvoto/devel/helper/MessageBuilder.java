/*
 * Builds an android.os.Message by adding typed key/value pairs to a BundleBuilder through chained
 * with* calls. getMessage then sets the bundle from bundleBuilder.getBundle() as the message's
 * data and returns the Message this builder created.
 */
package com.solvoto.devel.helper;

import android.os.Message;

public class MessageBuilder {

    private final BundleBuilder bundleBuilder = new BundleBuilder();
    /**
     * One Message per builder, so every getMessage call returns this same instance.
     */
    private final Message message = new Message();

    public MessageBuilder withString(final String key, final String value) {
        bundleBuilder.withString(key, value);
        return this;
    }

    public MessageBuilder withBoolean(final String key, final boolean value) {
        bundleBuilder.withBoolean(key, value);
        return this;
    }

    public MessageBuilder withInt(final String key, final int value) {
        bundleBuilder.withInt(key, value);
        return this;
    }

    public MessageBuilder withException(final Throwable value) {
        bundleBuilder.withException(value);
        return this;
    }

    public Message getMessage() {
        // The data is set here, not in the with* calls. Values added before a getMessage call are
        // included when it runs.
        message.setData(bundleBuilder.getBundle());
        return message;
    }

}
