/*
 * Holds one carousel advert. ImageCycleView hands url to its listener for display, and page_url,
 * title and content travel with it into click handling. Every field is a plain string, null until
 * set.
 */
package app.com.wolaifu.model;

public class ADInfo {

    private String page_url;
    private String url;
    private String title;
    private String content;

    public String getPage_url() {
        return page_url;
    }

    public void setPage_url(String page_url) {
        this.page_url = page_url;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
