package unnamed;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

/**
 * Liste aller Kontakte, zum Auswählen des Empfängers einer Nachricht.
 *
 */
public final class SendContactScreen extends MessageListForm implements Runnable, CommandListener {
        private static Command detailsCommand = new Command( "Details." , Command.ITEM, 5);
        public static SendContactScreen instance = new SendContactScreen();

        /** Formular, das vor dem Senden angezeigt wird. */
        public ContactSelectForm sendForm;

        /** Alert anzeigen während Senden. */
        public static Alert sendingAlert;

        /**
         * Set in sendToContact and read later in run().
         */
        public static Contact selectedContact;

        private SendContactScreen() {
                super("Senden an", List.IMPLICIT, 5);
                addCommand(MySendApp.backCommand);
                addCommand( detailsCommand );
                setCommandListener(this);
        }

        /**
         * Handler für Commands.
         */
        public void handleRefresh(Command cmd) {
                if (cmd == detailsCommand) {
                        ContactDetailsForm detailsForm = new ContactDetailsForm((Contact)getSelectedEntry());
                        detailsForm.setBackScreen(this);
                        MySendApp.setScreen(detailsForm);
                } else if (cmd == List.SELECT_COMMAND || cmd == MySendApp.sendCommand){
                        // A contact chosen in the list always starts with the form.
                        if (cmd == List.SELECT_COMMAND) sendForm = null;
                        sendToContact( instance.getSelectedIndex() );
                }
        }

        /**
         * Nachricht an den ausgewählten Kontakt versenden.
         */
        public void sendToContact( int selectIndex ){
                selectedContact = (Contact)getSelectedEntry();
                if (selectedContact == null) {
                        Dialogs.show("Fehler", "Kontakt fehlerhaft.", this);
                        return;
                }
                // Two-step send: the first call only shows the selection form and keeps it in
                // sendForm, and the second call sends and resets sendForm to null, so the next
                // send starts again with the form.
                if (sendForm == null) {
                        sendForm = new ContactSelectForm(selectedContact, false);
                        sendForm.setBackScreen(this);
                        sendForm.setCommandListener(this);
                        MySendApp.setScreen(sendForm);        
                } else {
                        sendForm = null;
                        sendingAlert = new Alert("Info", "Nachricht senden...", null, null);
                        // Integer.MAX_VALUE keeps the alert up while sending; run() replaces it.
                        sendingAlert.setTimeout( Integer.MAX_VALUE );
                        MySendApp.setScreen( sendingAlert );        
                        // run() then executes on the task queue, reading selectedContact, so
                        // that field must not change between here and the send.
                        MySendApp.enqueueTask( this ); // Im Hintergrund senden, damit der Alert angezeigt wird.
                }
        }

        /**
         * Wird aufgerufen um tatsächliches senden zu bewirken.
         */
        public void run() {
                ComposeForm compose = (ComposeForm)MySendApp.instance.getMessageEditor();
                String body = compose.getString();
                Message msg = ConnectionManager.createMessage(selectedContact, body);
                int result = ConnectionManager.sendMessage(msg);
                // The body is stored back as draft whatever the result, so the text stays in the
                // editor after returning.
                compose.savedText = body;

                /* Nach dem senden auf compose zurück */
                Displayable screen = compose;

                /* 0: gesendet, 1: gesendet, Empfänger offline */
                if ( result == 1 || result == 0 ) {
                        /* Bei Bedarf kurze Meldung anzeigen dass Nachricht gesendet wurde. */
                        if ( Settings.showSendStatus ) {
                                if ( result == 0 ){
                                        sendingAlert.setString("...gesendet.");
                                } else {
                                        sendingAlert.setString("...gesendet. Empfänger offline.");
                                        sendingAlert.setTimeout(Alert.FOREVER);
                                        MySendApp.showAlert(sendingAlert, screen);
                                        return;
                                }
                                // Holds "...gesendet." visible for one second before switching;
                                // any interruption is ignored.
                                try { Thread.sleep( 1000 ); } catch (Throwable t) {}
                        }
                        MySendApp.setScreen( screen );
                } else {
                        // Every result other than 0 or 1 is treated as failure.
                        sendingAlert.setString("Senden fehlgeschlagen. Nachricht gespeichert im Postausgang.");
                        sendingAlert.setTimeout(Alert.FOREVER);
                        MySendApp.showAlert(sendingAlert, screen);
                }
        }

        public void commandAction(Command cmd, Displayable disp) {
                // Back always returns to the message editor; every other command goes to
                // handleRefresh.
                if (cmd == MySendApp.backCommand) {
                        MySendApp.setScreen( MySendApp.instance.getMessageEditor() );
                } else {
                        handleRefresh( cmd );
                }
        }
}
