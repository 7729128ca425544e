/*
 * Fills three linked spinners (country, state, city) from a list of delivery locations and reports
 * the chosen StoreDeliveryLocation through a callback. The country list is built once. Picking a
 * country rebuilds the states, and picking a state rebuilds the cities. The callback fires at the
 * level that has no further choices, or when a city is picked. The optional country, state and
 * city strings preselect matching entries, ignoring case.
 */
package com.leaf.app.store;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.leaf.app.obj.StoreDeliveryLocation;
import com.leaf.appsdk.R;

import java.util.ArrayList;
import java.util.LinkedHashMap;

public class StoreUtils {

    /**
     * Receives the matched location, or null when no location fits the current selection.
     */
    public interface DeliveryLocationSelected {
        void onSelected(StoreDeliveryLocation location);
    }

    public static void buildDeliveryLocationSpinners(final Context ctx, final ArrayList<StoreDeliveryLocation> deliveryLocations, final String country, final String state, final String city, final Spinner countrySpinner, final Spinner stateSpinner, final Spinner citySpinner, final DeliveryLocationSelected select, final boolean setDeliveryAddressMode) {
        // LinkedHashMaps keyed by id remove duplicate ids and keep first-seen order, so positions
        // in values() line up with the adapter positions used by the listeners.
        final LinkedHashMap<Integer, String> countryArray = new LinkedHashMap<>();
        final LinkedHashMap<Integer, String> stateArray = new LinkedHashMap<>();
        final ArrayList<String> cityArray = new ArrayList<>();

        //countrySpinner
        for (StoreDeliveryLocation loc : deliveryLocations) {
            if (!countryArray.containsKey(loc.countryId)) countryArray.put(loc.countryId, loc.countryName);
        }

        String[] poolarray = countryArray.values().toArray(new String[]{});
        final ArrayAdapter<String> adapter = new ArrayAdapter<String>(ctx, android.R.layout.simple_spinner_dropdown_item, poolarray);
        countrySpinner.setVisibility(View.VISIBLE);
        countrySpinner.setAdapter(adapter);
        countrySpinner.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                // The country name is found by the spinner position in the map's value order, the
                // same order the adapter was built from.
                String country = (String) countryArray.values().toArray()[pos];
                StoreDeliveryLocation callbackobj = null;

                //setup stateSpinner
                stateArray.clear();
                for (StoreDeliveryLocation loc : deliveryLocations) {
                    if (loc.countryName.equals(country)) {
                        if (!stateArray.containsKey(loc.stateId)) stateArray.put(loc.stateId, loc.stateName);
                        // Ends up holding the last location in the chosen country; it is reported
                        // only when no state list is shown.
                        callbackobj = loc;
                    }
                }
                if (stateArray.size() > 0) {
                    ArrayAdapter<String> adapter = new ArrayAdapter<String>(ctx, android.R.layout.simple_spinner_dropdown_item, stateArray.values().toArray(new String[]{}));
                    stateSpinner.setAdapter(adapter);
                    stateSpinner.setVisibility(View.VISIBLE);

                    // Preselects the given state by comparing lower-cased names; if nothing
                    // matches, the spinner keeps its default selection.
                    if (state != null && state.length() > 0) {
                        for (int i = 0; i < adapter.getCount(); i++) {
                            if (adapter.getItem(i).toString().toLowerCase().equals(state.toLowerCase())) {
                                stateSpinner.setSelection(i);
                                break;
                            }
                        }
                    }
                } else {
                    // Reached only when no location has the chosen country name, so the callback
                    // gets null.
                    stateSpinner.setVisibility(View.GONE);
                    citySpinner.setVisibility(View.GONE);
                    if (select != null) select.onSelected(callbackobj);
                }
            }

            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        // The country is preselected after the listener is set, so that listener builds the state
        // list for the preselected country.
        if (country != null && country.length() > 0) {
            for (int i = 0; i < adapter.getCount(); i++) {
                if (adapter.getItem(i).toString().toLowerCase().equals(country.toLowerCase())) {
                    countrySpinner.setSelection(i);
                    break;
                }
            }
        }

        //stateSpinner
        stateSpinner.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                // The country comes from the country spinner's current position, not from the
                // method argument.
                String country = (String) countryArray.values().toArray()[countrySpinner.getSelectedItemPosition()];
                String state = (String) stateArray.values().toArray()[pos];
                cityArray.clear();
                boolean hasempty = false;
                StoreDeliveryLocation callbackobj = null;
                for (StoreDeliveryLocation loc : deliveryLocations) {
                    if (loc.countryName.equals(country) && loc.stateName.equals(state)) {
                        // A location with an empty city name covers the whole state. It becomes
                        // "All cities" if the state has no named cities, otherwise "Other cities"
                        // appended last. The "hasempty" tag marks that last entry as this
                        // catch-all.
                        if (loc.cityName.length() == 0) {
                            hasempty = true;
                            callbackobj = loc;
                        } else {
                            if (!cityArray.contains(loc.cityName)) cityArray.add(loc.cityName);
                            callbackobj = loc;
                        }
                    }
                }
                if (hasempty) {
                    citySpinner.setTag("hasempty");
                    if (cityArray.size() == 0) {
                        cityArray.add(ctx.getString(R.string.all_cities));
                    } else {
                        cityArray.add(ctx.getString(R.string.other_cities));
                    }
                } else citySpinner.setTag(null);

                if (cityArray.size() > 0) {
                    ArrayAdapter<String> adapter = new ArrayAdapter<String>(ctx, android.R.layout.simple_spinner_dropdown_item, cityArray);
                    citySpinner.setVisibility(View.VISIBLE);
                    citySpinner.setAdapter(adapter);

                    boolean citySelected = false;
                    if (city != null && city.length() > 0) {
                        for (int i = 0; i < adapter.getCount(); i++) {
                            if (adapter.getItem(i).toString().toLowerCase().equals(city.toLowerCase())) {
                                citySpinner.setSelection(i);
                                citySelected = true;
                                break;
                            }
                        }
                    }
                    // When the given city is absent or unmatched and a catch-all exists, the last
                    // entry (the catch-all) is selected.
                    if (!citySelected & hasempty) {
                        citySpinner.setSelection(citySpinner.getAdapter().getCount() - 1);
                    }
                } else {
                    // Reached only when no location matches the country and state, so the callback
                    // gets null.
                    citySpinner.setVisibility(View.GONE);
                    if (select != null) select.onSelected(callbackobj);
                }
            }

            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        //citySpinner
        citySpinner.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                String country = (String) countryArray.values().toArray()[countrySpinner.getSelectedItemPosition()];
                String state = (String) stateArray.values().toArray()[stateSpinner.getSelectedItemPosition()];
                String city = cityArray.get(pos);
                // True only for the catch-all entry. It then matches locations with an empty city;
                // otherwise locations match by exact city name, and the last match in the list
                // wins.
                boolean isspial = citySpinner.getTag() != null && pos == citySpinner.getAdapter().getCount() - 1;
                StoreDeliveryLocation callbackobj = null;
                for (StoreDeliveryLocation loc : deliveryLocations) {
                    if (loc.countryName.equals(country) && loc.stateName.equals(state)) {
                        if ((isspial && loc.cityName.length() == 0) || loc.cityName.equals(city)) {
                            callbackobj = loc;
                        }
                    }
                }
                if (select != null) select.onSelected(callbackobj);
            }

            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }
}
