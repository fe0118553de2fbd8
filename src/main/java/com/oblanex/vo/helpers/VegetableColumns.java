/*
 * Names the tables and columns of a vegetable database, with each nested interface covering one
 * table. The _IDX constants give zero-based cursor positions that follow the order the column
 * names are declared, so they hold only for queries that return columns in that order. Tables link
 * through shared column values: NDB_No appears in three tables, simple_id ties the main table to
 * the names table, and Nutr_No ties nutrition values to their definitions.
 */
package com.oblanex.vo.helpers;

public class VegetableColumns {

    public interface Vegetables {

        public static final String TABLE_NAME = "FRUITS";

        /**
         * Key column shared with the nutrition and weight tables.
         */
        public static final String _ID = "NDB_No";
        public static final String LONG_DESC = "Long_Desc";
        public static final String COM_NAME = "ComName";
        /**
         * Same column name as VegetableNames._ID, linking a record to its simple name.
         */
        public static final String NAME_ID = "simple_id";
        public static final String GRAMS_IN_CUP = "cup_in_grams";

        /**
         * Position 0 matches _ID being the first declared column; each later index follows the
         * declaration order.
         */
        public static final int _ID_IDX = 0;
        public static final int LONG_DESC_IDX = 1;
        public static final int COM_NAME_IDX = 2;
        public static final int NAME_ID_IDX = 3;
        public static final int GRAM_IN_CUP_IDX = 4;
    }

    public interface VegetableNutrition {

        public static final String TABLE_NAME = "FRUITS_NUT_DATA";

        public static final String _ID = "NDB_No";
        /**
         * Matches VegetableNutritionDefinition._ID, linking each value to its nutrient definition.
         */
        public static final String NUTR_NO = "Nutr_No";
        public static final String NUTR_VAL = "Nutr_Val";

        public static final int _ID_IDX = 0;
        public static final int NUTR_NO_IDX = 1;
        public static final int NUTR_VAL_IDX = 2;
    }

    public interface VegetableWeight {

        public static final String TABLE_NAME = "FRUITS_WEIGHT";

        public static final String _ID = "NDB_No";
        public static final String AMOUNT = "Amount";
        public static final String MSRE = "Msre_Desc";
        public static final String GM_WGT = "Gm_Wgt";

        public static final int _ID_IDX = 0;
        public static final int AMOUNT_IDX = 1;
        public static final int MSRE_IDX = 2;
        public static final int GM_WGT_IDX = 3;
    }

    public interface VegetableNutritionDefinition {
        public static final String TABLE_NAME = "NUTR_DEF";

        public static final String _ID = "Nutr_No";
        public static final String UNITS = "Units";
        public static final String TAGNAME = "Tagname";
        public static final String DESCRIPTION = "NutrDesc";
        public static final String NUM_DEC = "Num_Dec";
        public static final String SR_ORDER = "SR_Order";

        public static final int _ID_IDX = 0;
        public static final int UNITS_IDX = 1;
        public static final int TAGNAME_IDX = 2;
        public static final int DESCRIPTION_IDX = 3;
        /**
         * Position of the NUM_DEC column; this constant's name differs from the column constant's.
         */
        public static final int NUM_DESC_IDX = 4;
        public static final int SR_ORDER_IDX = 5;
    }

    public interface VegetableNames {

        public static final String TABLE_NAME = "FRUIT_SIMPLE";

        public static final String _ID = "simple_id";
        public static final String NAME = "name";
        public static final String LINKED = "linked";

        public static final int _ID_IDX = 0;
        public static final int NAME_IDX = 1;
        public static final int LINKED_IDX = 2;
    }

    /**
     * Numeric nutrient codes by name; unlike the other interfaces it holds no table or column
     * names.
     */
    public interface NutritionDefinitions {

        public static final int CALORIES = 208;
        public static final int PROTEIN = 203;
        public static final int FAT = 204;
        public static final int CARBS = 205;
        public static final int FIBER = 291;
        public static final int SUGAR = 269;
        public static final int SODIUM = 307;
        public static final int VITAMIN_A_IU = 318;
        public static final int VITAMIN_A_RAE = 320;
        public static final int VITAMIN_D = 324;
        public static final int VITAMIN_D_COMBINED = 328;
        public static final int VITAMIN_C = 401;
        public static final int VITAMIN_E_ALPHA = 323;
        public static final int VITAMIN_E_ADDED = 573;
        public static final int TRANS_FAT = 605;
        public static final int SAT_FAT = 606;
        public static final int CALCIUM = 301;
        public static final int IRON = 303;
        public static final int CHOLESTEROL = 601;
        public static final int POTASSIUM = 306;
    }
}
