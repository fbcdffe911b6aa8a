/*
 * Builds a chart settings screen in code. One list picks how many sensor slots to show and another
 * picks the sample count. Then one list per slot lets the user choose a sensor from the
 * application's sensor list, or "None". The choices persist under their keys through the screen's
 * SharedPreferences. The activity listens to those preferences while alive: each change refreshes
 * the changed list's summary, and a new slot count clears and rebuilds the slot lists from the
 * shared entries arrays.
 */
package com.dravinex;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceScreen;

import java.util.ArrayList;

public class View_ChartSetup extends PreferenceActivity implements
		SharedPreferences.OnSharedPreferenceChangeListener
{
	/**
	 * Application object cast to Global; its sensorslist fills the available sensors.
	 */
	private Global global = null;

	/**
	 * Filled once in onCreate; a sensor's position here becomes its stored value in every slot
	 * list.
	 */
	private ArrayList<sensor> AvaiableSensorsList = new ArrayList<sensor>();
	private ArrayList<ListPreference> SensorsItems = new ArrayList<ListPreference>();
	/**
	 * Kept so the change listener can clear and refill the slot lists.
	 */
	private PreferenceCategory menuSensors = null;
	/**
	 * Built once in onCreate and shared by every slot list, both at creation and when the listener
	 * rebuilds them.
	 */
	private CharSequence[] entries = null;
	private CharSequence[] entryValues = null;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		PreferenceScreen root = getPreferenceManager().createPreferenceScreen(
				this);
		setPreferenceScreen(root);
		SharedPreferences sp = getPreferenceScreen().getSharedPreferences();
		// Registered here and removed in onDestroy, so summaries update only while this screen
		// exists.
		sp.registerOnSharedPreferenceChangeListener(this);

		global = (Global) getApplicationContext();

		global.sensorslist.GetSensorsList(AvaiableSensorsList);

		PreferenceCategory menuGlobal = new PreferenceCategory(this);
		menuGlobal.setTitle(R.string.SensorSetupCountGroupTitle);
		root.addPreference(menuGlobal);

		ListPreference sensCount = new ListPreference(this);
		sensCount.setKey("pref_sensorsChartcount");
		sensCount.setEntries(R.array.SensorsChartCounts);
		sensCount.setEntryValues(R.array.SensorsChartCounts);
		sensCount.setTitle(R.string.SensorSetupCountTitle);
		menuGlobal.addPreference(sensCount);

		ListPreference samplesCount = new ListPreference(this);
		samplesCount.setKey("pref_samplesChartCount");
		samplesCount.setEntries(R.array.ChartSamplesCounts);
		samplesCount.setEntryValues(R.array.ChartSamplesCountsValues);
		samplesCount.setTitle(R.string.ChartSetupSamplesCount);
		menuGlobal.addPreference(samplesCount);

		// Stays 0 when no count is stored or it is not a number, so no slot lists are built.
		int aSensorsCount = 0;

		Preference pref = findPreference("pref_sensorsChartcount");
		if (pref instanceof ListPreference)
		{
			try
			{
				if (((ListPreference) pref).getValue() != null)
					aSensorsCount = Integer.parseInt(((ListPreference) pref)
							.getValue().toString());
			} catch (NumberFormatException e)
			{
			}
			ListPreference etp = (ListPreference) pref;
			// getEntry is null until a stored value matches an entry, which leaves the summary
			// unset.
			CharSequence asummary = etp.getEntry();
			if (asummary != null)
				pref.setSummary(etp.getEntry());
		}

		pref = findPreference("pref_samplesChartCount");
		if (pref instanceof ListPreference)
		{
			ListPreference etp = (ListPreference) pref;
			CharSequence asummary = etp.getEntry();
			if (asummary != null)
				pref.setSummary(etp.getEntry());
		}

		// First entry is "None" (-1), followed by one entry per available sensor
		entries = new CharSequence[AvaiableSensorsList.size() + 1];
		entryValues = new CharSequence[AvaiableSensorsList.size() + 1];
		entries[0] = "None";
		// "-1" stands for no sensor; real sensors take values from 0 upward.
		entryValues[0] = "-1";
		for (int i = 0; i < AvaiableSensorsList.size(); i++)
		{
			entries[i + 1] = AvaiableSensorsList.get(i).GetName();
			// The stored value is the sensor's index in AvaiableSensorsList at build time, not its
			// name.
			entryValues[i + 1] = Integer.toString(i);
		}

		menuSensors = new PreferenceCategory(this);
		menuSensors.setTitle(R.string.SensorSetupListTitle);
		root.addPreference(menuSensors);

		if (entries != null)
		{
			for (int i = 0; i < aSensorsCount; i++)
			{
				ListPreference sensorX = new ListPreference(this);
				// Keys count from 0 while titles count from 1, so slot key 0 is titled "... 1".
				sensorX.setKey("pref_sensorChartType" + i);
				sensorX.setEntries(entries);
				sensorX.setEntryValues(entryValues);
				sensorX.setTitle(getString(R.string.SensorSetupTitle) + " "
						+ Integer.toString(i + 1));
				menuSensors.addPreference(sensorX);
				CharSequence asummary = sensorX.getEntry();

				// A slot with no saved choice shows the "choose" prompt instead of an empty
				// summary.
				if (asummary != null)
					sensorX.setSummary(asummary);
				else
					sensorX.setSummary(getString(R.string.SensorSetupChoose));
			}
		}
	}

	@Override
	protected void onDestroy()
	{
		getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
		super.onDestroy();
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
			String key)
	{
		// Keys that have no preference on this screen give null and are skipped by the instanceof
		// test.
		Preference pref = findPreference(key);
		if (pref instanceof ListPreference)
		{
			ListPreference etp = (ListPreference) pref;
			pref.setSummary(etp.getEntry());

			// Rebuild the per-sensor list when the sensor count changes
			if (pref.getKey() == "pref_sensorsChartcount")
			{
				if (menuSensors != null)
				{
					// Removing the rows leaves their saved values in SharedPreferences, so a
					// rebuilt slot with the same key can show its earlier choice.
					menuSensors.removeAll();
					// -1 makes an unparseable count build no slot lists.
					int aSensorsCount = -1;
					try
					{
						aSensorsCount = Integer
								.parseInt(((ListPreference) pref).getValue()
										.toString());
					} catch (NumberFormatException e)
					{
					}

					if (entries != null)
					{
						for (int i = 0; i < aSensorsCount; i++)
						{
							ListPreference sensorX = new ListPreference(this);
							sensorX.setKey("pref_sensorChartType" + i);
							sensorX.setEntries(entries);
							sensorX.setEntryValues(entryValues);
							sensorX.setTitle(getString(R.string.SensorSetupTitle)
									+ " " + Integer.toString(i + 1));
							menuSensors.addPreference(sensorX);
							// Same summary rule as in onCreate: the saved entry name, or the
							// "choose" prompt when none is set.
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
}
