/*
 * Runs one Bluetooth contact exchange on the app's task queue, in a mode picked before the task is
 * queued. startSending or startReceiving sets the mode and enqueues this object. run then shows an
 * Alert with a running gauge and an abort command, and steps a lazily created BluetoothSession
 * through connecting, or through server start and waiting for a client, before reading a Contact
 * from it. Any failure turns the Alert into an error message and closes the session. Success
 * closes it and leads on to the contact's details. commandAction runs on the UI side, returns to
 * the contact list and drops the session, so the next getSession builds a fresh one.
 */
package unnamed;

import java.io.IOException;

import javax.bluetooth.BluetoothStateException;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Gauge;
import javax.microedition.lcdui.List;

public final class BluetoothExchange implements CommandListener, Runnable {

        /** Verbindungsstatus. */
        private int state;
        /**
         * The two modes run checks; the default value 0 matches neither, so run does nothing until
         * a start method has set the mode.
         */
        private static final int STATE_SENDING   = 1;
        private static final int STATE_RECEIVING = 2;

        /** Liste mit Kontakten die Screen anzeigen soll auf den zurückgewechselt wird. */
        public List contactList;

        /** Kommando für abbrechen im Suchformular. */
        private Command abortCommand = new Command( "Abbruch", Command.BACK, 1);

        /** Bluetoothverbindung. */
        private BluetoothSession session;
        
        /**
         * Konstruktor.
         * @param contactList Liste mit Kontakten wird verwendet um nach
         *                    Abbruch wieder zurückzuwechseln.
         */
        public BluetoothExchange(List contactList) {
                this.contactList = contactList;
        }
        
        /**
         * Wird aufgerufen um das senden eines Kontakts per Bluetooth zu starten.
         */
        public final void startSending(){
                // The mode must be set before enqueueing, because run reads it later on the task
                // queue.
                state = STATE_SENDING;
                MySendApp.enqueueTask( this );
        }

        /**
         * Wird aufgerufen um das empfangen eines Kontakts per Bluetooth zu starten.
         */
        public final void startReceiving(){
                state = STATE_RECEIVING;
                MySendApp.enqueueTask( this );
        }

        /**
         * The session is created on first use and recreated after commandAction has cleared it.
         */
        private BluetoothSession getSession(){
                if (session == null) {
                        session = new BluetoothSession();
                }
                return session;
        }

        /** Reagiert auf Abbruch und OK. */
        public final void commandAction(Command c, Displayable d) {
                // showError removes the abort command, so MIDP gives that Alert the implicit
                // DISMISS_COMMAND, and dismissing an error also lands here and returns to the
                // list.
                if (c == abortCommand || c == Alert.DISMISS_COMMAND) {
                        MySendApp.setScreen( contactList );
                        // The session may never have been created if the user aborts before run
                        // reached getSession.
                        if (session != null) {
                                session.close();
                                session = null;
                        }
                        ((Alert)d).setIndicator( null );
                }
        }

