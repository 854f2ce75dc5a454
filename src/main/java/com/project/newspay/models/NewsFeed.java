/*
 * Plain data holder for a news item: title, description, image URL, link, site, the bookmarked and
 * following values, and an article id, all kept as strings and all set by the constructor.
 */
package com.project.newspay.models;

public class NewsFeed {
    public String title;
    public String description;
    public String urlImage;
    public String url;
    public String site;
    public String bookmarked;
    public String following;
    public String articleid;
    public NewsFeed(String title, String description, String urlImage, String url, String site, String bookmarked, String following, String articleid){
        this.title = title;this.description = description;this.urlImage = urlImage;this.url = url;this.site = site;
        this.bookmarked = bookmarked;this.following = following;this.articleid =articleid;
    }
}
