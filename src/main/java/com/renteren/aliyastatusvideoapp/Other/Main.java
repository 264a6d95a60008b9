/*
 * Shared feed endpoint and link strings, held in public static non-final fields that any code may
 * reassign.
 */
package com.renteren.aliyastatusvideoapp.Other;

public class Main
{
    public static String VIDEO_PATH = "http://video-feed.example/upload/";
   public static String PrivacyPolicy = "https://sites.google.com/view/example-privacy";
    public static String url = "http://video-feed.example";
    /**
     * Fixed when the class loads, so later changes to url do not reach it.
     */
    public static String Passurl = url + "/feed/Video/videolist";
    public static String Passurl1 = url + "/feed/Video/bycatid";
    public static String bycatid = "203";
}
