package com.solvoto.devel.network;

/**
 * String constants naming the kind of request a call belongs to.
 */
public class RequestTags
{
    // constants indicating the type of request

    public static final String GET_BOOK_SERVICES_AND_CONTENT_TAG = "GET_BOOK_SERVICES_AND_CONTENT";
    public static final String GET_USER_PROFILE_CONFIG_TAG = "GET_USER_PROFILE_CONFIG";
}
