package com.solvoto.devel.network;

/**
 * Listener to use for handling invalid sessions
 * <p/>
 */
public interface InvalidSessionListener extends BaseEndpointListener
{
    /**
     * Called when server notifies the client that it needs to re-login
     */
    public void onInvalidSession();
}
