/*
 * List of social media links, each a title and URL string.
 */
package com.RalneRia.models;

import java.util.List;

public class AkalLiveSocialMediaLinkModel {

    public class Result {
        public String title;
        public String url;
    }

    public List<Result> result;
}
