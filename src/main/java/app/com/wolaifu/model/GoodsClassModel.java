/*
 * Holds one goods class: an id and a name, which GoodsClassAdapter uses, plus a list of
 * BusinessClassModel entries belonging to it. The list is stored and returned by reference, not
 * copied, so changes made through the getter change the model.
 */
package app.com.wolaifu.model;

import java.util.List;

public class GoodsClassModel {

    private String goods_class_id;
    private String goods_class_name;
    private List<BusinessClassModel> businessClassModel;

    public String getGoods_class_id() {
        return goods_class_id;
    }

    public void setGoods_class_id(String goods_class_id) {
        this.goods_class_id = goods_class_id;
    }

    public String getGoods_class_name() {
        return goods_class_name;
    }

    public void setGoods_class_name(String goods_class_name) {
        this.goods_class_name = goods_class_name;
    }

    public List<BusinessClassModel> getBusinessClassModel() {
        return businessClassModel;
    }

    public void setBusinessClassModel(List<BusinessClassModel> businessClassModel) {
        this.businessClassModel = businessClassModel;
    }
}
