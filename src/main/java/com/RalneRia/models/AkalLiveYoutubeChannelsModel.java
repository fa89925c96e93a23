/*
 * YouTube channel list with all-string fields; each entry has one youtube_url instead of several
 * stream URLs.
 */
package com.RalneRia.models;

import java.util.List;

public class AkalLiveYoutubeChannelsModel {

    public List<Result> result;

    public class Result {
        public String channel_id;
        public String title;
        public String youtube_url;
        public String logoChannel;
        public String shortDescription;
    }
}
