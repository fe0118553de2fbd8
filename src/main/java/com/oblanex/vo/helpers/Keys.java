package com.oblanex.vo.helpers;

import android.annotation.SuppressLint;
import android.util.SparseArray;

import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * This class contains all other important constant field values that are used throughout this application as keys.
 * <p>
 * These keys are either used for extraData in intents or for reading and writing from SharedPreferences
 */
public class Keys {

    public static final String WEBSITE_LINK = "http://vendor.example";
    public static final String MARKET_LINK = "https://play.google.com/store/apps/developer?id=Example+Developer";

    // ---- constants
    public static final int MAX_AGE = 99;
    public static final int FAT_DV = 75;
    public static final int SAT_FAT_DV = 16;
    public static final int SODIUM_DV = 500;
    public static final int POTASSIUM_DV = 4700;
    public static final int CARBS_DV = 350;
    public static final int FIBER_DV = 25;
    public static final int PROTEIN_DV = 50;
    public static final int CHOL_DV = 250;

    //Name of the main DB SQLite file
    public static final String DB_NAME = "veggies.sqlite";

    // default preferences
    public static final float defaultGoalAmount = 3;
    public static final String challengeStartDate = "challenge_start_date";
    public static final int CHALLENGE_DURATION = 21;
    public static final String lastTrackEvent = "last_track_event";
    public static final String defaultNotificationMessage = "Log your cups of vegetables";

    // date formats according to pattern letters
    public static final String DATE_FORMAT_LOGS = "yyyy-MM-dd";
    public static final String DATE_FORMAT_DISPLAY = "MMMM dd, yyyy";
    public static final String DATE_FORMAT_DISPLAY_SHORT = "MMMM dd";

    // extras
    public static final String fragmentSelectExtra = "active_fragment";
    public static final String fragmentShowDetailsExtra = "show_details";
    public static final String fragmentSelectAchievementsExtra = "achievements";
    /**
     * Same string as fragmentSelectAchievementsExtra, so both names read and write the same entry.
     */
    public static final String fragmentSelectAchievements = "achievements";

    public static final String trackEventFromCalculator = "track_event_was_from_calculator";
    public static final String showToastExtra = "show_toast";
    public static final String toastMessageExtra = "toast_message";

    public static final String ACHIEVEMENT_EXTRA = "achievement";
    public static final String VEGETABLE_EXTRA = "vegetable";
    public static final String VEGETABLE_NAME_EXTRA = "vegetable_name";

    // Effects exercise and age have on daily goal
    public static final String AGE = "age";
    public static final String EXERCISE_AMOUNT = "exercise_amount";

    // 1: <30, 2: <60, 3: <60+
    public static final String EXERCISE_AMOUNT_LT_30 = "lt_30";
    public static final String EXERCISE_AMOUNT_LT_60 = "lt_60";
    public static final String EXERCISE_AMOUNT_GT_60 = "gt_60";

    public static final String GENDER = "gender";
    public static final String GENDER_MALE = "male";
    public static final String GENDER_FEMALE = "female";
    public static final String GENDER_NONE = "none";

    public static final String devStart = "dev_start_set";

    // developer constant for updating challenge
    public static final String DEV_CHALLENGE_UPDATE = "dev_challenge_update";
    public static final String DEV_RECEIVER = "com.oblanex.vegout.ACTION_DEV_UPDATE";
    public static final String NOTIFICATION_UPDATE = "from_notification";


    public static final String datePostKey = "date";
    public static final String timestampPostKey = "modified_timestamp";
    public static final String goal = "goal";
    public static final String veggiesPostKey = "vegetables";


    public static final String NOTIFICATION_CHANNEL = "chal_notifications";
    public static final String REMINDER_NOTIFICATION_CHANNEL = "reminder_notifications";
    public static final String updateVeggieConnectID = "update_vegetables_connect_id";


    public static final String webConnected = "web_connected";
    public static final String connectID = "connect_id";
    public static final String isFirstLaunch = "isFirstTimeLaunch";

    /**
     * These values match the android.text.Html constants of the same names, so they can be passed
     * where those flags are expected.
     */
    public static final int TO_HTML_PARAGRAPH_LINES_CONSECUTIVE = 0;
    public static final int TO_HTML_PARAGRAPH_LINES_INDIVIDUAL = 1;

    //The following set the mode when constructing representing data obtained from an HTML object.
    //These modes specify how to separate paragraphs and list items when they are converted to strings.

    //In the default mode FROM_HTML_MODE_LEGACY, paragraphs are not separated by single line breaks
    //and list items are separated by a single line break.
    public static final int FROM_HTML_MODE_LEGACY = 0x00000000;

    //FROM_HTML_MODE_COMPACT is similar to FROM_HTML_MODE_LEGACY,
    // but has more compact list item separators:
    //There is no blank line between a list and the following paragraph,
    //or between list items and nested sub-lists.
    public static final int FROM_HTML_MODE_COMPACT = Keys.FROM_HTML_SEPARATOR_LINE_BREAK_PARAGRAPH |
            Keys.FROM_HTML_SEPARATOR_LINE_BREAK_HEADING | Keys.FROM_HTML_SEPARATOR_LINE_BREAK_LIST_ITEM
            | Keys.FROM_HTML_SEPARATOR_LINE_BREAK_LIST | Keys.FROM_HTML_SEPARATOR_LINE_BREAK_DIV
            | Keys.FROM_HTML_SEPARATOR_LINE_BREAK_BLOCKQUOTE;

