/*
 * Exercises the screens that the Lite build opens only with the demo driver: chart, freeze frame,
 * lambda, terminal and error codes. connectDemo saves the device name and the demo flag, so
 * MainActivity connects to its virtual car, and the tests read the values that car produces. The
 * last two tests cover the other cases. A driver turned on mid-session with an empty response time
 * still keeps every query away from the real adapter. With the driver off, each of these screens
 * shows the Lite notice instead.
 */
package com.dravinex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import com.androidplot.xy.LineAndPointFormatter;
import com.androidplot.xy.LineAndPointRenderer;
import com.androidplot.xy.XYPlot;
import com.androidplot.xy.XYSeries;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.robolectric.Robolectric;

public class DemoDriverTest extends AppTest {

	private static String textOf(android.app.Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	@Test
	public void chartDrawsTheChosenSensorsAndTheDemoSpeedRisesTenASample() {
		MainActivity main = connectDemo();
		main.findViewById(R.id.buttonChart).performClick();
		ChartActivity chart = open(main, ChartActivity.class);
		XYPlot plot = chart.findViewById(R.id.mySimpleXYPlot);
		long pass = chart.threadIndex;
		// A change of threadIndex shows the sampler has completed a pass before the screen is
		// paused.
		waitFor(() -> chart.threadIndex != pass); // with no sensor chosen the sampler now sleeps most of a second
		controllerOf(chart).pause().resume(); // partly covered for a moment
		waitFor(() -> threadsOf(ChartActivity.class) == 1); // the sampler before it ends

		// three lines, the first with no sensor
		clickButton(chart, R.string.ButtonSetup);
		View_ChartSetup setup = open(chart, View_ChartSetup.class);
		// Entry 2 of the count list gives the three lines.
		clickPreference(setup, "pref_sensorsChartcount");
		chooseInDialog(2);
		clickPreference(setup, "pref_samplesChartCount");
		chooseInDialog(0);
		clickPreference(setup, "pref_sensorChartType1");
		// The speed entry is looked up by its text, because its position in the list is not fixed.
		chooseInDialog(List.of(((ListPreference) setup.findPreference("pref_sensorChartType1")).getEntries())
				.indexOf(text(R.string.VehicleSpeed)));
		clickPreference(setup, "pref_sensorChartType2");
		chooseInDialog(6);
		// Closing the setup screen resumes the chart, which picks up the new lines.
		close(setup);

		// The line with no sensor stays short, so only two of the three series reach three points.
		waitFor(() -> plot.getSeriesSet().size() == 3 && plot.getSeriesSet().stream().filter(s -> s.size() >= 3).count() == 2);
		shadowOf(chart).clickMenuItem(R.id.action_chartsettings);
		setup = open(chart, View_ChartSetup.class);
		waitFor(() -> threadsOf(ChartActivity.class) == 0); // the stopped chart's sampler ends its last pass
		idle(0);
		List<Integer> colours = new ArrayList<>();
		double min = Double.MAX_VALUE, max = -Double.MAX_VALUE;
		for (XYSeries line : plot.getSeriesSet()) {
			// Each line's colour is read from its formatter; the speed line is told apart by
			// green.
			int colour = ((LineAndPointFormatter) plot.getFormatter(line, LineAndPointRenderer.class)).getLinePaint().getColor();
			colours.add(colour);
			for (int i = 0; i < line.size(); i++) {
				min = Math.min(min, line.getY(i).doubleValue());
				max = Math.max(max, line.getY(i).doubleValue());
				if (colour == Color.GREEN && i > 0) { // the vehicle speed line
					int before = line.getY(i - 1).intValue();
					// The demo speed rises 10 a sample and drops to 0 once the previous value is
					// 151 or more, for example 140, 150, 160, 0.
					assertEquals(before < 151 ? before + 10 : 0, line.getY(i).intValue());
				}
			}
		}
		assertTrue(colours.containsAll(List.of(Color.BLUE, Color.GREEN, Color.RED)));
		plot.layout(0, 0, 300, 300);
		// The Y bounds are computed only when the plot is laid out and drawn.
		plot.draw(new Canvas(Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888)));
		// 2% of the span is added below and above
		assertEquals(min - (max - min) * 0.02, plot.getCalculatedMinY().doubleValue(), 1e-6);
		// For example, a minimum of 0 and a maximum of 160 give bounds of -3.2 and 163.2.
		assertEquals(max + (max - min) * 0.02, plot.getCalculatedMaxY().doubleValue(), 1e-6);

		clickPreference(setup, "pref_sensorsChartcount");
		chooseInDialog(0);
		close(setup);
		// The count is checked right after close, because the chart rebuilds its series while
		// resuming.
		assertEquals(1, plot.getSeriesSet().size());
	}

