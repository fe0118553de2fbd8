/*
 * Plain holder for one weight row: an amount of a measure, its description and its weight in
 * grams, keyed by id. Unlike Vegetable it is not Parcelable.
 */
package com.oblanex.vo.helpers;

public class VegetableWeight {

    public int id;
    public float amount;
    public float gm_weight;
    public String msre_description;

    public VegetableWeight() {}

    /**
     * Takes the description before the grams, which is not the field declaration order.
     */
    public VegetableWeight(int id, float amount, String description, float grams) {
        this.id = id;
        this.amount = amount;
        this.msre_description = description;
        this.gm_weight = grams;
    }


    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public float getAmount() {
        return amount;
    }

    public void setAmount(float amount) {
        this.amount = amount;
    }

    public String getMsre_description() {
        return msre_description;
    }

    public void setMsre_description(String msre_description) {
        this.msre_description = msre_description;
    }

    public float getGm_weight() {
        return gm_weight;
    }

    public void setGm_weight(float gm_weight) {
        this.gm_weight = gm_weight;
    }

}
