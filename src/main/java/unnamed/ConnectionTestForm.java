/*
 * Runs a first-start check that a socket to the configured server can be opened, then offers a
 * choice between a new and an existing account. Settings.loginState picks the starting page: 1
 * shows the test prompt and 2 the account choice; a successful test saves state 2. The page title
 * doubles as the mode that commandAction checks. testState and testResult carry the request from
 * the command handler to run, which executes on the task queue. A failure rebuilds the form as an
 * error page with the exception text.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.io.Connector;
import javax.microedition.io.SocketConnection;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemCommandListener;
import javax.microedition.lcdui.StringItem;

public final class ConnectionTestForm extends Form implements Runnable,
        CommandListener, ItemCommandListener {

    /**
     * Shared instance for getInstance; the public constructor does not set it.
     */
    private static ConnectionTestForm instance;
    private Command nextCommand;
    private Command exitCommand;
    private StringItem newAccountItem;
    private StringItem existingAccountItem;
    private int testState;
    private int testResult;
    /**
     * Text of the last failed test's exception; it starts empty and goes into the exit report.
     */
    private String errorMessage;

   
    public static ConnectionTestForm getInstance() {
        if (instance == null) {
            instance = new ConnectionTestForm();
        }
        return instance;
    }

    public ConnectionTestForm() {
        super(null);
        this.nextCommand = new Command("Weiter", Command.OK, 1);
        this.exitCommand = new Command("Beenden", Command.EXIT, 5);
        this.errorMessage = "";
        // Appearance mode 1 is Item.HYPERLINK, so both choices show as links that fire their
        // default command.
        this.newAccountItem = new StringItem(null, "Neu anlegen", 1);
        this.existingAccountItem = new StringItem(null, "Vorhanden", 1);
        setupItem(newAccountItem);
        setupItem(existingAccountItem);
        // With any other loginState the form gets no content and no commands here.
        if (Settings.loginState == 1) {
            showWelcome();
        } else if (Settings.loginState == 2) {
            showAccountChoice();
        }
        setCommandListener(this);
    }

    private void setupItem(Item item) {
        item.setItemCommandListener(this);
        // 768 is LAYOUT_NEWLINE_BEFORE | LAYOUT_NEWLINE_AFTER (256 + 512), which puts each choice
        // on its own line.
        item.setLayout(768);
        // Selecting an item fires nextCommand through the ItemCommandListener, which then decides
        // by item.
        item.setDefaultCommand(nextCommand);
        item.addCommand(exitCommand);
    }

    private void showWelcome() {
        deleteAll();
        setTitle("Verbindungstest");
        append("Willkommen zu mySend!");
        append("W\344hlen Sie \"Weiter\", um Ihre Internetverbindung zu testen.");
        addCommand(nextCommand);
        addCommand(exitCommand);
    }

    private void showAccountChoice() {
        deleteAll();
        // The form-level commands are removed because on this page the items carry them.
        removeCommand(nextCommand);
        removeCommand(exitCommand);
        setTitle("Benutzerkonto");
        append("W\344hlen Sie \"Neu anlegen\" um ein neues Benutzerkonto anzulegen. W\344hlen Sie \"Vorhanden\", um ein vorhandenes Benutzerkonto zu verwenden.\n");
        append(newAccountItem);
        append(existingAccountItem);
    }

    public final void commandAction(Command command, Displayable displayable) {
        // The exit report runs on its own thread, so the network call does not run inside the
        // command callback.
        if (command == exitCommand) {
            (new Thread(new Runnable() {
                private final ConnectionTestForm outer;

                public final void run() {
                    try {
                        // Spaces, carriage returns and line feeds become underscores so the
                        // message fits into one query parameter.
                        outer.errorMessage = outer.errorMessage
                                                .replace(' ', '_');
                        outer.errorMessage = outer.errorMessage
                                                .replace('\r', '_');
                        outer.errorMessage = outer.errorMessage
                                                .replace('\n', '_');
                        MySendApp
                                .openUrl("http://wap.service.example/exit.php?v="
                                        + MySendApp.appVersion + "&ex="
                                        + outer.errorMessage);
                    } catch (ConnectionNotFoundException _ex) {
                    }
                    // The app exits when opening the page succeeds and also when it throws
                    // ConnectionNotFoundException, since that exception is swallowed.
                    MySendApp.instance.exitApp();
                }

                {
                    outer = ConnectionTestForm.this;
                }
            }
            )).start();
            return;
        }
        // Any non-exit command on the test page starts the test; on the error and account pages
        // the title differs, so nothing happens.
        if (getTitle().equals("Verbindungstest")) {
            testState = 1;
            Alert alert = new Alert("Verbindungstest", "verbinden...", null,
                    null);
            // The very long timeout keeps the progress alert up until run replaces the screen.
            alert.setTimeout(Integer.MAX_VALUE);
            MySendApp.setScreen(alert);
            // The socket work runs on the task queue; testState tells run that a test is due.
            MySendApp.enqueueTask(this);
        }
    }

    public final void commandAction(Command command, Item item) {
        // Exit from the account page quits at once, without the report.
        if (command == exitCommand) {
            MySendApp.instance.exitApp();
            return;
        }
        if (item == existingAccountItem) {
            LoginForm loginform = LoginForm.getInstance();
            // Going back from login or registration returns to this page.
            loginform.setBackScreen(this);
            MySendApp.setScreen(loginform);
        } else if (item == newAccountItem) {
            RegistrationForm registrationform = RegistrationForm.getInstance();
            registrationform.setBackScreen(this);
            MySendApp.setScreen(registrationform);
        }
    }

    /**
     * Returns 1 when the socket and both streams open, 2 on SecurityException (denied permission
     * to connect) and 3 on any IOException. The streams are only opened and closed, so no data is
     * exchanged.
     */
    private int runConnectionTest() {
        SocketConnection socketconnection = null;
        try {
            // Mode 3 is Connector.READ_WRITE.
            socketconnection = (SocketConnection) Connector.open(
                    "socket://" + Settings.serverAddress, 3);
            DataInputStream datainputstream = socketconnection
                    .openDataInputStream();
            DataOutputStream dataoutputstream = socketconnection
                    .openDataOutputStream();
            dataoutputstream.close();
            datainputstream.close();
            socketconnection.close();
            // Saving state 2 makes the next start skip the test and open the account choice.
            Settings.loginState = 2;
            Settings.save();
            return 1;
        } catch (SecurityException securityexception) {
            if (socketconnection != null) {
                try {
                    socketconnection.close();
                } catch (IOException _ex) {
                }
            }
            // The socket is closed before the text is recorded; close failures are ignored.
            errorMessage = securityexception.toString();
            return 2;
        } catch (IOException ioexception) {
            if (socketconnection != null) {
                try {
                    socketconnection.close();
                } catch (IOException _ex) {
                }
            }
            errorMessage = ioexception.toString();
            return 3;
        }
    }

    public final void run() {
        // Does nothing unless a test was requested.
        if (testState == 1) {
            testResult = runConnectionTest();
            if (testResult == 1) {
                Alert alert = new Alert("Info",
                        "Verbindungstest erfolgreich.", null, null);
                alert.setTimeout(Alert.FOREVER);
                // The alert shows first and then returns to this form, which showAccountChoice
                // rebuilds as the account page.
                MySendApp.showAlert(alert, this);
                showAccountChoice();
            } else {
                showTestResult();
                return;
            }
        }
    }

    private void showTestResult() {
        deleteAll();
        // exitCommand stays so the user can still quit and send the error; nextCommand goes, so
        // the test cannot rerun from this page.
        removeCommand(nextCommand);
        setTitle("Fehler");
        // Result 2 shows only the exception text; result 3 adds help text and sample network
        // settings for several mobile providers.
        if (testResult == 2) {
            append("Verbinden fehlgeschlagen: " + errorMessage);
        } else if (testResult == 3) {
            append(new StringItem(
                    "Verbinden fehlgeschlagen: ", "\r\n" + errorMessage
                            + "\r\n\r\n"));
            append(new StringItem(
                    "Hilfe",
                    "\r\nBitte \374berpr\374fen Sie ihre Internet/Java Einstellungen. mySend ben\366tigt eine GPRS Internetverbindung (kein WAP). Kontaktieren Sie Ihren Mobilfunkanbieter um zu erfahren wie Sie Ihr Handy richtig konfigurieren, oder versuchen Sie folgende Einstellungen (ohne Gew\344hr):"));
            append(new StringItem(
                    "\nT-Mobile (auch klarmobil, callmobile, REWE, simply, Tangens)",
                    "\r\nAPN: internet.t-d1.de\r\nDNS: 193.254.160.1\r\nBenutzername: beliebig\r\nKennwort: beliebig"));
            append(new StringItem(
                    "\nEplus (auch BASE, blau.de, MEDION-Mobile, simyo, uboot, vybemobile)",
                    "\r\nAPN: internet.eplus.de\r\nDNS: 212.23.97.2\r\nBenutzername: eplus\r\nKennwort: gprs"));
            append(new StringItem(
                    "\nVodafone (auch Milleni.com, PAYBACK, smobil)",
                    "\r\nAPN: web.vodafone.de\r\nDNS: 139.7.30.125\r\nBenutzername: (kein)\r\nKennwort: (kein)"));
            append(new StringItem(
                    "\nO2 (Vertragskunden)",
                    "\r\nAPN: surfo2\r\nDNS: 62.134.11.4\r\nBenutzername: (kein)\r\nKennwort: (kein)"));
        }
        // The form has to be shown again because the progress alert is still on screen.
        MySendApp.setScreen(this);
    }

}
