/*
 * Groups further string constants, all final: identifier-style strings such as result and
 * status_code, two key strings, and English message texts.
 */
package com.RalneRia.utils;

public class CommonParams {

    /**
     * The value is spelled "responce", and exact matching needs that spelling.
     */
    public static final String RESPONCE= "responce";

    public static final String RESULT= "result";
    public static final String STATUS_CODE = "status_code";

    public static final String PASSWORD_SECRET_KEY =  "YOUR_PASSWORD_SECRET_KEY";
    public static final String SECRET_KEY = "YOUR_SECRET_KEY";
    public static final String FAILED_OPERATION ="Failed to perform this operation";
    public static final String NO_REQUESTS ="No Requests";
    public static final String INTERNET_WARRNING ="Please turn on Internet" ;
    public static final String SERVER_ERROR ="Server error!" ;

}
