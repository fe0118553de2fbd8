package com.oblanex.vo.helpers;

/**
 * One nutrient of a vegetable: a FRUITS_NUT_DATA value per 100 g joined with its NUTR_DEF units
 * and description. The id is the Nutr_No.
 */
public class VegetableNutritionInfo {

    public int id;
    public String units;
    public float value;
    public String description;

    public VegetableNutritionInfo(int id, String units, float value, String description) {
        this.id = id;
        this.units = units;
        this.value = value;
        this.description = description;
    }

    public int getId() {
        return id;
    }

    public String getUnits() {
        return units;
    }

    public float getValue() {
        return value;
    }
}
