package com.dravinex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.TextView;
import elm327.ShadowElm327Device;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class ConnectTest extends AppTest {

	@Test
	public void connectsThroughTheAdapterToTheCar() {
		// PID 01 supported (0xBE bit 7), an O2 sensor (0xA8 bit 3: 0115)
		car.answer("0100", "4100BE1FA813");
		ShadowElm327Device.pair(car, "OBDII");
		returningUser();
		// Only create() runs here, so the watcher is attached before start and records every
		// status text from the first one on.
		ActivityController<MainActivity> controller = keep(Robolectric.buildActivity(MainActivity.class)).create();
		MainActivity main = controller.get();
		List<String> shown = new ArrayList<>();
		TextView statusView = main.findViewById(R.id.statusView);
		statusView.addTextChangedListener(new TextWatcher() {
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
			public void afterTextChanged(Editable s) { shown.add(s.toString()); }
		});
		// Before any connect, the button shows the offline label and sensors are disabled.
		assertEquals(text(R.string.ButtonSNOFFLine), ((TextView) main.findViewById(R.id.buttonSNTV)).getText().toString());
		assertFalse(main.findViewById(R.id.buttonSensors).isEnabled());
		controller.start().postCreate(null).resume().visible();

		waitFor(() -> status(main).equals(text(R.string.ConnectedWithCar)));

		// Exactly these three texts, in this order: a status shown more than once or an extra step
		// would change the list.
		assertEquals(List.of(text(R.string.Connecting) + "...", text(R.string.ConnectedWithELM) + "...",
				text(R.string.ConnectedWithCar)), shown);
		assertEquals(R.drawable.adapter, picture(main, R.id.imageViewStatusAdapter));
		assertEquals(R.drawable.car, picture(main, R.id.imageViewStatusCar));
		for (int button : new int[] {R.id.buttonErrorCodes, R.id.buttonSensors, R.id.buttonChart, R.id.buttonFreezeFrame,
				R.id.buttonLambda, R.id.buttonTests, R.id.buttonMonitors, R.id.buttonSN, R.id.buttonTerminal})
			assertTrue(main.findViewById(button).isEnabled());
		assertEquals(text(R.string.ButtonSN), ((TextView) main.findViewById(R.id.buttonSNTV)).getText().toString());
		// ATSP0 lets the ELM327 pick the protocol itself; it must be the first protocol command
		// the app sends.
		assertEquals("ATSP0", car.received().stream().filter(c -> c.startsWith("ATSP")).findFirst().get());
	}

	@Test
	public void monitorsAndLambdaStayOffForACarWithoutThem() {
		// 0x1E leaves bit 7, PID 01, clear, so the car has no monitor status. The zero third byte
		// leaves out PIDs 11 to 18, which include PID 13, the O2 sensors, so lambda stays off.
		// 0x1F in the second byte still gives sensors to read.
		car.answer("0100", "41001E1F0000");
		MainActivity main = connect();
		assertFalse(main.findViewById(R.id.buttonMonitors).isEnabled());
		assertFalse(main.findViewById(R.id.buttonLambda).isEnabled());
		assertTrue(main.findViewById(R.id.buttonSensors).isEnabled());
	}

	@Test
	public void aQuickStopAndStartLeavesOneAutoConnectWorker() {
		car.answer("0100", "4100BE1FA813");
		MainActivity main = connect();
		controllerOf(main).pause().stop().restart().resume();
		// The worker started on resume takes over and the one from before the stop ends, leaving a
		// count of exactly one.
		waitFor(() -> threadsOf(MainActivity.class) == 1);
	}

	@Test
	public void noAdapterOfThatNameIsRetried() {
		ShadowElm327Device.pair(car, "OTHER");
		returningUser();
		MainActivity main = startMain();
		// The status joins the failure text and the retry text with ". ".
		String expected = text(R.string.CantConnectWithELM) + ". " + text(R.string.TextRetrying);
		waitFor(() -> status(main).equals(expected));
		assertEquals(R.drawable.adapter_error, picture(main, R.id.imageViewStatusAdapter));
		assertFalse(main.findViewById(R.id.buttonErrorCodes).isEnabled());
		assertTrue(car.received().toString(), car.received().isEmpty());
	}

	@Test
	public void aSilentCarIsRetried() {
		car.answer("0100", "NO DATA");
		MainActivity main = connect(text(R.string.CantConnectWithCar) + ". " + text(R.string.TextRetrying));
		// Counts the ATZ resets so far; each connect attempt begins with one.
		int attempts = Collections.frequency(car.received(), "ATZ");
		controllerOf(main).pause().resume(); // partly covered for a moment: the next try still waits its 30 s
		// About 1.5 s of idling with no new ATZ shows the pause and resume did not bring the next
		// try forward.
		for (int i = 0; i < 30; i++)
			idle(50);
		assertEquals(attempts, Collections.frequency(car.received(), "ATZ"));
		assertEquals(R.drawable.car_error, picture(main, R.id.imageViewStatusCar));
		assertFalse(main.findViewById(R.id.buttonSensors).isEnabled());
		assertEquals(text(R.string.ButtonSNOFFLine), ((TextView) main.findViewById(R.id.buttonSNTV)).getText().toString());
	}
}
