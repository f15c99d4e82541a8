/*
 * Serializable settings for the image picker, filled through setters and read back through
 * matching getters with no checks; being Serializable, it can travel in an Intent extra or a
 * Bundle.
 */
package app.com.wolaifu.utils;

import java.io.Serializable;

/**
 * 选择图片界面的设置：数量上限、标题文字和各处背景
 */
public class SelectImageInfo implements Serializable {

    /**
     * Picking limit; stays 0 until setNum is called.
     */
    private int num;
    /**
     * Title texts; each is null until set.
     */
    private String title_name;
    private String title_left_name;
    private String title_right_name;
    /**
     * Int styling values for the title bar, its image and side items, the send button and its
     * text; each is 0 when unset.
     */
    private int title_bg;
    private int title_img_bg;
    private int title_left_bg;
    private int title_right_bg;
    private int send_but_bg;
    private int send_text_color;

    public int getNum() {
        return num;
    }

    /**
     * Any int is stored as given, including zero or negatives; nothing here enforces the limit.
     */
    public void setNum(int num) {
        this.num = num;
    }

    public String getTitle_name() {
        return title_name;
    }

    public void setTitle_name(String title_name) {
        this.title_name = title_name;
    }

    public String getTitle_left_name() {
        return title_left_name;
    }

    public void setTitle_left_name(String title_left_name) {
        this.title_left_name = title_left_name;
    }

    public String getTitle_right_name() {
        return title_right_name;
    }

    public void setTitle_right_name(String title_right_name) {
        this.title_right_name = title_right_name;
    }

    public int getTitle_bg() {
        return title_bg;
    }

    public void setTitle_bg(int title_bg) {
        this.title_bg = title_bg;
    }

    public int getTitle_img_bg() {
        return title_img_bg;
    }

    public void setTitle_img_bg(int title_img_bg) {
        this.title_img_bg = title_img_bg;
    }

    public int getTitle_left_bg() {
        return title_left_bg;
    }

    public void setTitle_left_bg(int title_left_bg) {
        this.title_left_bg = title_left_bg;
    }

    public int getTitle_right_bg() {
        return title_right_bg;
    }

    public void setTitle_right_bg(int title_right_bg) {
        this.title_right_bg = title_right_bg;
    }

    public int getSend_but_bg() {
        return send_but_bg;
    }

    public void setSend_but_bg(int send_but_bg) {
        this.send_but_bg = send_but_bg;
    }

    public int getSend_text_color() {
        return send_text_color;
    }

    public void setSend_text_color(int send_text_color) {
        this.send_text_color = send_text_color;
    }
}
