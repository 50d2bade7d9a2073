/*
 * Holds a code, msg and time result with a data list of steps, each an OpInfo, OpTime and OpUser
 * string.
 */
package com.ixrodor.b2bhd.entity;

import java.util.List;

@SuppressWarnings("ALL")
public class RouteListlBean {
    public String code = "";
    public String msg = "";
    public String time = "";
    public List<RouteOne> data;

    public static class RouteOne {
        public String OpInfo = "";
        public String OpTime = "";
        public String OpUser = "";
    }
}
