/*
 * Event list response as a list of all-string records keyed by event_id; Result is a non-static
 * inner class, so each one needs an enclosing model.
 */
package com.RalneRia.models;

import java.util.List;

public class AkalLiveEventListModel {
    public class Result {
        public String event_id;
        public String event_name;
        public String event_start_date;
        public String event_end_date;
        public String event_location;
        public String lat;
        public String longe;
        public String event_image;
        public String event_description;
    }

    public List<Result> result;
}
