package com.solvoto.devel.model.session;

/**
 * Platform of the client, sent by name with login, account creation, client check and feedback
 * requests.
 */
public enum PlatformType {
    ANDROID
}
