/*
 * Checks the readiness-monitor screen against the Elm327 adapter. It opens the screen from the
 * main menu and waits for the rows built from the 0101 reply, then checks the fuel-system labels
 * from 0103 and the mailed report. Finally it opens the screen a second time and expects the
 * compression-ignition list from the adapter's next 0101 reply.
 */
package com.dravinex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.LinearLayout;
import android.widget.TextView;
import java.util.List;
import org.junit.Test;

public class MonitorsTest extends AppTest {

	@Test
	public void listsReadinessMonitorsAndFuelSystems() {
		// spark car: B 0x17 (misfire incomplete), C 0x65, D 0x01 (catalyst incomplete); then a compression car
		car.answer("0100", "4100BE1FA813").answer("0101", "410100176501", "4101000F0102").answer("0103", "41030201");
		MainActivity main = connect();
		main.findViewById(R.id.buttonMonitors).performClick();
		MonitorsActivity monitors = open(main, MonitorsActivity.class);
		LinearLayout list = monitors.findViewById(R.id.LinearLayoutMonitorRoot);
		waitFor(() -> list.getChildCount() > 1);

		assertEquals(List.of(text(R.string.text_name) + " | " + text(R.string.text_testComplete),
				text(R.string.Monitor_Misfire) + " | false", text(R.string.Monitor_FuelSystem) + " | true",
				text(R.string.Monitor_Components) + " | true", text(R.string.Monitor_Catalyst) + " | false",
				text(R.string.Monitor_EvaporativeSystem) + " | true", text(R.string.Monitor_OxygenSensor) + " | true",
				text(R.string.Monitor_OxygenSensorHeater) + " | true"), rows(list));
		TextView fuel1 = monitors.findViewById(R.id.textViewFuels1);
		TextView fuel2 = monitors.findViewById(R.id.textViewFuels2);
		// Labels are picked by byte value, not by position: system 1 reads 0x02 and shows
		// FuelSystem2, and system 2 reads 0x01 and shows FuelSystem1.
		assertEquals(text(R.string.FuelSystem2), fuel1.getText().toString());
		assertEquals(text(R.string.FuelSystem1), fuel2.getText().toString());

		shadowOf(monitors).clickMenuItem(R.id.action_send_to_email);
		String mail = mailText(monitors);
		assertTrue(mail, mail.startsWith(text(R.string.Monitor_Misfire) + " - " + text(R.string.text_testIncomplete) + "\r\n"));
		assertTrue(mail, mail.endsWith("#1: " + text(R.string.FuelSystem2) + "\r\n#2: " + text(R.string.FuelSystem1)));

		close(monitors);
		main.findViewById(R.id.buttonMonitors).performClick();
		MonitorsActivity diesel = open(main, MonitorsActivity.class);
		LinearLayout dieselList = diesel.findViewById(R.id.LinearLayoutMonitorRoot);
		waitFor(() -> dieselList.getChildCount() > 1);
		// B 0x0F has bit 3 set, compression ignition, so C bit 0 now means the NMHC catalyst: the
		// title, the three common monitors and that one make five rows.
		assertEquals(List.of(text(R.string.Monitor_NMHCCat) + " | true"), rows(dieselList).subList(4, 5));
		assertEquals(5, dieselList.getChildCount());
	}
}
