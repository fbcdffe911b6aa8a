/*
 * Builds a sensor setup screen in code: a list for the sensor count, then one list per sensor slot
 * whose choices come from the application's sensor list. onCreate copies the sensors from Global,
 * builds the shared choice arrays once and adds as many slot lists as the stored count.
 * onSharedPreferenceChanged refreshes summaries, resets slot choices above index 1 while
 * global.dummyDriver is false, and rebuilds the slots when the count changes. Slot values are
 * positions in AvaiableSensorsList written as strings, with "-1" meaning none.
 */
package com.dravinex;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceScreen;

import java.util.ArrayList;

//Okno ustawień czujników
public class View_SensorsSetup extends PreferenceActivity implements
		SharedPreferences.OnSharedPreferenceChangeListener {

	private Global global = null;

	// Sensors list copy
	private ArrayList<sensor> AvaiableSensorsList = new ArrayList<sensor>();

	private ArrayList<ListPreference> SensorsItems = new ArrayList<ListPreference>();

	private PreferenceCategory menuSensors = null;

	private CharSequence[] entries = null;
	private CharSequence[] entryValues = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		PreferenceScreen root = this.getPreferenceManager()
				.createPreferenceScreen(this);
		this.setPreferenceScreen(root);

		SharedPreferences sp = getPreferenceScreen().getSharedPreferences();
		sp.registerOnSharedPreferenceChangeListener(this);

		// Get reference to global data
		global = (Global) this.getApplicationContext();
		global.sensorslist.GetSensorsList(AvaiableSensorsList);

		// Add MenuCategory
		PreferenceCategory menuGlobal = new PreferenceCategory(this);
		menuGlobal.setTitle(R.string.SensorSetupCountGroupTitle);
		root.addPreference(menuGlobal);

		// Sensors count
		ListPreference sensCount = new ListPreference(this);
		sensCount.setKey("pref_sensorscount");
		sensCount.setEntries(R.array.SensorsCounts);
		sensCount.setEntryValues(R.array.SensorsCounts);
		sensCount.setTitle(R.string.SensorSetupCountTitle);
		menuGlobal.addPreference(sensCount);

		// Get sensors count from preference
		int aSensorsCount = 0;
		Preference pref = findPreference("pref_sensorscount");
		if (pref instanceof ListPreference) {
			// The count stays 0 when no value is stored or it does not parse, and then no slot
			// lists are added.
			try {
				if (((ListPreference) pref).getValue() != null)
					aSensorsCount = Integer.parseInt(((ListPreference) pref)
							.getValue().toString());
			} catch (NumberFormatException nfe) {
			}
			ListPreference etp = (ListPreference) pref;
			CharSequence asummary = etp.getEntry();
			if (asummary != null)
				pref.setSummary(etp.getEntry());
		}

		// One extra place at index 0 holds "None"/"-1", so a sensor at list position i is stored
		// as the string i; three sensors give the values {"-1", "0", "1", "2"}.
		entries = new CharSequence[AvaiableSensorsList.size() + 1];
		entryValues = new CharSequence[AvaiableSensorsList.size() + 1];

		entries[0] = "None";
		entryValues[0] = "-1";

		for (int i = 0; i < AvaiableSensorsList.size(); i++) {
			entries[i + 1] = AvaiableSensorsList.get(i).GetName();
			entryValues[i + 1] = Integer.toString(i);
		}

		// Set and add Menu
		menuSensors = new PreferenceCategory(this);
		menuSensors.setTitle(R.string.SensorSetupListTitle);
		root.addPreference(menuSensors);

		if (entries != null) {
			// Slot i uses key pref_sensortype i, the same keys the restore dialog resets. Once
			// addPreference attaches the list, it has loaded its stored value, so getEntry returns
			// that value's label, e.g. "None" for "-1".
			for (int i = 0; i < aSensorsCount; i++) {
				ListPreference sensorX = new ListPreference(this);
				sensorX.setKey("pref_sensortype" + i);

				sensorX.setEntries(entries);
				sensorX.setEntryValues(entryValues);
				sensorX.setTitle(getString(R.string.SensorSetupTitle) + " "
						+ Integer.toString(i + 1));
				menuSensors.addPreference(sensorX);

				CharSequence asummary = sensorX.getEntry();
				if (asummary != null)
					sensorX.setSummary(asummary);
				else
					sensorX.setSummary(getString(R.string.SensorSetupChoose));
			}
		}
	}

	@Override
	protected void onDestroy() {
		getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
		super.onDestroy();
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
			String key) {
		Preference pref = findPreference(key);
		if (pref instanceof ListPreference) {
			ListPreference etp = (ListPreference) pref;

			if (!global.dummyDriver) {
				// Focus on sensor items to set up the index
				if (pref.getKey().contains("pref_sensortype")) {
					int aIndex = -1;
					try {
						aIndex = Integer.parseInt(etp.getValue().toString());
					} catch (NumberFormatException nfe) {
					}
					;
					// A choice above index 1 (the third sensor in the list or later) is put back
					// to "-1" and a dialog is shown. setValue stores the value and calls this
					// listener again with -1, which passes; -1, 0 and 1 are always accepted.
					if (aIndex > 1) {
						etp.setValue("-1");
						AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(
								this);
						dialogBuilder
								.setTitle(getString(R.string.HelpAvaiableInfoTitle));
						dialogBuilder
								.setMessage(getString(R.string.LiteVersionMaxSensorIndexText));
						dialogBuilder.setPositiveButton("OK", null);
						dialogBuilder.create();
						dialogBuilder.show();
					}
				}
			}

			// Runs after any reset above, so the summary shows the value that was actually kept.
			pref.setSummary(etp.getEntry());
			// Is this the sensors count preference?
			if ((pref.getKey() == "pref_sensorscount")
					&& (menuSensors != null)) {
				// Remove old sensors list
				menuSensors.removeAll();

				// Stays -1 when the value does not parse, so the loop adds nothing and the slot
				// category is left empty. Removing slots does not delete their stored values.
				int aSensorsCount = -1;
				try {
					aSensorsCount = Integer.parseInt(((ListPreference) pref)
							.getValue().toString());
				} catch (NumberFormatException nfe) {
				}

				// Build new list
				if (entries != null) {
					for (int i = 0; i < aSensorsCount; i++) {
						ListPreference sensorX = new ListPreference(this);
						sensorX.setKey("pref_sensortype" + i);
						sensorX.setEntries(entries);
						sensorX.setEntryValues(entryValues);
						sensorX.setTitle(getString(R.string.SensorSetupTitle)
								+ " " + Integer.toString(i + 1));
						menuSensors.addPreference(sensorX);

						CharSequence asummary = sensorX.getEntry();
						if (asummary != null)
							sensorX.setSummary(asummary);
						else
							sensorX.setSummary(getString(R.string.SensorSetupChoose));
					}
				}
			}
		}

	}
}