        public final void run() {
                if (state == STATE_SENDING){
                        /* Suchformular anzeigen. */
                        Gauge progressBar = new Gauge( null, false, Gauge.INDEFINITE, Gauge.CONTINUOUS_RUNNING  );
                        Alert searchForm = new Alert("Kontakt senden", "Empfänger suchen...", null, null);
                        // A timeout of Integer.MAX_VALUE keeps the Alert up for the whole blocking
                        // connect instead of letting it close after the default time.
                        searchForm.setTimeout( Integer.MAX_VALUE );
                        searchForm.addCommand( abortCommand );
                        // If setIndicator throws, the Alert is still shown, just without the
                        // gauge.
                        try { searchForm.setIndicator( progressBar ); } catch (IllegalArgumentException e) { /* MicroEmulator 2.0.4 refuses every Gauge */ }
                        searchForm.setCommandListener( this );
                        // The Alert is shown before the blocking connect, so the abort command can
                        // be used while searching.
                        MySendApp.setScreen( searchForm );
                        try {
                                /* Verbindungsaufbau. */
                                getSession().connect();
                        } catch (BluetoothStateException be) {
                                showError( searchForm, "Kein Empfänger gefunden." );
                                return;
                        } catch (IOException ioex) {
                                showError( searchForm, "Kein Empfänger gefunden." );
                                return;
                        }
                        /* Verbunden, starte senden. */
                        searchForm.setString( "Empfänger verbunden..." );
                        // The Alert is shown again so that it reflects the changed text.
                        MySendApp.setScreen( searchForm );

                        Contact imported = null;
                        try {
                                imported = getSession().receiveContact();
                        } catch (IOException ioex) {
                                showError( searchForm, "Fehler: " + ioex.getMessage() );
                                return;
                        }
                        // For an INDEFINITE gauge, 0 is Gauge.CONTINUOUS_IDLE, so this stops the
                        // animation once the transfer is done.
                        progressBar.setValue( 0 );
                        showSuccess( searchForm, imported );
                        return;
                } else if (state == STATE_RECEIVING){
                        /* Suchformular anzeigen. */
                        Alert searchForm = new Alert("Kontakt empfangen", "Serververbindung öffnen...", null, null);
                        Gauge progressBar = new Gauge( null, false, Gauge.INDEFINITE, Gauge.CONTINUOUS_RUNNING );
                        try { searchForm.setIndicator( progressBar ); } catch (IllegalArgumentException e) { /* MicroEmulator 2.0.4 refuses every Gauge */ }
                        searchForm.setTimeout(Integer.MAX_VALUE);
                        searchForm.addCommand( abortCommand );
                        searchForm.setCommandListener(this);
                        MySendApp.setScreen( searchForm );

                        try {
                                /* Serververbindung öffnen. */
                                getSession().startServer();
                        } catch (BluetoothStateException be) {
                                showError( searchForm, "Öffnen der Serververbindung fehlgeschlagen: " + be );
                                return;
                        } catch (IOException ioex) {
                                showError( searchForm, "Öffnen der Serververbindung fehlgeschlagen: " + ioex );
                                return;
                        } catch (SecurityException jsre) {
                                showError( searchForm, "Keine Rechte für Serververbindung: " + jsre );
                                return;
                        }
                        // The value 0 (CONTINUOUS_IDLE) stops the gauge while the server is open
                        // but no client has arrived yet.
                        progressBar.setValue( 0 );
                        searchForm.setString("Auf Sender warten...");

                        /* Auf Client warten. */
                        try {
                                getSession().waitForClient();
                        } catch (IOException ioex) {
                                showError( searchForm, "Fehler beim Verbinden: " + ioex );
                                return;
                        }
                        // The value 2 is Gauge.CONTINUOUS_RUNNING, which restarts the animation
                        // once a client is connected.
                        progressBar.setValue( 2 );
                        searchForm.setString("Sender verbunden...");
                        MySendApp.setScreen( searchForm );

                        Contact imported = null;
                        try {
                                imported = getSession().receiveContact();
                        } catch (IOException ioex) {
                                showError( searchForm, "Fehler: " + ioex );
                                return;
                        }
                        progressBar.setValue( 0 );
                        showSuccess( searchForm, imported );
                        return;
                }
        }

        /** Fehler anzeigen. */
        private void showError(Alert errorForm, String message){
                // The abort command is removed and the timeout set to FOREVER, so the error stays
                // until the user dismisses it. The listener is still this object, so dismissing it
                // goes back to the contact list.
                errorForm.removeCommand( abortCommand );
                errorForm.setTimeout( Alert.FOREVER );
                errorForm.setIndicator(null);
                errorForm.setTitle("Fehler");
                errorForm.setString( message );
                getSession().close();
        }

        /** Anzeigen dass Kontakt hinzugefügt wurde. */
        private void showSuccess(Alert searchForm, Contact contact){
                // The session is closed before the UI changes, and the listener is cleared, so
                // dismissing this Alert no longer goes through commandAction back to the contact
                // list.
                getSession().close();
                searchForm.removeCommand( abortCommand );
                searchForm.setCommandListener( null );
                searchForm.setString("Neuer Kontakt hinzugefügt."); 
                searchForm.setTimeout( Alert.FOREVER );
                // The received contact is passed to a details form, which showAlert is given as
                // the screen to follow the Alert.
                ContactDetailsForm cdf = new ContactDetailsForm( contact );
                MySendApp.showAlert( searchForm, cdf );
        }
}