    //FROM_HTML_SEPARATOR_LINE_BREAK_* options separate paragraphs and list items by a single -line break.
    public static final int FROM_HTML_SEPARATOR_LINE_BREAK_PARAGRAPH = 0x00000001;

    /**
     * These flags OR together into FROM_HTML_MODE_COMPACT above, which must name them through
     * Keys. because they are declared after it. The result is 0x01|0x02|0x04|0x08|0x10|0x20 = 0x3F
     * = 63.
     */
    public static final int FROM_HTML_SEPARATOR_LINE_BREAK_HEADING = 0x00000002;
    public static final int FROM_HTML_SEPARATOR_LINE_BREAK_LIST_ITEM = 0x00000004;
    public static final int FROM_HTML_SEPARATOR_LINE_BREAK_LIST = 0x00000008;
    public static final int FROM_HTML_SEPARATOR_LINE_BREAK_DIV = 0x00000010;
    public static final int FROM_HTML_SEPARATOR_LINE_BREAK_BLOCKQUOTE = 0x00000020;

    /**
     * One shared instance per pattern. SimpleDateFormat keeps state while formatting and parsing,
     * so use each instance from one thread at a time. Locale.US keeps month names in English and
     * digits ASCII on any device. Log dates in yyyy-MM-dd sort as text in date order.
     */
    @SuppressLint("SimpleDateFormat")
    public static final SimpleDateFormat logDateFormat = new SimpleDateFormat(DATE_FORMAT_LOGS, Locale.US);
    @SuppressLint("SimpleDateFormat")
    public static final SimpleDateFormat pageDateFormat = new SimpleDateFormat(DATE_FORMAT_DISPLAY, Locale.US);
    @SuppressLint("SimpleDateFormat")
    public static final SimpleDateFormat pageDateShortFormat = new SimpleDateFormat(DATE_FORMAT_DISPLAY_SHORT, Locale.US);
    public static final String notificationsEnabled = "notifications_enabled";
    public static final String notificationTime = "notification_time";
    public static final String notificationRepeat = "notification_repeat";
    public static final String notificationMessage = "reminder_message";
    public static final String notificationSound = "notification_tone";

    /**
     * 0x100 = 256 lies outside those six bits, so FROM_HTML_MODE_COMPACT never includes it.
     */
    public static final int FROM_HTML_OPTION_USE_CSS_COLORS = 0x00000100;
    //************************ PREFERENCES **********************************

    public static final String DEFAULT_PREFERENCES_NAME = "defPrefs";
    /**
     * Each string names a separate SharedPreferences store. Renaming one leaves values saved under
     * the old name unread.
     */
    public static final String NOTIFICATION_PREFS = "notifPrefs";
    public static final String PAGE_PREFS = "prefs";
    public static final String CHALLENGE_PREFS = "chalPrefs";
    public static final String LOG_PREFS = "logs";
    public static final String TIME_PREFS = "timePrefs";

    /**
     * Dropdown spinner enums
     */
    public interface EnumSpinner {

        int getValue();

        String getName();
    }

    /**
     * Represents gender of different people
     */
    @SuppressWarnings({"unused"})
    public enum Gender implements EnumSpinner {

        // The values are the lookup keys for getGender and must stay unique, or the map keeps only
        // the last constant with that value.
        MALE("Male", 0), FEMALE("Female", 1), NONE("Prefer not to say", -1);

        // Filled once when the enum loads. The constructor cannot add to it, because enum
        // constants are created before this field is set.
        private static SparseArray<Gender> genderMap = new SparseArray<>();

        static {
            for (Gender info : values()) {

                genderMap.put(info.getValue(), info);
            }
        }

        private String name;
        private int value;

        Gender(String name, int value) {
            this.name = name;
            this.value = value;
        }

        public static Gender getGender(int value) {

            // Returns null for any value not listed, such as 2.
            return genderMap.get(value);
        }

        // Returns the display name, so toString and name() differ: NONE prints as "Prefer not to
        // say".
        @Override
        public String toString() {
            return name;
        }

        @Override
        public String getName() {
            return name;
        }

        @Override
        public int getValue() {
            return value;
        }
    }

    /**
     * Represents amount of time a user exercises
     */
    @SuppressWarnings({"unused"})
    public enum ExerciseAmount implements EnumSpinner {

        // Values run from 1 to 3, and getAmount returns null for 0 or anything outside that range.
        LT30("Less than 30 minutes a day", 1), LT60("Between 30 and 60 minutes a day",
                2), GT60("More than 60 minutes a day", 3);

        private static SparseArray<ExerciseAmount> exerciseMap = new SparseArray<>();

        static {
            for (ExerciseAmount amount : values()) {
                exerciseMap.put(amount.getValue(), amount);
            }
        }

        private String name;
        private int value;

        ExerciseAmount(String name, int value) {
            this.name = name;
            this.value = value;
        }

        public static ExerciseAmount getAmount(int value) {

            return exerciseMap.get(value);
        }

        @Override
        public String toString() {
            return name;
        }

        @Override
        public String getName() {

            return name;
        }

        @Override
        public int getValue() {
            return value;
        }
    }
}
