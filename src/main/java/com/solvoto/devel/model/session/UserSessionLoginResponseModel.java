/*
 * Holds the result of a session login: session id, email, server version, websocket address, the
 * user and a system message. The object can cross Android component boundaries as a Parcelable.
 * writeToParcel and the parcel constructor handle the six fields in the same order, four strings
 * first and then the two nested parcelables. getWebsocketUrl combines two of the fields into an
 * address to connect to, appending the session id as a query parameter unless the stored URL
 * already mentions it.
 */
package com.solvoto.devel.model.session;

import android.os.Parcel;
import android.os.Parcelable;

public class UserSessionLoginResponseModel implements Parcelable
{


    private String         sessionId;
    private String         email;
    private String         serverVersion;
    private String         websocketUrl;
    private UserModel      user;
    private SystemMessageModel systemMessage;

    //region Parcelable implementation

    public UserSessionLoginResponseModel()
    {
    }

    protected UserSessionLoginResponseModel(Parcel in)
    {
        sessionId = in.readString();
        email = in.readString();
        serverVersion = in.readString();
        websocketUrl = in.readString();
        // Each nested model is read with its own class loader so the framework can resolve that
        // class's CREATOR.
        user = in.readParcelable(UserModel.class.getClassLoader());
        systemMessage = in.readParcelable(SystemMessageModel.class.getClassLoader());
    }

    public static final Creator<UserSessionLoginResponseModel> CREATOR = new Creator<UserSessionLoginResponseModel>()
    {
        @Override
        public UserSessionLoginResponseModel createFromParcel(Parcel in)
        {
            return new UserSessionLoginResponseModel(in);
        }

        @Override
        public UserSessionLoginResponseModel[] newArray(int size)
        {
            return new UserSessionLoginResponseModel[size];
        }
    };

    //endregion

    //region Object overrides

    @Override
    public String toString()
    {
        // The websocket URL is left out of this text, and the system message is printed under the
        // label loginMessage.
        return "UserSessionLoginResponseModel{" +
                "sessionId='" + sessionId + '\'' +
                ", user=" + user +
                ", loginMessage=" + systemMessage +
                ", email='" + email + '\'' +
                ", serverVersion='" + serverVersion + '\'' +
                '}';
    }

    //endregion

    //region Getters and Setters

    public String getSessionId()
    {
        return sessionId;
    }

    public void setSessionId(String sessionId)
    {
        this.sessionId = sessionId;
    }

    public UserModel getUser()
    {
        return user;
    }

    public void setUser(UserModel user)
    {
        this.user = user;
    }

    public SystemMessageModel getSystemMessage()
    {
        return systemMessage;
    }

    public void setSystemMessage(SystemMessageModel systemMessage)
    {
        this.systemMessage = systemMessage;
    }

    public String getEmail()
    {
        return email;
    }

    public void setEmail(String email)
    {
        this.email = email;
    }

    public String getServerVersion()
    {
        return serverVersion;
    }

    public void setServerVersion(String serverVersion)
    {
        this.serverVersion = serverVersion;
    }

    public String getWebsocketUrl()
    {
        // Any occurrence of the substring sessionId counts as already present. Example: a stored
        // URL ending in /ws with sessionId abc yields that URL followed by ?sessionId=abc. A
        // stored URL that already contains sessionId is returned unchanged, and the current
        // sessionId field is not used.
        if( websocketUrl.contains( "sessionId" ) )
        {
            return websocketUrl;
        }
        else
        {
            return websocketUrl + "?sessionId=" + sessionId;
        }
    }

    public void setWebsocketUrl(String websocketUrl)
    {
        this.websocketUrl = websocketUrl;
    }
    //endregion

    //region Parcelable implementation
    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeString(sessionId);
        dest.writeString(email);
        dest.writeString(serverVersion);
        // The raw stored URL is written, not the getWebsocketUrl result, so the parameter is added
        // again only when read through the getter.
        dest.writeString(websocketUrl);
        dest.writeParcelable(user, flags);
        dest.writeParcelable(systemMessage, flags);
    }

    //endregion

}
