/*
 * Holds one wallpaper's fields as the list parser fills them; only id and url have getters, read
 * for the full-screen extra and the thumbnail fetch.
 */
package com.dalnerex.www.naturewallpapers;

public class imageItem {

    private String id;
    private String category;
    private String url;
    private String name;

    public String getID() {
        return id;
    }

    public void setID(String id) {
        this.id = id;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setName(String name) {
        this.name = name;
    }
}
