/*
 * Plain data holder for one video; VideoAdapter shows its title, description and thumbnail and
 * opens source on play. The constructor takes region before category.
 */
package com.project.newspay.models;

public class VideoFeed {
    public String title;
    public String description;
    public String thumbnail;
    public String source;
    public String category;
    public String region;
    public String id;

    public VideoFeed(String title, String description, String thumbnail, String source, String region, String category, String id){
        this.title = title;this.description = description;this.thumbnail = thumbnail;
        this.source = source;
        this.category = category;this.region = region;this.id = id;
    }
}
