package com.dravinex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import elm327.Elm327;
import elm327.ShadowElm327Device;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;
import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** Runs the app from MainActivity the way a user does, against the ELM327 stand-in. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	/**
	 * Each test scripts this car's answers and reads back, through received(), the commands the
	 * app sent.
	 */
	protected final Elm327 car = new Elm327();
	/**
	 * Opening order: the last entry is the screen on top, which close and top rely on.
	 */
	private final List<ActivityController<?>> screens = new ArrayList<>();

	protected static SharedPreferences settings() {
		return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
	}

	/** A user who accepted the terms and closed the help hint before. */
	protected static void returningUser() {
		settings().edit().putBoolean("pref_InfoAccepted", true).putBoolean("pref_HelpInfoActive", true).commit();
	}

	protected MainActivity startMain() {
		// setup() takes the activity through create, start, resume and visible in one call.
		return keep(Robolectric.buildActivity(MainActivity.class)).setup().get();
	}

	/** Closes the screen when the test ends. */
	protected <T extends Activity> ActivityController<T> keep(ActivityController<T> controller) {
		screens.add(controller);
		return controller;
	}

	protected static String text(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	/** Pairs the stand-in, starts the app and waits until the status line reads status. */
	protected MainActivity connect(String status) {
		// The app connects only to an adapter of this name; ConnectTest pairs another name and
		// nothing is ever sent.
		ShadowElm327Device.pair(car, "OBDII");
		returningUser();
		MainActivity main = startMain();
		// waitFor allows up to 30 s, enough for the whole reset, init and PID exchange on
		// background threads.
		waitFor(() -> status(main).equals(status));
		// The auto-connect worker looks once a second; once it has seen the link, a drop is
		// reconnected at once.
		idle(1100);
		return main;
	}

	/** A user who turned the demo driver on in Settings before: the app connects to its virtual car. */
	protected MainActivity connectDemo() {
		settings().edit().putString("pref_blueDevName", "OBDII").putBoolean("pref_dummyDriver", true).commit();
		return connect(text(R.string.ConnectedWithCarVirtual));
	}

	protected MainActivity connect() {
		return connect(text(R.string.ConnectedWithCar));
	}

	protected static String status(Activity main) {
		return ((TextView) main.findViewById(R.id.statusView)).getText().toString();
	}

	protected View_Preference openSettings(MainActivity main) {
		shadowOf(main).clickMenuItem(R.id.action_settings);
		return open(main, View_Preference.class);
	}

	/** Back from Settings: MainActivity reloads them. */
	protected void back(MainActivity main, View_Preference settings) {
		close(settings);
		// The RESULT_OK goes to MainActivity's onActivityResult, which is where it reloads the
		// settings.
		shadowOf(main).receiveResult(new Intent(main, View_Preference.class), Activity.RESULT_OK, null);
	}

	/** Opens the screen that the last click started, as Android would: the screen below stops. */
	protected <T extends Activity> T open(Activity from, Class<T> screen) {
		// getNextStartedActivity takes the intent off the queue, so each started screen can be
		// opened only once.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		controllerOf(from).pause().stop();
		// Building the screen from the same intent passes the caller's extras on to it.
		return keep(Robolectric.buildActivity(screen, intent)).setup().get();
	}

	/** The screen on top, as it is now (Android may have built it again). */
	protected Activity top() {
		return screens.get(screens.size() - 1).get();
	}

	/** Leaves a screen, as back does: the screen below comes back. */
	protected void close(Activity screen) {
		ActivityController<?> controller = controllerOf(screen);
		controller.pause().stop().destroy();
		// The index below is taken before removal, since removing the controller shifts the list.
		// If the closed screen was first, no screen resumes.
		int below = screens.indexOf(controller) - 1;
		screens.remove(controller);
		if (below >= 0)
			screens.get(below).restart().resume();
	}

	protected ActivityController<?> controllerOf(Activity screen) {
		// Screens are matched by identity, so a rebuilt instance is found only through its
		// controller's get().
		for (ActivityController<?> controller : screens)
			if (controller.get() == screen)
				return controller;
		throw new IllegalArgumentException(screen + " is not open");
	}

	/** Taps the button that shows that text. */
	protected static void clickButton(Activity screen, int textId) {
		ArrayList<View> found = new ArrayList<>();
		// findViewsWithText matches any view whose text contains the string, ignoring case. The
		// next line keeps exact matches only, and exactly one such button must remain.
		screen.getWindow().getDecorView().findViewsWithText(found, text(textId), View.FIND_VIEWS_WITH_TEXT);
		found.removeIf(view -> !((TextView) view).getText().toString().equals(text(textId)));
		assertEquals(1, found.size());
		found.get(0).performClick();
	}

	/** The mail that the last send-to-e-mail started. */
	protected static String mailText(Activity screen) {
		Intent mail = shadowOf(screen).getNextStartedActivity();
		// The send-to-e-mail menu must start an ACTION_SENDTO mail; the body comes back from
		// EXTRA_TEXT, or null if none was set.
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		return mail.getStringExtra(Intent.EXTRA_TEXT);
	}

	/** The texts of the rows that a screen added to a layout, one string a row. */
	protected static List<String> rows(ViewGroup layout) {
		List<String> rows = new ArrayList<>();
		for (int i = 0; i < layout.getChildCount(); i++) {
			StringBuilder row = new StringBuilder();
			ViewGroup line = (ViewGroup) layout.getChildAt(i);
			for (int j = 0; j < line.getChildCount(); j++) {
				View cell = line.getChildAt(j);
				// Cells are joined with " | ", and a checkbox shows as true or false; for example
				// "P0133 | " followed by the Lite notice text.
				row.append(j > 0 ? " | " : "").append(cell instanceof CheckBox ? String.valueOf(((CheckBox) cell).isChecked())
						: ((TextView) cell).getText());
			}
			rows.add(row.toString());
		}
		return rows;
	}

	/** The Lite notice is on top; OK closes it. */
	protected static void assertLiteNotice() {
		AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(notice.isShowing());
		assertEquals(text(R.string.LiteVersionText), shadowOf(notice).getMessage().toString());
		clickDialogButton(AlertDialog.BUTTON_POSITIVE);
	}

	/** Taps a row of a settings screen. */
	protected static void clickPreference(PreferenceActivity screen, String key) {
		PreferenceScreen root = screen.getPreferenceScreen();
		Preference preference = root.findPreference(key);
		// Only rows of the root adapter are searched, so a preference inside a nested screen fails
		// here. The row's position is passed to onItemClick just as a user's tap would pass it.
		for (int i = 0; i < root.getRootAdapter().getCount(); i++)
			if (root.getRootAdapter().getItem(i) == preference) {
				root.onItemClick(null, null, i, 0);
				idle(0);
				return;
			}
		fail(key + " is not shown");
	}

	/** Taps a button of the dialog on top. */
	protected static void clickDialogButton(int which) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(which).performClick();
		idle(0);
	}

	/** Picks an entry of the list dialog on top. */
	protected static void chooseInDialog(int index) {
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(index);
		idle(0);
	}

	protected static void waitFor(BooleanSupplier condition) {
		// The deadline is 30 s of wall-clock time, checked after each idle(50).
		long end = System.currentTimeMillis() + 30000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end)
				fail("timed out");
			idle(50);
		}
	}

	protected static void idle(long millis) {
		// The first run handles work already posted, the sleep lets background threads progress,
		// and the second run handles what they posted meanwhile.
		shadowOf(Looper.getMainLooper()).idle();
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			throw new IllegalStateException(e);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** How many threads that a screen's code started still run. */
	protected static long threadsOf(Class<? extends Activity> screen) {
		// Counts live threads whose class is nested in the screen class, such as anonymous or
		// inner Thread subclasses. A plain Thread running a lambda is not counted.
		return Thread.getAllStackTraces().keySet().stream().filter(thread -> thread.getClass().getEnclosingClass() == screen).count();
	}

	protected static int picture(Activity activity, int imageViewId) {
		// Gives the resource id that the ImageView's drawable was created from, for example
		// R.drawable.car.
		return shadowOf(((ImageView) activity.findViewById(imageViewId)).getDrawable()).getCreatedFromResId();
	}

	@After
	public void leaveApp() {
		// The list is reversed in place, so the top screen stops first and the later loops go
		// top-down too.
		Collections.reverse(screens);
		for (ActivityController<?> controller : screens)
			try {
				controller.pause().stop();
			} catch (RuntimeException alreadyStopped) {
				// stopped when a screen above it opened
			}
		// The auto-connect worker ends within a pass; a connect under way is let finish, so that
		// no thread of this test reaches the next test's adapter.
		idle(1200);
		// While the status line shows either in-progress text, a connect thread is still talking
		// to this test's adapter.
		String connecting = text(R.string.Connecting) + "...", carStep = text(R.string.ConnectedWithELM) + "...";
		for (ActivityController<?> controller : screens)
			if (controller.get() instanceof MainActivity)
				waitFor(() -> !status(controller.get()).equals(connecting) && !status(controller.get()).equals(carStep));
		for (ActivityController<?> controller : screens)
			controller.destroy();
		// no screen leaves a progress dialog's window or a worker thread behind
		for (Dialog dialog : ShadowDialog.getShownDialogs())
			assertTrue(!(dialog instanceof ProgressDialog) || shadowOf(dialog).hasBeenDismissed());
		// Waits until no worker thread nested in MainActivity, ChartActivity or SensorsActivity is
		// still running, so none outlives the test.
		waitFor(() -> threadsOf(MainActivity.class) + threadsOf(ChartActivity.class) + threadsOf(SensorsActivity.class) == 0);
	}
}
