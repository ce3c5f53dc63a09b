/*
 * Plain holder of a page's title, description and url plus an int switch flag, filled through
 * setters and read through the text getters.
 */
package apache.rio.kluas_third.qq.bean;

/**
 * A web page to share.
 */
public class ShareBean {

    /**
     * Stored as given through setIsSwitch; no range is enforced.
     */
    private int isSwitch;
    private String title;
    private String description;
    private String url;

    public void setIsSwitch(int isSwitch) {
        this.isSwitch = isSwitch;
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

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
