/*
 * Runs shell commands as root from a single screen with six panels that a navigation drawer
 * switches between. onCreate shows the device panel, filled from Build fields, wires the toolbar,
 * drawer and floating button, and warns when no su binary is found. The button handlers all pass
 * through two helpers. CommandWithDisplay runs a command in an su shell, collects its output up to
 * a marker line, and shows it in a dialog that can share the text. CommandWithoutDisplay asks
 * Yes/No first, then runs the command and waits for the shell to exit without showing output.
 */
package com.welsavo.terminaltoolbox;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.NavigationView;
import android.support.design.widget.Snackbar;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * Registered in onCreate as its own drawer listener, so drawer taps arrive in
 * onNavigationItemSelected.
 */
public class MainActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener {

    //information
    TextView deviceInfo;
    /**
     * Assigned in onCreate; onNavigationItemSelected sets titles on it, so it must be set before
     * any drawer tap.
     */
    Toolbar toolbar;

    /**
     * Panel number: 1 device, 2 reboot, 3 network, 4 apps, 5 system info, 6 display. It starts at
     * 1 to match the device panel that onCreate shows.
     */
    int currentLayout = 1;
    /**
     * The panel fields are filled and used only in onCreate; onNavigationItemSelected looks the
     * same views up again into locals of the same names.
     */
    LinearLayout deviceLayout;
    LinearLayout rebootLayout;
    LinearLayout networkLayout;
    LinearLayout appLayout;
    LinearLayout systemLayout;
    LinearLayout displayLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The content view must be set before any findViewById call below, or the lookups find
        // nothing.
        setContentView(R.layout.activity_main);

        //layouts
        deviceLayout = findViewById(R.id.device1);
        rebootLayout = findViewById(R.id.reboot2);
        networkLayout = findViewById(R.id.network3);
        appLayout = findViewById(R.id.app4);
        systemLayout = findViewById(R.id.system5);
        displayLayout = findViewById(R.id.display6);

        // Every panel is hidden first and then only the device panel is shown, so the start state
        // does not depend on the visibility set in the layout XML.
        deviceLayout.setVisibility(View.GONE);
        rebootLayout.setVisibility(View.GONE);
        networkLayout.setVisibility(View.GONE);
        appLayout.setVisibility(View.GONE);
        systemLayout.setVisibility(View.GONE);
        displayLayout.setVisibility(View.GONE);

        //set home layout
        deviceLayout.setVisibility(View.VISIBLE);

        //set toolbar
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        deviceInfo = findViewById(R.id.deviceModel);
        // One TextView field is reused for each row: every lookup replaces the reference, and each
        // row gets a label plus one android.os.Build constant.
        deviceInfo.setText("Your Device: " + android.os.Build.MODEL);
        deviceInfo = findViewById(R.id.deviceBrand);
        deviceInfo.setText("Brand: " + android.os.Build.BRAND);
        deviceInfo = findViewById(R.id.deviceFingerprint);
        deviceInfo.setText("Build Fingerprint: " + android.os.Build.FINGERPRINT);
        deviceInfo = findViewById(R.id.deviceTags);
        deviceInfo.setText("Build Tags: " + android.os.Build.TAGS);
        deviceInfo = findViewById(R.id.deviceID);
        deviceInfo.setText("Build ID: ID: " + android.os.Build.ID);
        deviceInfo = findViewById(R.id.deviceType);
        deviceInfo.setText("Build Type: " + android.os.Build.TYPE);

