/*
 * Shows every vegetable name from DBHelper in a RecyclerView and refilters it as the search text
 * changes. Tapping a name linked to more than one vegetable swaps the list's adapter to those
 * vegetables, hides the search field and titles the bar with the name. Tapping any other name
 * opens VegetableDetailsActivity. showingVegetables records which adapter is attached. Back, or
 * the up arrow, first restores the names adapter and only finishes the screen, with a slide
 * animation, when the names list is showing.
 */
package com.oblanex.vo;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import com.oblanex.vo.adapters.MultipleVegetableAdapter;
import com.oblanex.vo.adapters.VegetableListAdapter;
import com.oblanex.vo.helpers.DBHelper;
import com.oblanex.vo.helpers.Vegetable;
import com.oblanex.vo.helpers.VegetableName;
import com.oblanex.vo.ui.DividerItemDecorator;

/**
 * Lists the vegetable names of the bundled database with a search field. A name linked to one
 * vegetable opens its details; a name linked to several lists those vegetables first.
 */
public class VegetableListActivity extends AppCompatActivity {

    private RecyclerView list;
    private EditText search;
    private VegetableListAdapter namesAdapter;
    private ActionBar actionBar;
    /**
     * True while the list shows the vegetables of one name instead of all names.
     */
    private boolean showingVegetables = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vegetable_list);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(R.string.vegetable_list_title);
        }

        // Final so the click callback can hand the same helper to showVegetables.
        final DBHelper helper = DBHelper.getDB(this);

        namesAdapter = new VegetableListAdapter(this, helper.vegetableNames(),
                new VegetableListAdapter.OnVegetableClicked() {
            @Override
            public void onClick(VegetableName name) {
                // linked counts the vegetables for this name. For example, 3 lists those three
                // first, while 0 or 1 goes straight to details.
                if (name.getLinked() > 1) {
                    showVegetables(helper, name);
                } else {
                    Intent intent = new Intent(VegetableListActivity.this, VegetableDetailsActivity.class);
                    // This path sends the VegetableName under "vegetable_name", while the per-name
                    // list sends a Vegetable under "vegetable". The details screen receives one
                    // key or the other.
                    intent.putExtra("vegetable_name", name);
                    startActivity(intent);
                }
            }
        });

        list = (RecyclerView) findViewById(R.id.vegetable_list);
        list.setLayoutManager(new LinearLayoutManager(this));
        list.addItemDecoration(new DividerItemDecorator(this, DividerItemDecorator.VERTICAL_LIST, 16));
        list.setAdapter(namesAdapter);

        search = (EditText) findViewById(R.id.search_field);
        search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each text change refilters the names adapter through its Filter, which computes
                // off the main thread and publishes the results later.
                namesAdapter.getFilter().filter(s);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    /**
     * Builds a fresh MultipleVegetableAdapter on each call without keeping it, so going back
     * simply drops it.
     */
    private void showVegetables(DBHelper helper, VegetableName name) {
        showingVegetables = true;
        search.setVisibility(View.GONE);
        if (actionBar != null) {
            actionBar.setTitle(name.getName());
        }
        list.setAdapter(new MultipleVegetableAdapter(this, helper.getVegetablesFromName(name),
                new MultipleVegetableAdapter.OnVegetableClick() {
            @Override
            public void onClick(Vegetable v) {
                Intent intent = new Intent(VegetableListActivity.this, VegetableDetailsActivity.class);
                intent.putExtra("vegetable", v);
                startActivity(intent);
            }
        }));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Up goes through the same path as the back key, so it also leaves the per-name list
            // before leaving the screen.
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Back from the vegetables of one name returns to the names list.
        if (showingVegetables) {
            showingVegetables = false;
            search.setVisibility(View.VISIBLE);
            if (actionBar != null) {
                actionBar.setTitle(R.string.vegetable_list_title);
            }
            // Reattaching the kept names adapter restores the names view, with its current filter,
            // without querying the database again.
            list.setAdapter(namesAdapter);
            return;
        }
        finish();
        // Runs after finish so the closing screen slides out to the right.
        overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
    }
}
