package com.dravinex;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import org.junit.Test;

public class SettingsTest extends AppTest {

	private static boolean checked(View_Preference settings, String key) {
		return ((CheckBoxPreference) settings.findPreference(key)).isChecked();
	}

	@Test
	public void theChosenProtocolIsUsedOnTheNextConnect() {
		car.answer("0100", "4100BE1FA813");
		MainActivity main = connect();
		View_Preference settings = openSettings(main);
		assertArrayEquals(new CharSequence[] {"OBDII"}, ((ListPreference) settings.findPreference("pref_blueDevName")).getEntries());

		clickPreference(settings, "pref_ELMProtocol");
		chooseInDialog(6);
		assertEquals("6", settings().getString("pref_ELMProtocol", ""));
		back(main, settings);
		waitFor(() -> car.received().contains("ATSP6") && status(main).equals(text(R.string.ConnectedWithCar)));
	}

	@Test
	public void demoDriverConnectsToTheVirtualCar() {
		car.answer("0100", "4100BE1FA813");
		MainActivity main = connect();
		View_Preference settings = openSettings(main);
		clickPreference(settings, "pref_dummyDriver");
		back(main, settings);

		waitFor(() -> status(main).equals(text(R.string.ConnectedWithCarVirtual)));
		assertEquals(R.drawable.car, picture(main, R.id.imageViewStatusCar));
		assertTrue(main.findViewById(R.id.buttonLambda).isEnabled());
	}

	@Test
	public void settingsRulesAndFactoryRestore() {
		returningUser();
		MainActivity main = startMain();
		View_Preference settings = openSettings(main);

		clickPreference(settings, "pref_dataLogging");
		clickPreference(settings, "pref_dummyDriver");
		assertTrue(checked(settings, "pref_dummyDriver"));
		assertFalse(checked(settings, "pref_dataLogging"));
		clickPreference(settings, "pref_dataLogging");
		assertFalse(checked(settings, "pref_dummyDriver"));
		assertTrue(settings().getBoolean("pref_dataLogging", false));

		clickPreference(settings, "pref_LongCarResponce");
		assertEquals("500", ((EditTextPreference) settings.findPreference("pref_MaxRespTime")).getText());

		clickPreference(settings, "key_factoryRestore");
		clickDialogButton(AlertDialog.BUTTON_POSITIVE);
		assertFalse(settings().getBoolean("pref_dataLogging", true));
		assertFalse(settings().getBoolean("pref_InfoAccepted", true));
		assertEquals("350", settings().getString("pref_MaxRespTime", ""));
		assertEquals("2", settings().getString("pref_sensorscount", ""));
	}
}