        // The floating button opens the free-text command prompt for the view it was tapped from.
        FloatingActionButton fab = findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CustomCommand(view);
            }
        });

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        // The toggle connects the toolbar's drawer icon to the drawer; syncState puts the icon in
        // step with whether the drawer is open right now.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.setDrawerListener(toggle);
        toggle.syncState();

        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        // Item 0 is checked so the drawer marks the first entry as current, which matches the
        // device panel shown above.
        navigationView.getMenu().getItem(0).setChecked(true);

        // The check only looks for an su file on disk, not whether su grants access. The dialog
        // cannot be cancelled, so the user must choose Learn More, which opens a web page and
        // finishes the activity, or Exit, which finishes it.
        if (isRooted() == false) {

            AlertDialog.Builder builder1 = new AlertDialog.Builder(MainActivity.this);
            builder1.setTitle("Root is required");
            builder1.setMessage("Terminal Toolbox relies on root access aka \"superuser\" or \"su\" to perform its commands. Without superuser it won't run correctly." +
                    "To learn more about root access tap Learn More.");
            builder1.setPositiveButton("Learn More", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    String url = "http://www.xda-developers.com/root/";
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse(url));
                    startActivity(i);
                    finish();
                }
            });
            builder1.setCancelable(false);
            builder1.setNegativeButton(
                    "Exit",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            finish();
                        }
                    }
            );
            AlertDialog alert1 = builder1.create();
            alert1.show();
        }
    }

    @Override
    public void onBackPressed() {
        // Back closes an open drawer first; the default back action runs only when the drawer is
        // already closed.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Long snackbar anchored to the given view; its "Action" label has a null listener.
     */
    public void newSnackbarMessage(String message, View view) {
        Snackbar snackbar = Snackbar.make(view, message, Snackbar.LENGTH_LONG).setAction("Action", null);
        snackbar.show();
    }

    /**
     * Long toast in this activity's context, used for empty-input and no-root errors.
     */
    public void newToastMessage(String message) {
        Toast toast = Toast.makeText(this, message, Toast.LENGTH_LONG);
        toast.show();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        // Returning true lets the inflated menu be displayed.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        boolean handled;
        // Only the about item is handled here; every other item goes to the superclass, whose
        // answer is returned.
        if (item.getItemId() == R.id.aboutdots) {
            About();
            handled = true;
        } else {
            handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {

        // These locals shadow the fields of the same names but look up the same ids, so they refer
        // to the same panel views.
        final LinearLayout deviceLayout = findViewById(R.id.device1);
        final LinearLayout rebootLayout = findViewById(R.id.reboot2);
        final LinearLayout networkLayout = findViewById(R.id.network3);
        final LinearLayout appLayout = findViewById(R.id.app4);
        final LinearLayout systemLayout = findViewById(R.id.system5);
        final LinearLayout displayLayout = findViewById(R.id.display6);

        // Handle navigation view item clicks here.
        int id = item.getItemId();

        // Each panel branch hides all six panels, shows one, and sets the title and currentLayout.
        // For example, the network item leaves panel 3 visible, with title "Network Tools" and
        // currentLayout 3.
        if (id == R.id.home) {
            deviceLayout.setVisibility(View.GONE);
            rebootLayout.setVisibility(View.GONE);
            networkLayout.setVisibility(View.GONE);
            appLayout.setVisibility(View.GONE);
            systemLayout.setVisibility(View.GONE);
            displayLayout.setVisibility(View.GONE);
            deviceLayout.setVisibility(View.VISIBLE);
            toolbar.setTitle("Terminal Toolbox");
            currentLayout = 1;
        } else if (id == R.id.reboot) {
            deviceLayout.setVisibility(View.GONE);
            rebootLayout.setVisibility(View.GONE);
            networkLayout.setVisibility(View.GONE);
            appLayout.setVisibility(View.GONE);
            systemLayout.setVisibility(View.GONE);
            displayLayout.setVisibility(View.GONE);
            rebootLayout.setVisibility(View.VISIBLE);
            toolbar.setTitle("Reboot/Power Off");
            currentLayout = 2;
        } else if (id == R.id.network) {
            deviceLayout.setVisibility(View.GONE);
            rebootLayout.setVisibility(View.GONE);
            networkLayout.setVisibility(View.GONE);
            appLayout.setVisibility(View.GONE);
            systemLayout.setVisibility(View.GONE);
            displayLayout.setVisibility(View.GONE);
            networkLayout.setVisibility(View.VISIBLE);
            toolbar.setTitle("Network Tools");
            currentLayout = 3;
        } else if (id == R.id.apps) {
            deviceLayout.setVisibility(View.GONE);
            rebootLayout.setVisibility(View.GONE);
            networkLayout.setVisibility(View.GONE);
            appLayout.setVisibility(View.GONE);
            systemLayout.setVisibility(View.GONE);
            displayLayout.setVisibility(View.GONE);
            appLayout.setVisibility(View.VISIBLE);
            currentLayout = 4;
            toolbar.setTitle("App Commands");
        } else if (id == R.id.sysinfo) {
            deviceLayout.setVisibility(View.GONE);
            rebootLayout.setVisibility(View.GONE);
            networkLayout.setVisibility(View.GONE);
            appLayout.setVisibility(View.GONE);
            systemLayout.setVisibility(View.GONE);
            displayLayout.setVisibility(View.GONE);
            systemLayout.setVisibility(View.VISIBLE);
            currentLayout = 5;
            toolbar.setTitle("System Info");
        } else if (id == R.id.display) {
            deviceLayout.setVisibility(View.GONE);
            rebootLayout.setVisibility(View.GONE);
            networkLayout.setVisibility(View.GONE);
            appLayout.setVisibility(View.GONE);
            systemLayout.setVisibility(View.GONE);
            displayLayout.setVisibility(View.GONE);
            displayLayout.setVisibility(View.VISIBLE);
            currentLayout = 6;
            toolbar.setTitle("Display Configuration");
        } else if (id == R.id.about) {
            About();
        } else if (id == R.id.rate) {
        // Tries the store app's market: URI first; if no activity handles it,
        // ActivityNotFoundException switches to the store's https page.
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.welsavo.terminaltoolbox")));
        } catch (ActivityNotFoundException anfe) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.welsavo.terminaltoolbox")));
        }
    }

        // The drawer closes after every tap, including ids that match no branch. Returning true
        // marks the tapped item as selected.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    /**
     * Looks for a file named su in a fixed list of directories, joining each directory with the
     * name and stopping at the first hit. For example, if only /system/xbin/su exists, the third
     * check returns true. The outer if always runs because found starts false. Only existence is
     * checked, not permissions.
     */
    public static boolean isRooted() {
        boolean found = false;
        String filename = "su";
        if (!found) {
            // Each entry ends with a slash so that plain concatenation forms the full path; the
            // last entry checks su at the filesystem root.
            String[] places = {"/sbin/", "/system/bin/", "/system/xbin/",
                    "/data/local/xbin/", "/data/local/bin/",
                    "/system/sd/xbin/", "/system/bin/failsafe/", "/data/local/",
                    "/"};
            for (String where : places) {
                if (new File(where + filename).exists()) {
                    found = true;
                    break;
                }
            }
        }
        return found;
    }

    /**
     * Runs one command in a new su shell, joins its stdout with any stderr, and shows the result
     * in a dialog with Close and Share buttons. Any IOException along the way replaces all output
     * with a no-root message.
     */
    public void CommandWithDisplay(String title, String command, final View view) {
        String outputString = null;

        try {

            // If su cannot be started, exec throws IOException and the catch below supplies the
            // no-root text. If su starts but refuses, the shell ends, and the loop below leaves
            // through its ended branch with empty output.
            Process suProcess = Runtime.getRuntime().exec("su");

            DataOutputStream os = new DataOutputStream(suProcess.getOutputStream());
            InputStream osRes = suProcess.getInputStream();
            InputStream osErr = suProcess.getErrorStream();

            // a marker line is printed after the command to detect the end of its output
            os.writeBytes(command + "\nprint marker@example\n");
            os.flush();

            String str = "";
            String err = "";
            // The loop exits once the collected stdout ends with the marker line, or once su has
            // ended (root denied, or the command ended the shell) and both pipes are empty. It
            // polls available() without sleeping and blocks the calling thread until then. Stderr
            // is read while it waits, so a command with much error output cannot fill its pipe.
            while (!str.endsWith("marker@example\n")) {
                boolean ended;
                try {
                    // exitValue throws IllegalThreadStateException while the process is still
                    // running, so it works here as a non-blocking test of whether su has ended.
                    suProcess.exitValue();
                    ended = true;
                } catch (IllegalThreadStateException e) {
                    ended = false;
                }
                // Stderr is read only when stdout has nothing ready, and the loop breaks on ended
                // only when both pipes are empty, so bytes already buffered are collected before
                // leaving. Each read sizes its buffer from available() and decodes with the
                // default charset.
                if (osRes.available() > 0) {
                    byte[] dstInput = new byte[osRes.available()];
                    osRes.read(dstInput);
                    str = str + new String(dstInput);
                } else if (osErr.available() > 0) {
                    byte[] dstInput = new byte[osErr.available()];
                    osErr.read(dstInput);
                    err = err + new String(dstInput);
                } else if (ended) {
                    break;
                }
            }
            if (str.endsWith("marker@example\n")) {
                // Removes the 15 trailing characters, which are the 14-character marker text and
                // its newline. For example, "up 3 days\n" followed by the marker line becomes "up
                // 3 days\n". The check first means output without the marker, such as after an
                // early break, is kept whole.
                str = str.substring(0, str.length() - 15);
            }
            outputString = str;
            // What stderr still holds once stdout is done is added to what was read while waiting.
            // Output that arrives later is not shown.
            if (osErr.available() > 0) {
                byte[] dstInput = new byte[osErr.available()];
                osErr.read(dstInput);
                err = err + new String(dstInput);
            }
            // The error section is added only when stderr produced something; stdout "a" and
            // stderr "b" give "a\nError:\nb".
            if (err.length() > 0) {
                outputString = outputString + "\nError:\n";
                outputString = outputString + err;
            }

            // The shell was never sent exit, so destroy is what ends the su process once the
            // output is gathered.
            suProcess.destroy();

        } catch (IOException e) {

            outputString = "Terminal Toolbox doesn't have root access.";
        }

        // If inflating the custom layout fails, a plain TextView holds the text instead, so the
        // output dialog still appears.
        View dlg = null;
        TextView tvText;
        try {
            LayoutInflater inflater = getLayoutInflater();
            dlg = inflater.inflate(R.layout.font, findViewById(R.id.dlgView));
            tvText = dlg.findViewById(R.id.dlgText);
        } catch (InflateException e) {
            tvText = new TextView(this);
            dlg = tvText;
        }
        tvText.setText("Output:\n" + outputString);

        AlertDialog.Builder builder1 = new AlertDialog.Builder(this);
        builder1.setTitle(title);
        builder1.setView(dlg);

        builder1.setPositiveButton(
                "Close",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        //Nothing
                    }
                });
        // The listener needs an effectively final copy. Share sends the output without the
        // "Output:" prefix the dialog shows.
        final String finalOutputString = outputString;
        builder1.setNegativeButton(
                "Share",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {

                        Intent intent2 = new Intent();
                        intent2.setAction(Intent.ACTION_SEND);
                        intent2.setType("text/plain");
                        intent2.putExtra(Intent.EXTRA_TEXT, finalOutputString);
                        startActivity(Intent.createChooser(intent2, "Share Output via..."));
                    }
                }
        );

        AlertDialog alert1 = builder1.create();
        alert1.show();
    }

    /**
     * Nothing runs until the user taps Yes. The command's output is discarded, and an error toast
     * appears only if su cannot be started or the wait is interrupted, so a command that fails
     * inside the shell reports nothing.
     */
    public void CommandWithoutDisplay(String title, String message, final String command, final View view) {
        AlertDialog.Builder builder1 = new AlertDialog.Builder(this);
        builder1.setTitle(title);
        builder1.setMessage(message);
        builder1.setPositiveButton(
                "Yes",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        try {
                            Process suProcess = Runtime.getRuntime().exec("su");
                            DataOutputStream os = new DataOutputStream(suProcess.getOutputStream());
                            os.writeBytes(command + "\n");
                            os.flush();
                            // Sending exit lets the shell end after the command, so waitFor can
                            // return; without it, waitFor would wait on a shell that is still
                            // reading input.
                            os.writeBytes("exit\n");
                            os.flush();
                            suProcess.waitFor();
                        } catch (IOException | InterruptedException e) {
                            newToastMessage("Error: No Root Access");
                        }

                    }
                }
        );
        builder1.setNegativeButton(
                "No",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        //Nothing
                    }
                }
        );
        AlertDialog alert1 = builder1.create();
        alert1.show();
    }

    /**
     * The Rate button uses the same market-URI-then-https fallback as the drawer's rate item.
     */
    public void About() {
        AlertDialog.Builder builder1 = new AlertDialog.Builder(this);
        builder1.setTitle("About");
        builder1.setMessage("Terminal Toolbox is designed and developed by Sam Sample. Please support me by rating.");
        builder1.setNegativeButton(
                "Close",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        //Nothing
                    }
                }
        );
        builder1.setPositiveButton(
                "Rate",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        try {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.welsavo.terminaltoolbox")));
                        } catch (ActivityNotFoundException anfe) {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.welsavo.terminaltoolbox")));
                        }
                    }
                }
        );
        AlertDialog alert1 = builder1.create();
        alert1.show();
    }

    //reboot
    public void SoftwareReboot(View view) {
        // Each reboot handler passes a fixed title, a confirmation message and a shell command to
        // CommandWithoutDisplay, so every one of them asks Yes/No before running.
        CommandWithoutDisplay("Software Reboot", "Are you sure?", "am restart", view);
    }

    public void HardwareReboot(View view) {
        CommandWithoutDisplay("Hardware Reboot", "Are you sure?", "reboot", view);
    }

    public void PowerOFF(View view) {
        CommandWithoutDisplay("Power Off", "Are you sure?", "reboot -p", view);
    }

    public void Recovery(View view) {
        CommandWithoutDisplay("Reboot into Recovery", "Are you sure?", "reboot recovery", view);
    }

    public void Bootloader(View view) {
        CommandWithoutDisplay("Reboot into bootloader", "Are you sure?", "reboot bootloader", view);
    }

    //network tools
    public void NetworkConfig(View view) {
        // The network handlers run at once with no confirmation and show the command's output in a
        // dialog.
        CommandWithDisplay("Network Configuration", "netcfg", view);
    }

    public void NetworkStats(View view) {
        CommandWithDisplay("Network Statistics", "netstat", view);
    }

    /**
     * Empty input gives a toast; otherwise the typed text is appended after "ping -c 1 ", so
     * typing h runs "ping -c 1 h" and sends one echo request. The dialog title repeats the text.
     */
    public void Ping(final View view) {
        final EditText editText = new EditText(this);
        editText.setHint("Ex. www.google.com");

        new AlertDialog.Builder(this)
                .setTitle("Ping a Custom Host")
                .setMessage("Type in the address of the host below")
                .setView(editText)
                .setPositiveButton("Go", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {

                        String text = editText.getText().toString();

                        // Only an empty string is rejected; text made of spaces passes this check
                        // and goes to the shell.
                        if (text.length() > 0) {
                            CommandWithDisplay("Ping Results for " + text, "ping -c 1 " + text, view);
                        } else {
                            newToastMessage("Error: No address entered");
                        }
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // Do nothing.
                    }
                }).show();
    }

    /**
     * Whatever text is typed runs as-is in the su shell through CommandWithDisplay, with the text
     * repeated in parentheses in the result title. Empty input only gives a toast.
     */
    public void CustomCommand(final View view) {
        final EditText editText = new EditText(this);
        editText.setHint("Ex. reboot recovery");

        new AlertDialog.Builder(this)
                .setTitle("Custom Command")
                .setMessage("Type in a command\nIt will be run with su permissions")
                .setView(editText)
                .setPositiveButton("Run", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {

                        String text = editText.getText().toString();

                        if (text.length() > 0) {
                            CommandWithDisplay("Output(" + text + ")", text, view);
                        } else {
                            newToastMessage("Error: No command entered");
                        }
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // Do nothing.
                    }
                }).show();
    }

    //adb options
    public void ADBoverWIFI(final View view) {
        // Wifi ADB sets the adb TCP port property to 5555, and USB ADB sets it to -1. Each choice
        // then opens CommandWithoutDisplay's own Yes/No dialog, so two dialogs appear in a row
        // before anything runs.
        new AlertDialog.Builder(this)
                .setTitle("ADB over Wifi on/off")
                .setMessage("Turning on ADB over Wifi will let you run ADB commands over wifi instead of using a wired usb connection." +
                        " When ADB is started over Wifi you cannot use ADB over USB and vice versa. To connect over Wifi use the command \"adb connect IPAddress\"." +
                        " Make sure that you replace \"IPAddress\" with your device's local ip address which can be found in its wifi settings.")
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // Do nothing.
                    }
                })
                .setNeutralButton("Wifi ADB", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        CommandWithoutDisplay("Turn on ADB over Wifi", "Are you sure you want to restart ADB over Wifi?", "setprop service.adb.tcp.port 5555", view);
                    }
                })
                .setPositiveButton("USB ADB", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        CommandWithoutDisplay("Turn on ADB over USB", "Are you sure you want to restart ADB over USB?", "setprop service.adb.tcp.port -1", view);
                    }
                }).show();
    }

    //app commands
    public void HangSystem(View view) {
        // Every app command goes through the Yes/No confirmation; the messages warn when a forced
        // reboot will be needed afterwards.
        CommandWithoutDisplay("Hang the Android System", "Are you sure? This will freeze your screen and a force reboot will be required to continue using this device.", "am hang", view);
    }

    public void StopRuntime(View view) {
        CommandWithoutDisplay("Stop the Runtime", "Are you sure? The screen will go black when this command is executed." +
                " A force reboot will be required to turn the screen back on.", "stop", view);
    }

    public void RandomApp(View view) {
        CommandWithoutDisplay("Open a Random App", "Are you sure? This will open a completely random app installed on this device", "monkey 1 1", view);
    }

    //System Information
    public void ViewProperties(View view) {
        // The system info handlers run read-only commands at once and show their output through
        // CommandWithDisplay.
        CommandWithDisplay("System Properties", "getprop", view);
    }

    public void ViewUptime(View view) {
        CommandWithDisplay("Device Uptime", "uptime", view);
    }

    public void ViewPermissions(View view) {
        CommandWithDisplay("App Permissions", "pm list permissions", view);
    }

    public void ViewLibraries(View view) {
        CommandWithDisplay("System Libraries", "pm list libraries", view);
    }

    public void ViewFeatures(View view) {
        CommandWithDisplay("Device Features", "pm list features", view);
    }

    public void ViewUsers(View view) {
        CommandWithDisplay("System Users", "pm list users", view);
    }

    //Display Configuration
    public void Resolution(final View view) {
        // Resolution change is a three-step chain: this warning, then the picker in Resolution2 on
        // Continue, then CommandWithoutDisplay's own Yes/No.
        AlertDialog.Builder builder1 = new AlertDialog.Builder(this);
        builder1.setTitle("Resolution Modification");
        builder1.setMessage("Changing the density or the resolution may lead to a bootloop. If your device gets into a bootloop the density may be reset with the \"adb shell wm density reset\" command.");
        builder1.setNegativeButton(
                "Cancel",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        //Nothing
                    }
                }
        );
        builder1.setPositiveButton(
                "Continue",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        Resolution2(view);
                    }
                }
        );
        AlertDialog alert1 = builder1.create();
        alert1.show();
    }

    public void Resolution2(final View view) {
        // Each entry of R.array.size is used both as the list label and, unchanged, as the
        // argument of wm size; picking entry E runs "wm size E".
        final String[] rList = getResources().getStringArray(R.array.size);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Pick a Resolution");
        builder.setItems(rList, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                CommandWithoutDisplay("Change Screen Resolution", "Are you sure you want to change the screen resolution to " + rList[which], "wm size " + rList[which], view);
            }
        });
        builder.show();
    }

    public void Density(final View view) {
        // Same warning step as Resolution, leading on Continue to the density picker in Density2.
        AlertDialog.Builder builder1 = new AlertDialog.Builder(this);
        builder1.setTitle("Density Modification");
        builder1.setMessage("Changing the density or the resolution may lead to a bootloop. If your device gets into a bootloop the density may be reset with the \"adb shell wm density reset\" command.");
        builder1.setNegativeButton(
                "Cancel",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        //Nothing
                    }
                }
        );
        builder1.setPositiveButton(
                "Continue",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        Density2(view);
                    }
                }
        );
        AlertDialog alert1 = builder1.create();
        alert1.show();
    }

    public void Density2(final View view) {
        // The array is changed in place below, and the click listener reads the changed array
        // through the final reference.
        final String[] dList = getResources().getStringArray(R.array.density);

        // Appending "ppi" changes the labels shown by setItems, e.g. "320" is listed as "320ppi".
        for (int i = 0; i < dList.length; i++) {
            dList[i] = dList[i] + "ppi";
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Pick a Screen Density");
        builder.setItems(dList, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // replace removes every "ppi" in the label before building the command, so the
                // label "320ppi" runs "wm density 320", while the message shows the label with its
                // suffix.
                CommandWithoutDisplay("Change Screen Density", "Are you sure you want to change the screen density to " + dList[which], "wm density " + dList[which].replace("ppi", ""), view);
            }
        });
        builder.show();
    }

    public void ResetResolution(View view) {
        // The reset handlers undo size or density changes through the same confirmation path,
        // running "wm size reset" or "wm density reset".
        CommandWithoutDisplay("Reset Display Resolution", "Are you sure?", "wm size reset", view);
    }

    public void ResetDensity(View view) {
        CommandWithoutDisplay("Reset Display Density", "Are you sure?", "wm density reset", view);
    }
}
