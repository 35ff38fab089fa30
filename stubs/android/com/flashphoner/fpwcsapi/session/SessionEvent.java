// Stand-in for the streaming SDK's SessionEvent (com.flashphoner.fpwcsapi, not served by any
// registry): the session listener.
package com.flashphoner.fpwcsapi.session;

import com.flashphoner.fpwcsapi.bean.Connection;
import com.flashphoner.fpwcsapi.bean.Data;

public interface SessionEvent {

    void onAppData(Data data);

    void onConnected(Connection connection);

    void onRegistered(Connection connection);

    void onDisconnection(Connection connection);
}
