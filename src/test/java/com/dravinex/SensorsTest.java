/*
 * Drives the live sensor screen against the Elm327 adapter. The car's supported-PID bitmaps decide
 * which sensors the setup screen offers, and the choices are stored per slot in preferences. The
 * screen then polls and formats the chosen values, each shown as a title, a value and a divider.
 * The first test also leaves the screen and waits for a fresh connect.
 */
package com.dravinex;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.preference.ListPreference;
import android.widget.LinearLayout;
import android.widget.TextView;
import java.util.List;
import org.junit.Test;

public class SensorsTest extends AppTest {

	@Test
	public void showsTheChosenSensorsLiveAndReconnectsWhenLeft() {
		// 0100 announces 0105, 010C and 010D and the next range; 0120 and 0140 pass on to 0160 (0161, 0162)
		car.answer("0100", "410008180001").answer("0120", "412000000001").answer("0140", "414000000001")
				.answer("0160", "4160C0000000").answer("0105", "41055A").answer("010C", "410C1AF8")
				.answer("010D", "410D32");
		MainActivity main = connect();
		main.findViewById(R.id.buttonSensors).performClick();
		SensorsActivity sensors = open(main, SensorsActivity.class);
		LinearLayout values = sensors.findViewById(R.id.sensorsLinearLayout);
		String empty = text(R.string.SensorIndexEmpty);
		// With nothing chosen yet, each of the two default slots shows the empty title, N/A and a
		// divider.
		assertEquals(List.of(empty, "N/A", "-", empty, "N/A", "-"), texts(values));

		shadowOf(sensors).clickMenuItem(R.id.action_sensorssettings);
		View_SensorsSetup setup = open(sensors, View_SensorsSetup.class);
		ListPreference count = (ListPreference) setup.findPreference("pref_sensorscount");
		assertArrayEquals(new CharSequence[] {"1", "2", "3", "4", "5", "6", "7", "8"}, count.getEntries());
		ListPreference slot1 = (ListPreference) setup.findPreference("pref_sensortype0");
		// Entries follow the car's bitmaps after None: 0x08 and 0x18 in the 0100 reply mark 0105,
		// 010C and 010D, and C0 in the 0160 reply marks 0161 and 0162.
		assertArrayEquals(new CharSequence[] {"None", text(R.string.CoolingWaterTemp), text(R.string.EngineRPM),
				text(R.string.VehicleSpeed), text(R.string.DriverDemandEngine), text(R.string.ActualFnginePercentTorque)}, slot1.getEntries());
		// Only as many slot preferences exist as the sensor count, two here, so slot index 2 has
		// none.
		assertTrue(setup.findPreference("pref_sensortype1") != null && setup.findPreference("pref_sensortype2") == null);

		clickPreference(setup, "pref_sensortype0");
		chooseInDialog(1);
		clickPreference(setup, "pref_sensortype1");
		chooseInDialog(3);
		// Entry 3, vehicle speed, is beyond what the lite version allows, so the choice is refused
		// with the notice and the slot is stored as -1.
		assertEquals(text(R.string.LiteVersionMaxSensorIndexText),
				shadowOf(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertEquals("-1", settings().getString("pref_sensortype1", ""));
		clickPreference(setup, "pref_sensortype1");
		chooseInDialog(2);
		close(setup);

		// Coolant 0x5A is 90, and minus 40 gives 50 °C; RPM 0x1AF8 is 6904, and divided by 4 gives
		// 1726.
		waitFor(() -> texts(values).equals(
				List.of(text(R.string.CoolingWaterTemp), "50\u00b0C", "-", text(R.string.EngineRPM), "1726rpm", "-")));
		// Tapping a value, child 1, is expected to open the setup screen.
		values.getChildAt(1).performClick();
		assertEquals(View_SensorsSetup.class.getName(), shadowOf(sensors).getNextStartedActivity().getComponent().getClassName());

		// leaving disconnects: only a new connect asks 0100 again
		int before = car.received().size();
		close(sensors);
		waitFor(() -> {
			List<String> received = car.received();
			return received.subList(before, received.size()).contains("0100") && status(main).equals(text(R.string.ConnectedWithCar));
		});
	}

	@Test
	public void decodesTheSignedEvapPressureAndTheInjectionTiming() {
		// 0100 and 0120 pass on to 0140; 0120 announces 0132, 0140 announces 015D
		car.answer("0100", "410000000001").answer("0120", "412000004001").answer("0140", "414000000008")
				.answer("0132", "4132FFF0").answer("015D", "415D6B00");
		MainActivity main = connect();
		main.findViewById(R.id.buttonSensors).performClick();
		SensorsActivity sensors = open(main, SensorsActivity.class);
		shadowOf(sensors).clickMenuItem(R.id.action_sensorssettings);
		View_SensorsSetup setup = open(sensors, View_SensorsSetup.class);
		// The offered list here is None, the evap pressure (0132, from C 0x40 of the 0120 reply)
		// and the injection timing (015D, from D 0x08 of the 0140 reply).
		clickPreference(setup, "pref_sensortype0");
		chooseInDialog(1);
		clickPreference(setup, "pref_sensortype1");
		chooseInDialog(2);
		close(setup);

		LinearLayout values = sensors.findViewById(R.id.sensorsLinearLayout);
		// 0132 is signed: 0xFFF0 is -16, and divided by 4 gives -4 Pa. 015D's 0x6B00 is 27392,
		// which divided by 128 gives 214, and minus 210 gives 4 degrees.
		waitFor(() -> texts(values).equals(List.of(text(R.string.EvapSystemVaporPressure), "-4.000Pa", "-",
				text(R.string.FuelInjectionTiming), "4.000\u00b0", "-")));
	}

	/** The title and value of each sensor, and "-" for the divider below them. */
	private static List<String> texts(LinearLayout layout) {
		List<String> texts = new java.util.ArrayList<>();
		for (int i = 0; i < layout.getChildCount(); i++)
			texts.add(layout.getChildAt(i) instanceof TextView ? ((TextView) layout.getChildAt(i)).getText().toString() : "-");
		return texts;
	}
}
