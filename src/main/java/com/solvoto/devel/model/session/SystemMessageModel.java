/*
 * Lets a system message travel inside intents or bundles. Every field has a getter and a setter,
 * and writeToParcel writes the text, button text, URL and then the blocking flag, which the Parcel
 * constructor reads back in the same order.
 */
package com.solvoto.devel.model.session;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A message from the platform to show the user: its text, an optional action button with its URL,
 * and whether it blocks the app.
 */
public class SystemMessageModel implements Parcelable {
    private String text;
    private String actionButtonText;
    private String actionUrl;
    /**
     * False on a new instance, so a message does not block unless this is set.
     */
    private boolean blocksApp;

    public SystemMessageModel() {
    }

    protected SystemMessageModel(Parcel in) {
        text = in.readString();
        // Button text and URL may be null; writeString and readString keep a null as null.
        actionButtonText = in.readString();
        actionUrl = in.readString();
        // The flag travels as an int, 1 for true and 0 for false, and any non-zero value is read
        // as true.
        blocksApp = in.readInt() != 0;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getActionButtonText() {
        return actionButtonText;
    }

    public void setActionButtonText(String actionButtonText) {
        this.actionButtonText = actionButtonText;
    }

    public String getActionUrl() {
        return actionUrl;
    }

    public void setActionUrl(String actionUrl) {
        this.actionUrl = actionUrl;
    }

    public boolean isBlocksApp() {
        return blocksApp;
    }

    public void setBlocksApp(boolean blocksApp) {
        this.blocksApp = blocksApp;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Same order as the Parcel constructor reads.
        dest.writeString(text);
        dest.writeString(actionButtonText);
        dest.writeString(actionUrl);
        dest.writeInt(blocksApp ? 1 : 0);
    }

    public static final Creator<SystemMessageModel> CREATOR = new Creator<SystemMessageModel>() {
        @Override
        public SystemMessageModel createFromParcel(Parcel in) {
            return new SystemMessageModel(in);
        }

        @Override
        public SystemMessageModel[] newArray(int size) {
            return new SystemMessageModel[size];
        }
    };
}
