/*
 * Drives MainActivity through Robolectric against a device shell reached via the su on the PATH,
 * whose state is kept as files in the DEVICE_DATA directory. Each test launches a fresh activity,
 * acts through navigation-menu items, button labels and dialog buttons, then checks the latest
 * AlertDialog, started intents, toasts and what the shell reports. newDevice() empties that
 * directory before every test, so logs and flag files do not carry over. The helpers share the
 * activity field and the main looper, and each action ends with idle() so posted work and
 * animations finish before anything is read.
 */
package com.welsavo.terminaltoolbox;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_NEUTRAL;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The app on the rooted stand-in device of stubs/device, whose su /system/xbin holds. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * The market URI the app opens when a store app can take it. WEB is the page it falls back to.
     */
    private static final String STORE = "market://details?id=com.welsavo.terminaltoolbox";
    private static final String WEB = "https://play.google.com/store/apps/details?id=com.welsavo.terminaltoolbox";
    /**
     * The DEVICE_DATA environment variable must be set. new File(null) would throw while the class
     * loads.
     */
    private static final File DEVICE_DATA = new File(System.getenv("DEVICE_DATA"));
    /**
     * The six content panels. assertPanel() expects exactly one of them to be visible.
     */
    private static final int[] PANELS = {R.id.device1, R.id.reboot2, R.id.network3, R.id.app4, R.id.system5, R.id.display6};

    private MainActivity activity;

    @Before
    public void newDevice() {
        // listFiles() returns null when the directory is missing, and the loop condition then ends
        // at once.
        File[] state = DEVICE_DATA.listFiles();
        for (int i = 0; state != null && i < state.length; i++) {
            // Removing the log and flag files such as "denied" gives each test an unused device.
            state[i].delete();
        }
    }

    @Test
    public void launchShowsTheDeviceOnTheHomePanel() {
        // launch() assigns the field the other helpers read, so it must come first in every test.
        activity = launch();
        assertEquals("Terminal Toolbox", activity.toolbar.getTitle());
        assertPanel(R.id.device1);
        // Each label is its prefix followed by the Robolectric build value, so the expectations
        // track whatever Build reports.
        assertEquals("Your Device: " + Build.MODEL, text(R.id.deviceModel));
        assertEquals("Brand: " + Build.BRAND, text(R.id.deviceBrand));
        assertEquals("Build Fingerprint: " + Build.FINGERPRINT, text(R.id.deviceFingerprint));
        assertEquals("Build Tags: " + Build.TAGS, text(R.id.deviceTags));
        assertEquals("Build ID: ID: " + Build.ID, text(R.id.deviceID));
        assertEquals("Build Type: " + Build.TYPE, text(R.id.deviceType));
        // The first drawer item is the home entry, checked on launch.
        assertTrue(((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().getItem(0).isChecked());
    }

    @Test
    public void withoutRootTheDialogOnlyLetsTheUserLeave() throws IOException {
        // Everything in the lambda runs with /system/xbin removed, so the activity starts without
        // root.
        withoutRoot(() -> {
            activity = launch();
            assertEquals("Root is required", title());
            // Not cancelable, so back or an outside tap cannot dismiss it. Only its buttons
            // decide.
            assertFalse(shadowOf(dialog()).isCancelable());
            press(BUTTON_POSITIVE);
            assertEquals("http://www.xda-developers.com/root/", started().getDataString());
            assertTrue(activity.isFinishing());

            // A second launch is needed because the positive button already finished the first
            // activity.
            activity = launch();
            press(BUTTON_NEGATIVE);
            assertTrue(activity.isFinishing());
        });
    }

    @Test
    public void drawerItemsShowTheirPanelAloneAndBackClosesTheDrawerFirst() {
        activity = launch();
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        int[] items = {R.id.reboot, R.id.network, R.id.apps, R.id.sysinfo, R.id.display, R.id.home};
        int[] panels = {R.id.reboot2, R.id.network3, R.id.app4, R.id.system5, R.id.display6, R.id.device1};
        String[] titles = {"Reboot/Power Off", "Network Tools", "App Commands", "System Info", "Display Configuration", "Terminal Toolbox"};
        for (int i = 0; i < items.length; i++) {
            // Opening without animation makes the drawer open at once, so the assertion needs no
            // idle().
            drawer.openDrawer(GravityCompat.START, false);
            assertTrue(drawer.isDrawerOpen(GravityCompat.START));
            // Each item must show its panel alone and set the matching toolbar title. The last
            // item returns to home.
            navigate(items[i]);
            assertPanel(panels[i]);
            assertEquals(titles[i], activity.toolbar.getTitle());
            drawer.computeScroll(); // the drawer's next frame, after the time that idle() let pass
            idle();
            assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        }

        drawer.openDrawer(GravityCompat.START, false);
        // The first back only closes the drawer. The activity must not finish until the second
        // back.
        activity.onBackPressed();
        idle();
        drawer.computeScroll();
        idle();
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aboutFromTheOverflowAndTheDrawerRatesInTheStoreOrOnTheWeb() {
        activity = launch();
        // The overflow menu item and the drawer item must open the same About dialog.
        shadowOf(activity).clickMenuItem(R.id.aboutdots);
        assertEquals("About", title());
        press(BUTTON_POSITIVE);
        // With no resolve check in place yet, the market URI starts as is.
        assertEquals(STORE, started().getDataString());

        navigate(R.id.about);
        assertEquals("About", title());
        // From here on the market URI finds no activity, so positive must fall back to the web
        // page.
        webOnly();
        press(BUTTON_POSITIVE);
        assertEquals(WEB, started().getDataString());
    }

    @Test
    public void rateInTheDrawerOpensTheStoreOrTheWeb() {
        activity = launch();
        navigate(R.id.rate);
        assertEquals(STORE, started().getDataString());
        // The same fallback applies to the drawer's rate item once webOnly() is in effect.
        webOnly();
        navigate(R.id.rate);
        assertEquals(WEB, started().getDataString());
    }

    @Test
    public void outputCommandsShowTheDevicesOutputToCloseOrShare() {
        activity = launch();
        navigate(R.id.network);
        // Each button's dialog title is its own label, and its body contains a line from the
        // device's output.
        assertOutput("Network Configuration", "lo ");
        assertOutput("Network Statistics", "Active");
        navigate(R.id.sysinfo);
        assertOutput("System Properties", "[ro.product.model]: [Stand-in Device]");
        assertOutput("Device Uptime", "load average");
        assertOutput("App Permissions", "permission:android.permission.INTERNET");
        assertOutput("System Libraries", "library:android.test.runner");
        assertOutput("Device Features", "feature:android.hardware.wifi");
        assertOutput("System Users", "UserInfo{0:Owner:13}");

        String users = output();
        press(BUTTON_NEGATIVE);
        Intent chooser = started();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The shared text is the shown output without its "Output:\n" prefix.
        assertEquals(users, "Output:\n" + ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
        // The positive button only dismisses the dialog.
        press(BUTTON_POSITIVE);
        assertFalse(dialog().isShowing());
    }

    @Test
    public void customCommandRunsAsRootAndShowsOutputAndErrors() {
        activity = launch();
        activity.findViewById(R.id.fab).performClick();
        assertEquals("Custom Command", title());
        run("getprop ro.product.model");
        assertEquals("Output(getprop ro.product.model)", title());
        // A successful run shows only standard output after the "Output:" prefix, with no error
        // section.
        assertEquals("Output:\nStand-in Device\n", output());

        activity.findViewById(R.id.fab).performClick();
        run("nosuchcommand");
        // A failing command leaves standard output empty, so the error section follows at once and
        // names the command.
        assertTrue(output(), output().startsWith("Output:\n\nError:\n") && output().contains("nosuchcommand"));

        activity.findViewById(R.id.fab).performClick();
        run("");
        assertEquals("Error: No command entered", ShadowToast.getTextOfLatestToast());
        // An empty entry only shows a toast. The Custom Command dialog stays the latest dialog.
        assertEquals("Custom Command", title());
    }

    @Test
    public void pingShowsTheResultForTheHostTyped() {
        activity = launch();
        navigate(R.id.network);
        tap("Ping a Custom Host");
        run("localhost");
        assertEquals("Ping Results for localhost", title());
        assertTrue(output(), output().contains("1 packets transmitted, 1 received"));

        tap("Ping a Custom Host");
        run("");
        assertEquals("Error: No address entered", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void confirmedCommandsRunOnYesAndNothingOnNo() throws Exception {
        activity = launch();
        navigate(R.id.reboot);
        tap("Hardware Reboot");
        press(BUTTON_NEGATIVE);
        // The log file is created only when a confirmed command runs, so its absence shows that
        // "No" ran nothing.
        assertFalse(new File(DEVICE_DATA, "log").exists());

        assertConfirmed("Software Reboot", "runtime restarted");
        assertConfirmed("Hardware Reboot", "rebooted");
        assertConfirmed("Power Off", "powered off");
        assertConfirmed("Reboot into Recovery", "rebooted into recovery");
        assertConfirmed("Reboot into bootloader", "rebooted into bootloader");
        navigate(R.id.apps);
        assertConfirmed("Hang the Android System", "system hung");
        assertConfirmed("Stop the Runtime", "runtime stopped");
        assertConfirmed("Open a Random App", "random app opened (1 1)");

        navigate(R.id.display);
        // Sets overrides first so that the reset buttons have something to clear.
        device("wm size 720x1280\nwm density 320");
        tap("Reset Display Resolution");
        press(BUTTON_POSITIVE);
        tap("Reset Display Density");
        press(BUTTON_POSITIVE);
        // After both resets, neither query should report an override.
        assertFalse(device("wm size\nwm density").contains("Override"));
    }

    @Test
    public void adbOverWifiAndUsbSetTheAdbPortOnceConfirmed() throws Exception {
        activity = launch();
        navigate(R.id.network);
        tap("ADB over Wifi on/off");
        // In this dialog the neutral button leads to the Wifi confirmation and the positive button
        // to the USB one.
        press(BUTTON_NEUTRAL);
        assertEquals("Turn on ADB over Wifi", title());
        press(BUTTON_POSITIVE);
        // Output from device() includes the shell's trailing newline.
        assertEquals("5555\n", device("getprop service.adb.tcp.port"));

        tap("ADB over Wifi on/off");
        press(BUTTON_POSITIVE);
        assertEquals("Turn on ADB over USB", title());
        press(BUTTON_POSITIVE);
        assertEquals("-1\n", device("getprop service.adb.tcp.port"));
    }

    @Test
    public void resolutionPickedFromTheListIsSetOnceConfirmed() throws Exception {
        activity = launch();
        navigate(R.id.display);
        tap("Resolution Modification");
        press(BUTTON_POSITIVE);
        // The picker lists the app's size array in order. Item 0 is then expected to apply as
        // 720x1280.
        assertArrayEquals(activity.getResources().getStringArray(R.array.size), shadowOf(dialog()).getItems());
        shadowOf(dialog()).clickOnItem(0);
        assertEquals("Change Screen Resolution", title());
        press(BUTTON_POSITIVE);
        assertTrue(device("wm size").contains("Override size: 720x1280"));
    }

    @Test
    public void densityListShowsPpiAndSetsTheBareNumberOnceConfirmed() throws Exception {
        activity = launch();
        navigate(R.id.display);
        tap("Density Modification");
        press(BUTTON_POSITIVE);
        assertArrayEquals(new CharSequence[] {"240ppi", "320ppi", "480ppi"}, shadowOf(dialog()).getItems());
        shadowOf(dialog()).clickOnItem(1);
        assertEquals("Are you sure you want to change the screen density to 320ppi", shadowOf(dialog()).getMessage());
        press(BUTTON_POSITIVE);
        assertTrue(device("wm density").contains("Override density: 320\n"));
    }

    @Test
    public void outputCommandsWithoutSuSayThereIsNoRoot() throws IOException {
        withoutRoot(() -> {
            activity = launch();
            navigate(R.id.sysinfo);
            tap("Device Uptime");
            assertEquals("Output:\nTerminal Toolbox doesn't have root access.", output());
        });
    }

    @Test
    public void outputCommandsWhenRootIsDeniedShowTheRefusal() throws IOException {
        activity = launch();
        // A "denied" file in the state directory makes the device's su refuse. newDevice() clears
        // it before the next test even if the assertion fails.
        new File(DEVICE_DATA, "denied").createNewFile();
        navigate(R.id.sysinfo);
        tap("Device Uptime");
        assertTrue(output(), output().endsWith("Permission denied\n"));
        new File(DEVICE_DATA, "denied").delete();
    }

    private static MainActivity launch() {
        // setup() runs the activity through create, start and resume and makes it visible.
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Takes the device's su away from where isRooted() and the PATH find it while the test runs. */
    private static void withoutRoot(Runnable test) throws IOException {
        // /system/xbin must be a symbolic link, or readSymbolicLink throws before anything is
        // deleted.
        Path xbin = Paths.get("/system/xbin");
        Path device = Files.readSymbolicLink(xbin);
        Files.delete(xbin);
        try {
            test.run();
        } finally {
            // The finally block restores the link even when the test throws, so later tests find
            // su again.
            Files.createSymbolicLink(xbin, device);
        }
    }

    /** Runs commands in the device's root shell and gives their standard output. */
    private static String device(String commands) throws IOException {
        // Uses the host's su directly, outside the activity, to read or set device state.
        Process su = new ProcessBuilder("su").start();
        // The trailing exit and the close of stdin let the shell end, so readAllBytes() returns
        // once its output closes.
        su.getOutputStream().write((commands + "\nexit\n").getBytes());
        su.getOutputStream().close();
        // Standard error is not read, so only standard output comes back.
        return new String(su.getInputStream().readAllBytes());
    }

    /** Makes the store app missing: only a browser takes the web page. */
    private static void webOnly() {
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        // Only the web URL resolves, to this browser entry.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(WEB)), browser);
        // With checks on, starting an intent that no activity resolves throws
        // ActivityNotFoundException. That is how the market URI is refused.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
    }

    private void navigate(int item) {
        ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
        idle();
    }

    /** Taps the shown button with that label. */
    private void tap(String label) {
        ArrayList<View> shown = new ArrayList<>();
        // Matches views whose text contains the label, ignoring case, so the first Button found
        // wins.
        activity.getWindow().getDecorView().findViewsWithText(shown, label, View.FIND_VIEWS_WITH_TEXT);
        for (View view : shown) {
            if (view instanceof Button) {
                view.performClick();
                idle();
                return;
            }
        }
        // Fails the test when no Button with that text is found, for example because its panel is
        // hidden.
        throw new AssertionError(label + " is not shown");
    }

    private void assertPanel(int shown) {
        for (int panel : PANELS) {
            // A panel passes when it is visible exactly when it is the expected one, so a second
            // visible panel also fails.
            assertEquals(panel == shown, activity.findViewById(panel).getVisibility() == View.VISIBLE);
        }
    }

    private void assertOutput(String button, String expected) {
        tap(button);
        assertEquals(button, title());
        assertTrue(output(), output().contains(expected));
    }

    private void assertConfirmed(String button, String did) throws IOException {
        tap(button);
        press(BUTTON_POSITIVE);
        String log = new String(Files.readAllBytes(new File(DEVICE_DATA, "log").toPath()));
        // Only the last log line counts, because each confirmed command appends to the same log.
        assertTrue(log, log.endsWith(did + "\n"));
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void run(String typed) {
        ((EditText) shadowOf(dialog()).getView()).setText(typed);
        press(BUTTON_POSITIVE);
    }

    private static void press(int button) {
        // Robolectric's latest AlertDialog is the one pressed, so a dialog opened by the previous
        // press is the target.
        dialog().getButton(button).performClick();
        idle();
    }

    private static AlertDialog dialog() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static String title() {
        // Reads the title the dialog was built with, taken from its shadow.
        return shadowOf(dialog()).getTitle().toString();
    }

    private static String output() {
        // The body is a TextView with id dlgText inside the dialog's custom layout.
        return ((TextView) dialog().findViewById(R.id.dlgText)).getText().toString();
    }

    private static Intent started() {
        // Each call takes the next intent off the queue, so successive calls see the starts in
        // order.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private static void idle() {
        // Moves the paused main looper one second forward, running posted tasks and letting drawer
        // animations end.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }
}
