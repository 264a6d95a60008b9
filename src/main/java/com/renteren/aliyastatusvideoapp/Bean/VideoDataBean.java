/*
 * Holds one video record that Gson fills from JSON, mapping each @SerializedName key onto its
 * public String field; the getters return the fields unchanged.
 */
package com.renteren.aliyastatusvideoapp.Bean;

import com.google.gson.annotations.SerializedName;

public class VideoDataBean
{
    @SerializedName("id")
    public String id;

    @SerializedName("categoryid")
    public String categoryid;
    @SerializedName("subcategory_id")
    public String subcategory_id;



    @SerializedName("videotitle")
    public String videotitle;

    /**
     * Any key absent from the JSON leaves its field null, and the getter passes that null on.
     */
    @SerializedName("url")
    public String url;
    @SerializedName("image")
    public String image;


    public String getId()
    {
        return id;
    }

    public String getCategoryid() {
        return categoryid;
    }

    public String getSubcategory_id() {
        return subcategory_id;
    }

    public String getVideotitle() {
        return videotitle;
    }

    public String getUrl() {
        return url;
    }

    public String getImage() {
        return image;
    }
}
