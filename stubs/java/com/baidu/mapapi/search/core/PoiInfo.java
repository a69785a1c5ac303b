// Stand-in for the Baidu search SDK's PoiInfo (com.baidu.mapapi.search.core).
package com.baidu.mapapi.search.core;

public class PoiInfo {
    public String name;

    public PoiInfo(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
