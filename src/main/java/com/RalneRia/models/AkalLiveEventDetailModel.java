/*
 * Event detail response as a list of all-string records. Dates, coordinates, ord and active stay
 * text for callers to parse, and the key field is id rather than event_id.
 */
package com.RalneRia.models;

import java.util.List;

public class AkalLiveEventDetailModel {
    public class Result {
        public String id;
        public String event_name;
        public String event_start_date;
        public String event_end_date;
        public String event_location;
        public String lat;
        public String longe;
        public String event_image;
        public String ord;
        public String event_description;
        public String active;
    }

    public List<Result> result;
}
