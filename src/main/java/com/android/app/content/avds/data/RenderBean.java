package com.android.app.content.avds.data;

/**
 * What a self-rendered ad shows: its render type (1 landscape picture, 2 upright picture, 3
 * landscape video, 4 upright video, 0 none), picture, title, description, icon, whether it is an
 * app download, and the platform's ad it came from.
 */
public class RenderBean {
    private int type;
    private String imageUrl;
    private String title;
    private String description;
    private String adIconUrl;
    private boolean app;
    private Object originData;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setAdIconUrl(String adIconUrl) {
        this.adIconUrl = adIconUrl;
    }

    public void setApp(boolean app) {
        this.app = app;
    }

    public void setOriginData(Object originData) {
        this.originData = originData;
    }

    @Override
    public String toString() {
        return "RenderBean{type=" + type + ", imageUrl=" + imageUrl + ", title=" + title + ", description="
                + description + ", adIconUrl=" + adIconUrl + ", app=" + app + ", originData=" + originData + "}";
    }
}
