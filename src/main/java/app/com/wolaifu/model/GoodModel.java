/*
 * Holds one goods item for GoodsAdapter: its id (stored in the row's tag), name, price and image
 * address. The price is kept as text and shown unchanged after the yen sign, so any formatting
 * must happen before it is set.
 */
package app.com.wolaifu.model;

public class GoodModel {

    private String goods_id;
    private String goods_name;
    private String goods_price;
    private String goods_img;

    public String getGoods_id() {
        return goods_id;
    }

    public void setGoods_id(String goods_id) {
        this.goods_id = goods_id;
    }

    public String getGoods_name() {
        return goods_name;
    }

    public void setGoods_name(String goods_name) {
        this.goods_name = goods_name;
    }

    public String getGoods_price() {
        return goods_price;
    }

    public void setGoods_price(String goods_price) {
        this.goods_price = goods_price;
    }

    public String getGoods_img() {
        return goods_img;
    }

    public void setGoods_img(String goods_img) {
        this.goods_img = goods_img;
    }
}
