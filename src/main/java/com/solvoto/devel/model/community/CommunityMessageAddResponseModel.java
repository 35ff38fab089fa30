package com.solvoto.devel.model.community;

import java.util.List;

/**
 * Answer to adding a message to a topic: the id of the new message and the messages it made.
 */
public class CommunityMessageAddResponseModel {
    private int messageId;
    private List<CommunityMessageModel> messages;

    public int getMessageId() {
        return messageId;
    }

    public List<CommunityMessageModel> getMessages() {
        return messages;
    }
}
