/*
 * Exercises the settings screen: the Bluetooth device list built from bonded devices and the ELM
 * protocol choice that takes effect on return to the main screen. It also covers the demo driver
 * that switches to the virtual car, the rules that tie some options together, and the factory
 * restore that rebuilds the screen with defaults. Values are checked both on the screen's widgets
 * and in the stored preferences.
 */
package com.dravinex;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import elm327.ShadowElm327Device;
import java.util.LinkedHashSet;
import java.util.Set;
import org.junit.Test;
import org.robolectric.shadows.ShadowBluetoothDevice;

public class SettingsTest extends AppTest {

	private static boolean checked(View_Preference settings, String key) {
		return ((CheckBoxPreference) settings.findPreference(key)).isChecked();
	}

	@Test
	public void theChosenProtocolIsUsedOnTheNextConnect() {
		car.answer("0100", "4100BE1FA813");
		ShadowElm327Device.pair(car, "OBDII");
		// two more bonded devices whose names are not known yet
		BluetoothAdapter bluetooth = BluetoothAdapter.getDefaultAdapter();
		// A LinkedHashSet keeps the insertion order, and the device list is expected to show it
		// unchanged, with the address shown for a device that has no name.
		Set<BluetoothDevice> bonded = new LinkedHashSet<>();
		bonded.add(ShadowBluetoothDevice.newInstance("00:11:22:33:44:66"));
		bonded.addAll(bluetooth.getBondedDevices());
		bonded.add(ShadowBluetoothDevice.newInstance("00:11:22:33:44:77"));
		shadowOf(bluetooth).setBondedDevices(bonded);
		returningUser();
		MainActivity main = startMain();
		waitFor(() -> status(main).equals(text(R.string.ConnectedWithCar)));
		View_Preference settings = openSettings(main);
		assertArrayEquals(new CharSequence[] {"00:11:22:33:44:66", "OBDII", "00:11:22:33:44:77"},
				((ListPreference) settings.findPreference("pref_blueDevName")).getEntries());

		clickPreference(settings, "pref_ELMProtocol");
		chooseInDialog(6);
		// The choice is stored at once; going back is what makes the app reconnect and send ATSP6.
		assertEquals("6", settings().getString("pref_ELMProtocol", ""));
		back(main, settings);
		waitFor(() -> car.received().contains("ATSP6") && status(main).equals(text(R.string.ConnectedWithCar)));
	}

	@Test
	public void demoDriverConnectsToTheVirtualCar() {
		car.answer("0100", "4100BE1FA813");
		MainActivity main = connect();
		View_Preference settings = openSettings(main);
		// Checking the demo driver should switch the link to the virtual car once back on the main
		// screen, with the car picture shown and the menu buttons enabled.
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

		// Data logging and the demo driver exclude each other: turning one on turns the other off,
		// checked in both orders.
		clickPreference(settings, "pref_dataLogging");
		clickPreference(settings, "pref_dummyDriver");
		assertTrue(checked(settings, "pref_dummyDriver"));
		assertFalse(checked(settings, "pref_dataLogging"));
		clickPreference(settings, "pref_dataLogging");
		assertFalse(checked(settings, "pref_dummyDriver"));
		assertTrue(settings().getBoolean("pref_dataLogging", false));

		// Turning on long car responses raises the maximum response time from the default 350 to
		// 500.
		clickPreference(settings, "pref_LongCarResponce");
		assertEquals("500", ((EditTextPreference) settings.findPreference("pref_MaxRespTime")).getText());

		clickPreference(settings, "key_factoryRestore");
		clickDialogButton(AlertDialog.BUTTON_POSITIVE);
		// the screen is built again and shows the restored values
		View_Preference restored = (View_Preference) top();
		assertFalse(checked(restored, "pref_dataLogging"));
		assertEquals("350", ((EditTextPreference) restored.findPreference("pref_MaxRespTime")).getText());
		// The restore writes the defaults back to storage too, and it also clears the accepted
		// terms.
		assertFalse(settings().getBoolean("pref_dataLogging", true));
		assertFalse(settings().getBoolean("pref_InfoAccepted", true));
		assertEquals("350", settings().getString("pref_MaxRespTime", ""));
		assertEquals("2", settings().getString("pref_sensorscount", ""));
	}
}