	@Test
	public void freezeFrameShowsTheStoredFrame() {
		MainActivity main = connectDemo();
		main.findViewById(R.id.buttonFreezeFrame).performClick();
		FreezeFrameActivity frame = open(main, FreezeFrameActivity.class);
		// The screen fills its fields in the background, so 2500 showing up marks that the frame
		// has been read.
		waitFor(() -> textOf(frame, R.id.textViewS4Value).equals("2500"));
		assertEquals("P0100 - " + text(R.string.LiteVersionCodeText), textOf(frame, R.id.textViewTrCode));
		assertEquals("#1: " + text(R.string.FuelSystem1), textOf(frame, R.id.textViewFuelSystem1));
		assertEquals("#2: " + text(R.string.FuelSystem2), textOf(frame, R.id.textViewFuelSystem2));
		assertEquals("95", textOf(frame, R.id.textViewS1Value));
		assertEquals("4", textOf(frame, R.id.textViewS10Value));

		shadowOf(frame).clickMenuItem(R.id.action_send_to_email);
		String mail = mailText(frame);
		// Mail lines read "name - value unit" and end with CRLF, for example speed as "65km/h".
		assertTrue(mail, mail.contains(text(R.string.VehicleSpeed) + " - 65km/h\r\n") && mail.contains(text(R.string.EngineRPM) + " - 2500rpm\r\n")
				&& mail.contains(text(R.string.CoolingWaterTemp) + " - 90\u00b0C\r\n"));
	}

	@Test
	public void lambdaReadsTheChosenO2Sensor() {
		MainActivity main = connectDemo();
		main.findViewById(R.id.buttonLambda).performClick();
		LambdaActivity lambda = open(main, LambdaActivity.class);
		Spinner sensors = lambda.findViewById(R.id.spinnerO2Sensors);
		assertEquals(text(R.string.B1S1_OSV), sensors.getItemAtPosition(0).toString());
		assertEquals(text(R.string.B1S2_OSV), sensors.getItemAtPosition(1).toString());
		// The first sensor is read when the screen opens; waiting for 1.0 shows that read is done.
		waitFor(() -> textOf(lambda, R.id.textViewR1Value).equals("1.0"));

		sensors.setSelection(1);
		clickButton(lambda, R.string.ButtonReadO2);
		// A click on read resets the values to "---" at once, before the chosen sensor's reply
		// arrives.
		assertEquals("---", textOf(lambda, R.id.textViewR9Value));
		waitFor(() -> textOf(lambda, R.id.textViewR9Value).equals("1.8"));

		shadowOf(lambda).clickMenuItem(R.id.action_send_to_email);
		String mail = mailText(lambda);
		assertTrue(mail, mail.startsWith(text(R.string.B1S2_OSV) + "\r\n\r\n") && mail.contains("TID $01 " + text(R.string.O2TID01) + " - 1.0V\r\n"));
	}

	@Test
	public void lambdaBroughtBackWithoutO2SensorsReadsNothing() {
		// Android brings the screen back in a new process, before anything is connected
		LambdaActivity lambda = keep(Robolectric.buildActivity(LambdaActivity.class)).setup(new Bundle()).get();
		// Half a second gives any worker the screen started time to run; the values still stay
		// "---".
		idle(500);
		assertEquals("---", textOf(lambda, R.id.textViewR1Value));
		shadowOf(lambda).clickMenuItem(R.id.action_send_to_email);
		// With no sensor chosen the name is empty, so the mail begins with CRLF CRLF and then the
		// data heading.
		assertTrue(mailText(lambda).startsWith("\r\n\r\n" + text(R.string.O2SensorData)));
	}

