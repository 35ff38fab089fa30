package com.solvoto.devel.socket.model;

import android.os.Parcel;

/**
 * Base of every socket message: just the command name (see SocketCommand). WebSocketClient reads
 * a message as this type first to pick the subclass. Subclasses that are Parcelable write this
 * field first through super.writeToParcel and read it back through the Parcel constructor.
 */
public class SocketCommandModel
{
    private String command;

    public SocketCommandModel()
    {
    }

    protected SocketCommandModel(Parcel source)
    {
        command = source.readString();
    }

    public String getCommand()
    {
        return command;
    }

    public void setCommand(String command)
    {
        this.command = command;
    }

    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeString(command);
    }
}
