/*
 * Drives Start through Robolectric as a user would, then checks the screens, dialogs, started
 * intents and stored settings that follow. setUp opens the same preferences file that Settings
 * uses, so tests seed settings before a launch and read them back afterwards. The helpers create
 * Start, pump the main looper until a condition holds, and read the latest alert dialog or the
 * next started activity. Product variants are chosen by rewriting the application label, since
 * Settings tells products apart by words in that name. The camera, scanner and store screens never
 * run; tests only inspect the intents Start sends to them.
 */
package com.fentetor.SECuRETSpyCamLib;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.TextView;

import com.beltetor.sdk.comm.InProcessService;
import com.beltetor.sdk.comm.persistence.DBTransactions;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * What Start does, tried as a user would: press, pick, answer, and look at what comes out.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
	Application app;
	SharedPreferences prefs;
	/**
	 * Holds the controller of the most recent Start; create replaces it, so later pause, resume or
	 * destroy calls act on the newest instance.
	 */
	ActivityController<Start> ctl;
	Start start;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		// This name must match Settings.PREFS_NAME, which is private there; if either changes,
		// seeded values stop reaching Start.
		prefs = app.getSharedPreferences("SECuRETCamBETASettings", Context.MODE_PRIVATE);
	}

	String str(int id) {
		return app.getString(id);
	}

	void set(int key, boolean value) {
		// commit writes synchronously, so the value is already stored when the next launch reads
		// it.
		prefs.edit().putBoolean(str(key), value).commit();
	}

	/** Creates, starts, resumes and shows Start, and waits for its licence check to enable it. */
	Start launch() {
		create(new Intent(app, Start.class));
		// For full builds the licence answer is posted to a handler, so the button may turn
		// enabled only after the main looper has run; waitFor pumps it.
		waitFor(() -> view(R.id.start_bt_start).isEnabled());
		return start;
	}

	void create(Intent intent) {
		// setup takes Start through create, start, resume and visible, so resume-time work is done
		// when this returns.
		ctl = Robolectric.buildActivity(Start.class, intent).setup();
		start = ctl.get();
	}

	@SuppressWarnings("unchecked")
	<T extends View> T view(int id) {
		return (T) start.findViewById(id);
	}

	static void waitFor(BooleanSupplier condition) {
		// The test fails after 10 seconds instead of hanging. Each pass idles the main looper so
		// runnables posted from background threads are run, and sleeps 10 ms to let those threads
		// advance.
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				fail("timed out");
			}
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	static AlertDialog dialog() {
		// The most recently shown alert dialog, even if it was dismissed since; tests compare it
		// by identity to prove no new dialog appeared.
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	static String message() {
		return shadowOf(dialog()).getMessage().toString();
	}

	static void press(int button) {
		dialog().getButton(button).performClick();
		// The idle lets whatever the click posts, such as a new activity or dialog, happen before
		// the test checks it.
		shadowOf(Looper.getMainLooper()).idle();
	}

	Intent next() {
		// Each call consumes one started intent, so null means Start launched nothing since the
		// previous call.
		return shadowOf(start).getNextStartedActivity();
	}

	boolean camera(Intent intent) {
		// Null-safe so it can wrap next() directly.
		return intent != null && intent.getComponent().getClassName().equals(camtest01.class.getName());
	}

	@Test
	public void demoNeedsNoLicenceAndShowsTheEulaOnceThenTheUpdateTextOnce() {
		launch();
		assertTrue(view(R.id.start_bt_start).isEnabled());
		assertEquals(View.VISIBLE, view(R.id.start_ll_beta).getVisibility());
		// The first launch of a demo shows the EULA and records that it was shown.
		assertEquals(str(R.string.eula), message());

		launch();
		// The second launch sees the EULA as shown, so the update text comes, with the upgrade
		// text appended because this build is a demo.
		assertTrue(message().startsWith(str(R.string.update_text)));
		assertTrue(message().endsWith(str(R.string.upgrade_text)));
		AlertDialog shown = dialog();

		launch();
		// Same version, so no update text this time and the latest dialog is still the earlier
		// one.
		assertTrue(dialog() == shown);
	}

	@Test
	public void fullBuildIsRefusedByTheLicenceServerAndStaysDisabled() {
		set(R.string._getJarUpgradedKey, true);
		// With the purchase flag stored, isDemoProduct is false and Start asks the licence server;
		// this test expects a refusal, whose text reaches the beta banner asynchronously.
		create(new Intent(app, Start.class));
		TextView beta = view(R.id.start_tv_beta);
		waitFor(() -> beta.getText().toString().equals("This copy is not licensed."));
		assertTrue(beta.isShown());
		assertFalse(view(R.id.start_bt_start).isEnabled());
		assertEquals(str(R.string.no_license), message());
		// The refusal dialog offers no rewards button, so its neutral button is hidden.
		assertEquals(View.GONE, dialog().getButton(AlertDialog.BUTTON_NEUTRAL).getVisibility());
		// Cancelling the refusal must finish Start, leaving an unlicensed copy no way to the
		// camera.
		press(AlertDialog.BUTTON_NEGATIVE);
		assertTrue(start.isFinishing());
	}

	@Test
	public void startWarnsOnceThenOpensTheCameraAndLongPressNeedsQuickStart() {
		launch();
		Button bt = view(R.id.start_bt_start);
		bt.performClick();
		// The first press shows the warning dialog instead of starting the camera.
		assertNull(next());
		((CheckBox) dialog().findViewById(R.id.show_again_cb_show_again)).setChecked(true);
		press(AlertDialog.BUTTON_POSITIVE);
		assertFalse(prefs.getBoolean(str(R.string._showWarningOnStartKey), true));
		Intent i = next();
		assertTrue(camera(i));
		assertFalse(i.getBooleanExtra(str(R.string._quickStartKey), true));
		// With no Wi-Fi connection the address extra carries the dash used for a missing value.
		assertEquals("-", i.getStringExtra(Start.BUNDLE_IP));

		bt.performClick();
		assertTrue(camera(next()));

		bt.performLongClick();
		// A long press does nothing until quick start is on; the pause and resume make Start
		// reread the setting.
		assertNull(next());
		set(R.string._quickStartKey, true);
		ctl.pause().resume();
		bt.performLongClick();
		assertTrue(next().getBooleanExtra(str(R.string._quickStartKey), false));
	}

	@Test
	public void autoStartOpensTheCameraAtOnce() {
		set(R.string._autoScreenDimKey, true);
		// With the auto-start extra Start opens the camera during setup, with no press or warning,
		// passing the auto-start and auto screen dim flags on.
		create(new Intent(app, Start.class).putExtra(str(R.string._autoStartModeKey), true));
		Intent i = next();
		assertTrue(camera(i));
		assertTrue(i.getBooleanExtra(str(R.string._autoStartModeKey), false));
		assertTrue(i.getBooleanExtra(str(R.string._autoScreenDimKey), false));
		assertTrue(view(R.id.start_bt_start).isEnabled());
	}

	@Test
	public void settingsOpenFromButtonMenuAndManualAndStartReadsThemBack() {
		launch();
		view(R.id.start_bt_settings).performClick();
		assertEquals(Settings.class.getName(), next().getComponent().getClassName());
		shadowOf(start).clickMenuItem(Menu.FIRST);
		assertEquals(Settings.class.getName(), next().getComponent().getClassName());
		view(R.id.start_bt_manual).performClick();
		Intent manual = next();
		// The manual button opens Settings directly on the webcam screen through the prefScreen
		// extra, which Settings.onCreate resolves with findPreference.
		assertEquals(str(R.string._webcamSettingsKey), manual.getStringExtra("prefScreen"));

		// Editing through real Settings activities writes to the shared file, showing that
		// Settings and Start use the same one.
		Settings webcam = Robolectric.buildActivity(Settings.class, manual).setup().get();
		assertEquals(str(R.string._webcamSettingsKey), webcam.getPreferenceScreen().getKey());
		((android.preference.EditTextPreference) webcam.findPreference(str(R.string._portKey))).setText("9000");
		Settings main = Robolectric.buildActivity(Settings.class).setup().get();
		((android.preference.CheckBoxPreference) main.findPreference(str(R.string._miniGalleryKey))).setChecked(false);

		assertEquals("9000", prefs.getString(str(R.string._portKey), null));
		// Start reads settings on resume, not live: the gallery stays visible until the pause and
		// resume.
		assertEquals(View.VISIBLE, view(R.id.start_gl_gallery).getVisibility());
		ctl.pause().resume();
		assertEquals(View.GONE, view(R.id.start_gl_gallery).getVisibility());
	}

	@Test
	public void webCamChoiceIsSavedAndTurnsStartIntoReceiveWarningOnce() {
		launch();
		view(R.id.start_rb_webcam).performClick();
		assertFalse(prefs.getBoolean(str(R.string._phonecamOrWebcamKey), true));
		// The web cam warning has an empty message; its text sits in the custom title view
		// instead.
		assertTrue(message().isEmpty());
		assertEquals(str(R.string.remote_cam_info), ((TextView) dialog().findViewById(R.id.show_again_tv_title)).getText().toString());
		assertEquals(str(R.string.receive), ((Button) view(R.id.start_bt_start)).getText().toString());
		assertEquals(View.GONE, view(R.id.start_gl_gallery).getVisibility());
		assertEquals(View.VISIBLE, view(R.id.start_ll_babycam_receiver_wrap).getVisibility());
		AlertDialog warning = dialog();

		view(R.id.start_rb_phonecam).performClick();
		assertTrue(prefs.getBoolean(str(R.string._phonecamOrWebcamKey), false));
		assertEquals(str(R.string.start), ((Button) view(R.id.start_bt_start)).getText().toString());
		assertEquals(View.VISIBLE, view(R.id.start_gl_gallery).getVisibility());
		view(R.id.start_rb_webcam).performClick();
		// Switching back and forth does not repeat the warning, so the latest dialog is still the
		// first one.
		assertTrue(dialog() == warning);
	}

	/**
	 * Empty files are enough for the listing; modification times are set explicitly so the
	 * newest-first order does not depend on creation timing.
	 */
	File capture(File dir, String name, long modified) throws Exception {
		File f = new File(dir, name);
		f.createNewFile();
		f.setLastModified(modified);
		return f;
	}

	/**
	 * Reads Start's private mThread by reflection, waits until that thread exists and has
	 * finished, then idles once more so what it posted reaches the gallery. Renaming the field
	 * breaks this helper.
	 */
	void waitForGallery() throws Exception {
		Field f = Start.class.getDeclaredField("mThread");
		f.setAccessible(true);
		waitFor(() -> {
			try {
				Thread t = (Thread) f.get(start);
				return t != null && !t.isAlive();
			} catch (IllegalAccessException e) {
				throw new AssertionError(e);
			}
		});
		shadowOf(Looper.getMainLooper()).idle();
	}

	void tap(int position) {
		Gallery g = view(R.id.start_gl_gallery);
		// A null view is passed, so the item click handling must work from the position alone.
		g.performItemClick(null, position, position);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void galleryListsNewestCapturesFirstPadsAndOffersViewDeleteShare() throws Exception {
		// Marks external storage mounted so Start's storage check lets it list the capture folder.
		org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
		File dir = new File(Settings.getFolderPath(app));
		dir.mkdirs();
		// The upper-case extension checks that the listing accepts image extensions in any case.
		File photo = new File(dir, "older.PNG");
		try (FileOutputStream out = new FileOutputStream(photo)) {
			// A real decodable image is needed, since its thumbnail is decoded from the file and
			// its centre pixel is checked.
			Bitmap red = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
			red.eraseColor(Color.RED);
			red.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		photo.setLastModified(1000000);
		File video = capture(dir, "newer.mp4", 2000000);
		// A text file is not a capture and must be left out.
		capture(dir, "notes.txt", 3000000);
		launch();
		waitForGallery();
		Gallery g = view(R.id.start_gl_gallery);
		// Six entries: the newer video at 0, the older photo at 1, then four placeholders.
		assertEquals(6, g.getAdapter().getCount());
		Bitmap thumb = ((BitmapDrawable) ((ImageView) g.getAdapter().getView(1, null, g)).getDrawable()).getBitmap();
		assertEquals(Color.RED, thumb.getPixel(thumb.getWidth() / 2, thumb.getHeight() / 2));

		tap(0);
		// A capture offers three actions, in order: view, delete and share.
		assertEquals(3, shadowOf(dialog()).getItems().length);
		shadowOf(dialog()).clickOnItem(0);
		Intent i = next();
		assertEquals(Uri.fromFile(video), i.getData());
		assertEquals("video/*", i.getType());

		tap(1);
		shadowOf(dialog()).clickOnItem(2);
		// Share goes through a chooser, so the send intent is nested in EXTRA_INTENT.
		i = next().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, i.getAction());
		assertEquals("image/*", i.getType());

		tap(2);
		// A placeholder shows a hint instead of the action menu.
		assertEquals(str(R.string.images_will_appear_here), message());

		tap(1);
		shadowOf(dialog()).clickOnItem(1);
		// Deleting asks first, removes the file, and rebuilds the list on the thread, after which
		// position 1 is a placeholder.
		assertEquals(str(R.string.sure_delete_capture), message());
		press(AlertDialog.BUTTON_POSITIVE);
		assertFalse(photo.exists());
		waitForGallery();
		tap(1);
		assertEquals(str(R.string.images_will_appear_here), message());

		// A capture removed behind Start's back stays listed until a rebuild; tapping it shows a
		// toast instead of launching a viewer.
		video.delete();
		tap(0);
		assertEquals(str(R.string.could_not_locate_image), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void galleryDrawsNothingForPlaceholdersDroppedOnPause() {
		launch();
		ctl.pause();
		Gallery g = view(R.id.start_gl_gallery);
		ImageView iv = (ImageView) g.getAdapter().getView(0, null, g);
		// After pause a placeholder still gets a BitmapDrawable, but one with no bitmap, so
		// nothing is drawn.
		assertNull(((BitmapDrawable) iv.getDrawable()).getBitmap());
	}

	@Test
	public void helpShowsTheInstructionsAndScanOpensTheScanner() {
		launch();
		view(R.id.start_bt_help).performClick();
		assertEquals(str(R.string.instruction_text), message());
		// Menu.FIRST + 2 is help and shows the same text as the button.
		shadowOf(start).clickMenuItem(Menu.FIRST + 2);
		assertEquals(str(R.string.instruction_text), message());
		view(R.id.start_bt_scan).performClick();
		assertEquals(UPnPScanner.class.getName(), next().getComponent().getClassName());
	}

	@Test
	public void menuOffersUpgradeAboutAndMoreAppsButNoPurchaseToggle() {
		launch();
		RoboMenu menu = new RoboMenu(start);
		// The menu is built by hand on a RoboMenu so the test can check which items exist; a demo
		// has no Menu.FIRST + 5.
		start.onCreateOptionsMenu(menu);
		assertNotNull(menu.findItem(Menu.FIRST + 1));
		assertNotNull(menu.findItem(Menu.FIRST + 4));
		assertNull(menu.findItem(Menu.FIRST + 5));

		shadowOf(start).clickMenuItem(Menu.FIRST + 1);
		assertEquals(str(R.string.get_pro_version), message());
		press(AlertDialog.BUTTON_POSITIVE);
		// The app link means doUpgrade chose neither the SlideMe link nor a non-empty Amazon link
		// for this channel.
		assertEquals(Uri.parse(str(R.string._appLink)), next().getData());

		view(R.id.start_bt_upgrade).performClick();
		assertEquals(str(R.string.get_pro_version), message());

		shadowOf(start).clickMenuItem(Menu.FIRST + 3);
		assertEquals(str(R.string.app_name) + "\nVersion 1.0", message());

		shadowOf(start).clickMenuItem(Menu.FIRST + 4);
		assertEquals(Uri.parse(str(R.string._moreAppsLink)), next().getData());
	}

	void back() {
		// Both key halves are sent, because back is handled when the key is released.
		start.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		start.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}

	@Test
	public void demoBackShowsTheInterstitialWhoseCloseFinishesStart() {
		launch();
		back();
		assertFalse(start.isFinishing());
		// In a demo, back shows an interstitial first, and Start finishes only once the ad closes,
		// within 250 ms of looper time.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
		assertTrue(start.isFinishing());
	}

	@Test
	public void backWithoutAnAdIsNormal() {
		set(R.string._getJarUpgradedKey, true);
		create(new Intent(app, Start.class));
		back();
		// A non-demo shows no ad, so back finishes Start at once.
		assertTrue(start.isFinishing());
	}

	Intent startCamera() {
		view(R.id.start_bt_start).performClick();
		return next();
	}

	@Test
	public void cameraResultsExitOrOfferTheUpgrade() {
		set(R.string._showWarningOnStartKey, false);
		launch();
		// Outcomes expected per result code: 1 keeps Start open, 4 shows the end-of-demo offer
		// whose neutral button restarts the camera, 3 finishes Start, and 2 finishes it when
		// exitOnBack is set.
		shadowOf(start).receiveResult(startCamera(), 1, null);
		assertFalse(start.isFinishing());
		shadowOf(start).receiveResult(startCamera(), 4, null);
		assertEquals(str(R.string.end_of_demo), shadowOf(dialog()).getTitle().toString());
		press(AlertDialog.BUTTON_NEUTRAL);
		Intent camera = next();
		assertTrue(camera(camera));
		shadowOf(start).receiveResult(camera, 3, null);
		assertTrue(start.isFinishing());

		set(R.string._exitOnBackKey, true);
		launch();
		shadowOf(start).receiveResult(startCamera(), 2, null);
		assertTrue(start.isFinishing());
	}

	void buyWithRewards() {
		view(R.id.start_bt_upgrade).performClick();
		press(AlertDialog.BUTTON_NEUTRAL);
		// An empty SDK transaction table is taken as the sign that the queued purchase was
		// processed; the idle then lets the result reach RewardsReceiver.
		DBTransactions db = new DBTransactions(app);
		try {
			waitFor(() -> db.getRecordCount() == 0);
		} finally {
			db.close();
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void rewardsPurchaseEndsTheDemoOnlyWhenPaid() {
		launch();
		buyWithRewards();
		// Without funds the purchase does not succeed, so the flag stays unset and the app stays a
		// demo.
		assertFalse(prefs.getBoolean(str(R.string._getJarUpgradedKey), false));
		assertTrue(Settings.isDemoProduct(app));

		// Funding exactly the product cost lets the second try succeed; the stored flag then makes
		// a new Start hide the beta banner.
		InProcessService.addFunds(app.getResources().getInteger(R.integer._productCost));
		buyWithRewards();
		assertTrue(prefs.getBoolean(str(R.string._getJarUpgradedKey), false));
		create(new Intent(app, Start.class));
		assertEquals(View.GONE, view(R.id.start_ll_beta).getVisibility());
	}

	@Test
	public void rotationKeepsStartEnabledAndTheSettingsShown() {
		set(R.string._phonecamOrWebcamKey, false);
		launch();
		android.content.res.Configuration landscape = new android.content.res.Configuration(start.getResources().getConfiguration());
		landscape.orientation = android.content.res.Configuration.ORIENTATION_LANDSCAPE;
		ctl.configurationChange(landscape);
		// The same instance afterwards shows Start is not recreated, and the checks confirm the
		// web cam choice and the enabled button survive.
		assertTrue(ctl.get() == start);
		assertTrue(view(R.id.start_bt_start).isEnabled());
		assertTrue(((android.widget.RadioButton) view(R.id.start_rb_webcam)).isChecked());
		assertEquals(str(R.string.receive), ((Button) view(R.id.start_bt_start)).getText().toString());
	}

	// The product app is told by its name, as the launcher shows it

	void product(String name) {
		// loadLabel returns nonLocalizedLabel when it is set, so this switches the product without
		// touching resources.
		app.getApplicationInfo().nonLocalizedLabel = name;
	}

	android.net.wifi.WifiManager wifi() {
		return (android.net.wifi.WifiManager) app.getSystemService(android.content.Context.WIFI_SERVICE);
	}

	String text(int id) {
		return ((TextView) view(id)).getText().toString();
	}

	int image(int id) {
		// The resource a drawable was made from, used to tell the on and off icons apart.
		return shadowOf(((ImageView) view(id)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void liveStreamShowsTheWiFiStatusAndStartsWithItsAddress() throws Exception {
		product("Spy Camera Live Stream DEMO");
		wifi().setWifiEnabled(true);
		android.net.wifi.WifiInfo info = org.robolectric.shadows.ShadowWifiInfo.newInstance();
		shadowOf(info).setSSID("HomeNet");
		shadowOf(info).setInetAddress(java.net.InetAddress.getByAddress(new byte[] { 10, 0, 2, 15 }));
		shadowOf(info).setSupplicantState(android.net.wifi.SupplicantState.COMPLETED);
		shadowOf(wifi()).setConnectionInfo(info);
		set(R.string._showWarningOnStartKey, false);
		launch();
		waitFor(() -> text(R.id.start_tv_ip_data).equals("10.0.2.15"));
		assertEquals(View.VISIBLE, view(R.id.start_ll_wifi_status).getVisibility());
		assertEquals(View.GONE, view(R.id.start_rg_phonecam_or_webcam).getVisibility());
		assertEquals(R.drawable.title_live_stream, image(R.id.start_iv_title));
		assertEquals(R.drawable.on, image(R.id.start_iv_wifi_connected));
		assertEquals("HomeNet", text(R.id.start_tv_ssid_data));
		// Live Stream reports two ports joined by an ampersand.
		assertEquals("8080 & 8081", text(R.id.start_tv_port_data));
		assertEquals("10.0.2.15", startCamera().getStringExtra(Start.BUNDLE_IP));
		view(R.id.start_bt_help).performClick();
		assertEquals(str(R.string.instruction_live_stream_text), message());
		// getFolderPath drops DEMO and every space: "Spy Camera Live Stream DEMO" gives
		// "SpyCameraLiveStream".
		assertTrue(Settings.getFolderPath(app).endsWith("/SpyCameraLiveStream"));
	}

	@Test
	public void babyCamReceiverWithoutConnectionReportsDashes() {
		product("Spy Camera Baby Cam Receiver DEMO");
		wifi().setWifiEnabled(true);
		launch();
		// Without connection info the state is never COMPLETED, so SSID and address are dashes,
		// and the port is too, since WiFiStatusThread reports a dash port whenever the address is
		// one.
		waitFor(() -> image(R.id.start_iv_wifi_enabled) == R.drawable.on);
		assertEquals(R.drawable.off, image(R.id.start_iv_wifi_connected));
		assertEquals("-", text(R.id.start_tv_ssid_data));
		assertEquals("-", text(R.id.start_tv_ip_data));
		assertEquals("-", text(R.id.start_tv_port_data));
		assertEquals(View.GONE, view(R.id.start_ll_wifi_status_row_4).getVisibility());
		assertEquals(str(R.string.webcam_settings_2), text(R.id.start_tv_receiving_from));
		assertEquals(str(R.string.receive), text(R.id.start_bt_start));
		assertEquals(View.GONE, view(R.id.start_gl_gallery).getVisibility());
	}

	@Test
	public void autoWiFiIsTurnedOffAtExitOnlyWhenTheAppTurnedItOn() {
		product("Spy Camera Groovy Cam DEMO");
		set(R.string._autoWifiOnKey, true);
		wifi().setWifiEnabled(false);
		launch();
		// With auto Wi-Fi set, Start turns Wi-Fi on at launch and turns it off at destroy only if
		// it was off before; when already on, it is left on.
		assertTrue(wifi().isWifiEnabled());
		ctl.pause().stop().destroy();
		assertFalse(wifi().isWifiEnabled());

		wifi().setWifiEnabled(true);
		launch();
		ctl.pause().stop().destroy();
		assertTrue(wifi().isWifiEnabled());
	}

	@Test
	public void remoteControlShowsItsSmsHelp() {
		product("Spy Camera Remote Control DEMO");
		launch();
		assertEquals(View.VISIBLE, view(R.id.start_ll_remote_control).getVisibility());
		assertEquals(View.GONE, view(R.id.start_ll_wifi_status).getVisibility());
		// Buttons and texts are paired by index.
		int[] buttons = { R.id.start_bt_photo_sms_format, R.id.start_bt_photo_sms_example, R.id.start_bt_video_sms_format, R.id.start_bt_video_sms_example };
		int[] texts = { R.string.photo_sms_format, R.string.photo_sms_example, R.string.video_sms_format, R.string.video_sms_example };
		for (int i = 0; i < buttons.length; i++) {
			view(buttons[i]).performClick();
			assertEquals(str(texts[i]), message());
		}
	}

	@Test
	public void wildlifeMakesItsManifestAndNotificationFolders() {
		product("Spy Camera Wildlife DEMO");
		launch();
		// The Wildlife product creates both subfolders during launch.
		assertTrue(new File(Settings.getManifestFolderPath(app)).isDirectory());
		assertTrue(new File(Settings.getNotificationFolderPath(app)).isDirectory());
	}
}
