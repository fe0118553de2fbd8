/*
 * These tests run DBHelper's queries on the bundled vegetable database. Most of them use the
 * shared instance from getDB to list names with their linked counts, load vegetables by name or
 * id, and read weights and nutrient rows. One test deletes the database file and builds a new
 * helper, to check that the copy made on first launch works and that the helper's own connection
 * is left closed.
 */
package com.oblanex.vo.helpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

/**
 * DBHelper's queries on the bundled veggies.sqlite.
 */
@RunWith(RobolectricTestRunner.class)
public class DBHelperTest {

    /**
     * JUnit makes a new test instance per test, so getDB is called again for each one.
     */
    private final DBHelper db = DBHelper.getDB(RuntimeEnvironment.getApplication());

    @Test
    public void namesAreSortedWithTheirLinkedCount() {
        // Each entry joins the name and its linked count, so order and counts are checked in one
        // list comparison.
        List<String> names = new ArrayList<>();
        for (VegetableName name : db.vegetableNames()) {
            names.add(name.getName() + " " + name.getLinked());
        }
        assertEquals(List.of("Broccoli 2", "Carrots 1", "Cucumber 1", "Spinach 1", "Sweet potato 1",
                "Tomatoes 1"), names);

        // The first name in the sorted list is Broccoli, which has two linked vegetables.
        ArrayList<Vegetable> broccoli = db.getVegetablesFromName(db.vegetableNames().get(0));
        assertEquals(2, broccoli.size());
        assertEquals(11090, broccoli.get(0).getId());
        assertEquals(156, broccoli.get(1).getGrams_in_cup());
        // A vegetable's name id resolves back to the same name.
        assertEquals("Broccoli", db.getVegetableName(broccoli.get(1).getName_id()).getName());
    }

    @Test
    public void firstLaunchCopiesTheFileWithTheHelpersConnectionClosed() {
        // No file yet, as on a first launch (the shared helper above may have made one).
        Application app = RuntimeEnvironment.getApplication();
        // The file is removed by its name from Keys, so the constructor below has to provide it
        // again.
        app.deleteDatabase(Keys.DB_NAME);
        DBHelper first = new DBHelper(app);
        // Six names can be read from the copied file.
        assertEquals(6, first.vegetableNames().size());
        // The connection the helper opened to create the file is closed, not left open on the copy.
        assertNull(ReflectionHelpers.getField(first, "mDatabase"));
        // Closed here, since this helper is separate from the shared instance.
        first.close();
    }

    @Test
    public void weightsAndNutrientsBelongToTheVegetable() {
        Vegetable tomatoes = db.getVegetable(11529);
        ArrayList<VegetableWeight> weights = db.getVegetableWeights(tomatoes);
        // Tomatoes has three weight rows, and the first is a chopped or sliced cup of 180 g.
        assertEquals(3, weights.size());
        assertEquals("cup chopped or sliced", weights.get(0).getMsre_description());
        assertEquals(180f, weights.get(0).getGm_weight(), 0);

        ArrayList<VegetableNutritionInfo> nutrients = db.getVegetableNutrition(tomatoes.getId());
        assertEquals(17, nutrients.size());
        // Only the row whose id is 208 is checked, for its value and its units.
        for (VegetableNutritionInfo info : nutrients) {
            if (info.getId() == 208) {
                assertEquals(18f, info.getValue(), 0);
                assertEquals("kcal", info.getUnits());
            }
        }
    }
}
