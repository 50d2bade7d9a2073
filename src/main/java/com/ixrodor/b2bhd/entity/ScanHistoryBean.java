/*
 * Groups browse history by date. data lists ScanHistory entries, each a LogDate with a list of
 * History items. LogDate has no default and starts null.
 */
package com.ixrodor.b2bhd.entity;

import java.util.List;

@SuppressWarnings("ALL")
public class ScanHistoryBean {
    public String code = "";
    public String time = "";
    public String msg = "";
    public List<ScanHistory> data;

    public static class ScanHistory {
        public String LogDate;
        public List<History> LstResponseProductBrowseVmModels;
    }

    public static class History {
        public String LogId = "";
        public String ProductId = "";
        public String ProductName = "";
        public String ImageUrl = "";
    }
}
