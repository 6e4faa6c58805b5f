/*
 * Lets the user pick a country from a single-choice list and hands the choice back to the caller
 * as an activity result. onCreate loads the sorted list with readCountries, keeps it in countries
 * and shows one text row per entry. A row's position is therefore also the index of its Country,
 * and onCountryClick relies on that to return the tapped entry. readCountries is static, so the
 * phone number presenter reads the very same list and order.
 */
package com.zenlatra.texter.ui.setup.countryselection;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnItemClick;

import com.zenlatra.texter.R;
import com.zenlatra.texter.model.datatypes.Country;
import com.zenlatra.texter.ui.base.BaseContract;
import com.zenlatra.texter.ui.setup.base.SetupActivity;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Lists the countries by name with the one in "CountrySelectionActivity_Extra_Country" checked. A
 * tap returns the tapped country as "CountrySelectionActivity_Result_Country" with RESULT_OK.
 */
public class CountrySelectionActivity extends SetupActivity<BaseContract.Presenter> {

    @BindView(R.id.list_view_countries)
    ListView listViewCountries;

    /**
     * Holds the countries in the same order as the adapter rows; it is set in onCreate before any
     * tap can arrive.
     */
    private ArrayList<Country> countries;

    /**
     * Reads the app's country list (string-array "countries", items "ISO code;calling code;name",
     * e.g. "NL;31;Netherlands"), sorted by name.
     */
    public static ArrayList<Country> readCountries(Context context) {
        ArrayList<Country> countries = new ArrayList<>();
        // Each item needs at least three fields and a numeric calling code, or split and parseInt
        // throw. For example, "NL;31;Netherlands" gives calling code 31, name "Netherlands" and
        // ISO code "NL".
        for (String item : context.getResources().getStringArray(R.array.countries)) {
            String[] fields = item.split(";");
            countries.add(new Country(Integer.parseInt(fields[1]), fields[2], fields[0]));
        }
        // Sorting here fixes the order that both the rows and the position lookups depend on.
        Collections.sort(countries, new Country.NameComparator());
        return countries;
    }

    @OnItemClick(R.id.list_view_countries)
    void onCountryClick(int position) {
        Intent result = new Intent();
        // The position indexes countries directly, which holds because the adapter items were
        // built from this list in the same order.
        result.putExtra("CountrySelectionActivity_Result_Country", countries.get(position));
        setResult(RESULT_OK, result);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setup_country_selection);

        ButterKnife.bind(this);

        countries = readCountries(this);
        ArrayList<String> items = new ArrayList<>();
        for (Country country : countries) {
            // Row text is built from the country_selection_item format with the name and calling
            // code. The rows are plain strings, so the Country objects stay only in countries.
            items.add(getString(R.string.country_selection_item, country.getCountryName(), country.getCountryCallingCode()));
        }
        // simple_list_item_single_choice draws a check mark, which setItemChecked below fills in.
        listViewCountries.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_single_choice, items));

        // Countries are equal by ISO code; a country not in the list checks nothing.
        int index = countries.indexOf((Country) getIntent().getSerializableExtra("CountrySelectionActivity_Extra_Country"));
        // A missing extra gives null, and indexOf then returns -1, so no row is checked.
        if (index >= 0) {
            listViewCountries.setItemChecked(index, true);
            // setSelection scrolls the list so the checked row is in view when the screen opens.
            listViewCountries.setSelection(index);
        }
    }
}
