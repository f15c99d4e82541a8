/*
 * Plain holder for one article: its page address, image address and title, all strings with one
 * getter and setter each. No logic; every field stays null until set.
 */
package app.com.wolaifu.model;

public class ArticleModel {

    private String article_url;
    private String article_img;
    private String article_title;

    public String getArticle_url() {
        return article_url;
    }

    public void setArticle_url(String article_url) {
        this.article_url = article_url;
    }

    public String getArticle_img() {
        return article_img;
    }

    public void setArticle_img(String article_img) {
        this.article_img = article_img;
    }

    public String getArticle_title() {
        return article_title;
    }

    public void setArticle_title(String article_title) {
        this.article_title = article_title;
    }
}