	@Test
	public void terminalListsQueriesNewestFirstAndMailsTheLog() {
		MainActivity main = connectDemo();
		main.findViewById(R.id.buttonTerminal).performClick();
		TerminalActivity terminal = open(main, TerminalActivity.class);
		EditText command = terminal.findViewById(R.id.terminalEditText);
		TableLayout table = terminal.findViewById(R.id.TableLayout2);
		command.setText("ATI");
		clickButton(terminal, R.string.ButtonSend);
		// The table holds a header row plus one row per query, so two queries make three rows.
		waitFor(() -> table.getChildCount() == 2);
		command.setText("0100");
		clickButton(terminal, R.string.ButtonSend);
		waitFor(() -> table.getChildCount() == 3);

		assertEquals(text(R.string.Terminal_Query), ((TextView) ((TableRow) table.getChildAt(0)).getChildAt(0)).getText().toString());
		// The table shows the newest query first, while the mail below lists them oldest first.
		assertEquals(List.of("0100 | -> | dummy driver active", "ATI | -> | dummy driver active"),
				rows(table).subList(1, 3));
		shadowOf(terminal).clickMenuItem(R.id.action_send_to_email);
		assertEquals("ATI -> dummy driver active\r\n0100 -> dummy driver active\r\n", mailText(terminal));
	}

	@Test
	public void clearingCodesEmptiesBothTabs() {
		MainActivity main = connectDemo();
		main.findViewById(R.id.buttonErrorCodes).performClick();
		ErrorCodesSmallActivity codes = open(main, ErrorCodesSmallActivity.class);
		LinearLayout stored = codes.findViewById(R.id.tabErrorsLL);
		LinearLayout pending = codes.findViewById(R.id.tabProbablyErrorsLL);
		// The demo car has one stored and four pending codes, and the MIL info is shown while any
		// are stored.
		waitFor(() -> stored.getChildCount() == 1 && pending.getChildCount() == 4);
		assertEquals(View.VISIBLE, codes.findViewById(R.id.LL_MIL_Info).getVisibility());

		clickButton(codes, R.string.ButtonClear);
		waitFor(() -> stored.getChildCount() == 0);
		assertEquals(0, pending.getChildCount());
		assertEquals(View.GONE, codes.findViewById(R.id.LL_MIL_Info).getVisibility());
	}

	@Test
	public void demoDriverWithAnUnreadableResponseTimeKeepsTheCarOutOfReach() {
		car.answer("0100", "4100BE1FA813");
		MainActivity main = connect();
		View_Preference settings = openSettings(main);
		clickPreference(settings, "pref_MaxRespTime");
		((EditTextPreference) settings.findPreference("pref_MaxRespTime")).getEditText().setText("");
		clickDialogButton(AlertDialog.BUTTON_POSITIVE);
		clickPreference(settings, "pref_dummyDriver");
		// Going back reloads the settings, and MainActivity reconnects to the virtual car.
		back(main, settings);
		waitFor(() -> status(main).equals(text(R.string.ConnectedWithCarVirtual)));

		main.findViewById(R.id.buttonTerminal).performClick();
		TerminalActivity terminal = open(main, TerminalActivity.class);
		((EditText) terminal.findViewById(R.id.terminalEditText)).setText("ATRV");
		clickButton(terminal, R.string.ButtonSend);
		TableLayout table = terminal.findViewById(R.id.TableLayout2);
		waitFor(() -> table.getChildCount() == 2);
		assertEquals("ATRV | -> | dummy driver active", rows(table).get(1));
		close(terminal);

		main.findViewById(R.id.buttonErrorCodes).performClick();
		ErrorCodesSmallActivity codes = open(main, ErrorCodesSmallActivity.class);
		LinearLayout stored = codes.findViewById(R.id.tabErrorsLL);
		waitFor(() -> stored.getChildCount() == 1);
		clickButton(codes, R.string.ButtonClear);
		waitFor(() -> stored.getChildCount() == 0);
		// Neither the voltage query nor 04, the OBD clear-codes request, reached the adapter: the
		// demo driver answered both.
		assertFalse(car.received().contains("ATRV") || car.received().contains("04"));
	}

	@Test
	public void withoutTheDemoDriverTheseScreensShowTheLiteNotice() {
		car.answer("0100", "4100BE1FA813");
		MainActivity main = connect();
		for (int button : new int[] {R.id.buttonChart, R.id.buttonFreezeFrame, R.id.buttonLambda, R.id.buttonTerminal}) {
			main.findViewById(button).performClick();
			assertLiteNotice();
			// A null next intent shows that the notice took the place of the screen and nothing
			// was started.
			assertNull(shadowOf(main).getNextStartedActivity());
		}
	}
}
