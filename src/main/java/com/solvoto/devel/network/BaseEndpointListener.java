package com.solvoto.devel.network;

/**
 * Base interface for network call listeners.
 */
public interface BaseEndpointListener
{
    /**
     * Called when the server no longer supports the requested endpoint
     */
    public void onEndpointDeprecated();
}
