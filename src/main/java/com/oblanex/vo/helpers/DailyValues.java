package com.oblanex.vo.helpers;

/**
 * This class contains information for daily nutrition values
 */
public class DailyValues {


    /**
     * Gets the daily vitamin a level required by the user
     * @param gender the gender of the user
     * @param age the age of the user
     * @return the daily vitamin a level as an integer value
     */
    public static int getVitaminA(Keys.Gender gender, int age) {

        // Each bound is an inclusive upper age, and the checks run in rising order, so the first
        // match wins. Age 13 gives 600, and age 14 falls through to 900 for MALE or 700 otherwise.
        if (age <= 3) {
            return 300;
        }
        if (age <= 8) {
            return 400;
        }
        if (age <= 13) {
            return 600;
        }
        if (gender == Keys.Gender.MALE) {
            return 900;
        }
        // FEMALE and NONE both get this value.
        return 700;
    }


    /**
     * Gets the daily vitamin c level required by the user
     * @param gender the gender of the user
     * @param age the age of the user
     * @return the daily vitamin c level as an integer value
     */
    public static int getVitaminC(Keys.Gender gender, int age) {

        if (age <= 3) {
            return 15;
        }
        if (age <= 8) {
            return 25;
        }
        if (age <= 13) {
            return 45;
        }
        // From 14 up, age 18 is the split. MALE 16 gives 75 and MALE 19 gives 90, while everyone
        // else gets 65 and 75.
        return gender == Keys.Gender.MALE ? (age > 18 ? 90 : 75) : (age > 18 ? 75 : 65);
    }


    /**
     * Gets the daily iron level required by the user
     * @param gender the gender of the user
     * @param age the age of the user
     * @return the daily iron level as an integer value
     */
    public static int getIron(Keys.Gender gender, int age) {

        if (age <= 3) {
            return 7;
        }
        if (age <= 8) {
            return 10;
        }
        // Lower than the band below it: 8 here against 10 for ages 4 to 8.
        if (age <= 13) {
            return 8;
        }
        if (age <= 18) {
            return gender == Keys.Gender.MALE ? 11 : 15;
        }
        if (age <= 50) {
            return gender == Keys.Gender.MALE ? 8 : 18;
        }
        return 8;
    }


    /**
     * Gets the daily calcium level required by the user
     * @param gender the gender of the user
     * @param age the age of the user
     * @return the daily calcium level as an integer value
     */
    public static int getCalcium(Keys.Gender gender, int age) {

        if (age <= 3) {
            return 700;
        }
        if (age <= 8) {
            return 1000;
        }
        if (age <= 18) {
            return 1300;
        }
        if (age <= 50) {
            return 1000;
        }
        if (age <= 70) {
            return gender == Keys.Gender.MALE ? 1000 : 1200;
        }
        return 1200;
    }

    /**
     * Gets the daily vitamin d level required by the user
     * @param gender the gender of the user
     * @param age the age of the user
     * @return the daily vitamin d level as an integer value
     */
    public static int getVitaminD(Keys.Gender gender, int age) {
        // Gender is ignored here, and only ages 71 and over change the value.
        return age <= 70 ? 600 : 800;
    }


    /**
     * Gets the daily vitamin e level required by the user
     * @param gender the gender of the user
     * @param age the age of the user
     * @return the daily vitamin e level as an integer value
     */
    public static int getVitaminE(Keys.Gender gender, int age) {

        if (age <= 3) {
            return 6;
        }
        if (age <= 8) {
            return 7;
        }
        if (age <= 13) {
            return 11;
        }
        return 15;
    }



}
