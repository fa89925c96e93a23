/*
 * List of audio and video channel entries whose fields are all strings; Result is an inner class,
 * so each one needs an enclosing model.
 */
package com.RalneRia.models;

import java.util.List;

public class AkalLiveChannelsAudioVideoModel
{

    public List<Result> result;

    public class Result
    {
        public String channel_id;
        public String title;
        public String url;
        public String iurl;
        public String logoChannel;
        public String shortDescription;
        public String high_url;
    }
}
