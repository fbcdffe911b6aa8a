/*
 * Runs the whole app once to look at it rather than to check it. The Elm327 adapter holds a sample
 * car, the terms are accepted and the next dialog confirmed. Once connected, each menu button's
 * state is printed and the main screen is saved as a PNG under target. It does not extend AppTest,
 * so it wires the activities itself, and native graphics mode makes the drawing produce real
 * pixels.
 */
package com.dravinex;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import elm327.Elm327;
import elm327.ShadowElm327Device;
import java.io.FileOutputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * The start: runs the app in its host (Robolectric) with the ELM327 stand-in holding a sample car.
 * mvn -B test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
	@Test
	public void start() throws Exception {
		Elm327 car = new Elm327()
				.answer("0100", "4100BE1FA813")
				.answer("0101", "410182076500")
				.answer("0121", "4121012C")
				.answer("010C", "410C1AF8")
				.answer("010D", "410D32")
				.answer("0105", "41057B")
				.answer("03", "43013301430000")
				.answer("07", "4701710000")
				.answer("0902", "014\r\n0:490201314731\r\n1:4A433534343452\r\n2:37323532333637");
		ShadowElm327Device.pair(car, "OBDII");

		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		// On a first start the main screen asks for the terms as an activity for result; that
		// intent is built here and its result is handed back by hand.
		Intent terms = shadowOf(main.get()).getNextStartedActivityForResult().intent;
		ActivityController<TermsOfUseActivity> tou = Robolectric.buildActivity(TermsOfUseActivity.class, terms).setup();
		tou.get().SetAcceptClick(null);
		shadowOf(main.get()).receiveResult(terms, Activity.RESULT_OK, null);
		// button1 is the positive button of the dialog shown next.
		ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();

		TextView status = main.get().findViewById(R.id.statusView);
		// Waits up to 600 rounds of 50 ms, 30 seconds in all, idling the main looper each time so
		// the work the connection posts can run.
		for (int i = 0; i < 600 && !status.getText().toString().equals(main.get().getString(R.string.ConnectedWithCar)); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		System.out.println("Status: " + status.getText());
		int[] buttons = {R.id.buttonErrorCodes, R.id.buttonSensors, R.id.buttonChart, R.id.buttonFreezeFrame,
				R.id.buttonLambda, R.id.buttonTests, R.id.buttonMonitors, R.id.buttonSN, R.id.buttonTerminal};
		int[] labels = {R.id.buttonErrorCodesTV, R.id.buttonSensorsTV, R.id.buttonChartTV, R.id.buttonFreezeFrameTV,
				R.id.buttonLambdaTV, R.id.buttonTestsTV, R.id.buttonMonitorsTV, R.id.buttonSNTV, R.id.buttonTerminalTV};
		for (int i = 0; i < buttons.length; i++) {
			TextView label = main.get().findViewById(labels[i]);
			System.out.println((main.get().findViewById(buttons[i]).isEnabled() ? "enabled   " : "disabled  ") + label.getText());
		}

		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
		View screen = main.get().getWindow().getDecorView();
		// Measures and lays out at the window's own size so the drawing matches what is on screen.
		screen.measure(View.MeasureSpec.makeMeasureSpec(screen.getWidth(), View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(screen.getHeight(), View.MeasureSpec.EXACTLY));
		screen.layout(0, 0, screen.getWidth(), screen.getHeight());
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream("target/main-screen.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screenshot: target/main-screen.png");
		// Ends the activity's life so it does not outlive the run.
		main.pause().stop().destroy();
	}
}
