// Stand-in for the streaming SDK's Connection bean (com.flashphoner.fpwcsapi, not served by any
// registry): the app key and custom fields a session connects with (the stand-in session sends
// them with its hooks).
package com.flashphoner.fpwcsapi.bean;

import java.util.HashMap;
import java.util.Map;

public class Connection {

    private String appKey;
    private final Map<String, Object> custom = new HashMap<>();

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public void setCustom(String key, Object value) {
        custom.put(key, value);
    }

    public String getAppKey() {
        return appKey;
    }

    public Map<String, Object> getCustom() {
        return custom;
    }
}
