/*
 * Provides one shared editor for a message's text. Yes stores the text as a new folder-1 message
 * in list 2, and no clears it. Next, or a "Senden" command, goes through a ContactSelectForm
 * first; a second "Senden" shows a waiting alert and queues this object, whose run() sends the
 * text and reports the outcome on that alert. recipient, sendForm and sendingAlert are set in
 * handleCommand and read by run(), while savedText tracks the last stored or sent text.
 */
package unnamed;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;

public final class ComposeScreen extends ComposeForm implements Runnable {

    public static final ComposeScreen instance = new ComposeScreen();
    public Message editedMessage = null;
    public ContactSelectForm sendForm;
    public Contact recipient;
    public Alert sendingAlert;

    private ComposeScreen() {
    }

    public final void handleCommand(Command command) {
        if (command == MySendApp.yesCommand) {
            Message message = new Message();
            message.text = getString();
            message.createdTime = System.currentTimeMillis();
            message.setFolder(1);
            if (editedMessage != null) {
                // The recipient is copied from the message being edited, if there is one;
                // otherwise the draft only gets the placeholder name.
                Contact recipient = editedMessage.getRecipient();
                if (recipient != null) {
                    message.recipientName = recipient.name;
                    message.setRecipient(recipient);
                } else {
                    message.recipientName = "kein Empf\u00e4nger";
                }
            } else {
                message.recipientName = "kein Empf\u00e4nger";
            }
            MySendApp.getMessageListById(2).addEntry(message);
            // Clearing through the override below also resets savedText.
            setString(null);
			MySendApp.setScreen(previousScreen);
        } else if (command == MySendApp.noCommand) {
            setString(null);
			MySendApp.setScreen(previousScreen);
        } else if (command == MySendApp.nextCommand || command.getLabel().equals("Senden")) {
            // Sending needs the recipient of the message being edited; with no edited message or
            // no recipient, an error dialog shows and nothing is sent.
            recipient = editedMessage != null ? editedMessage.getRecipient() : null;
            if (recipient == null) {
				Dialogs.show("Fehler", "Kontakt fehlerhaft.", this);
                return;
            }
            // The form gets this screen as its listener, so its "Senden" command arrives here
            // again; on that second pass sendForm is set and the else branch runs, while
            // nextCommand always builds a fresh form.
            if (sendForm == null || command == MySendApp.nextCommand) {
                sendForm = new ContactSelectForm(recipient, true);
                sendForm.setBackScreen(this);
                sendForm.setCommandListener(this);
				MySendApp.setScreen(sendForm);
            } else {
                sendForm = null;
				sendingAlert = new Alert("Info", "Nachricht senden...", null, null);
                // A timeout of Integer.MAX_VALUE ms keeps the alert up while the send runs; run()
                // later changes its text and timeout.
                sendingAlert.setTimeout(Integer.MAX_VALUE);
                MySendApp.setScreen(sendingAlert);
                // run() goes to MySendApp's task queue because sendMessage can block for up to
                // responseTimeout seconds while it waits for the server.
                MySendApp.enqueueTask(this);
            }
        }
    }

    public final void sendOrDiscard() {
        // Leaves without asking when the field is empty or still equals savedText, e.g. after
        // setString("Hallo") with no edits.
        if (getString().equals("") || getString().equals(savedText)) {
            setString(null);
            editedMessage = null;
			MySendApp.setScreen(previousScreen);
        } else {
            // Only an edited folder-1 message is updated in place in list 2; new text, or text
            // from any other folder, brings up the discard alert.
            if (editedMessage == null || editedMessage.folder != 1) {
				MySendApp.setScreen(createDiscardAlert());
            } else {
                editedMessage.text = getString();
                MySendApp.getMessageListById(2).updateEntry(editedMessage);
                setString(null);
                editedMessage = null;
				MySendApp.setScreen(MySendApp.getMessageListById(2));
            }
        }
    }

    /**
     * Keeps savedText equal to whatever was loaded here, which is the baseline sendOrDiscard
     * compares against.
     */
    public final void setString(String text) {
        savedText = text;
        super.setString(text);
    }

    public final void run() {
        // Result codes from sendMessage: 0 delivered while the user is online, 1 delivered while
        // offline, 2 no such user, 3 no answer in time, 4 not connected and filed in list 1.
        Message message = ConnectionManager.createMessage(recipient, getString());
        int result;
        try {
            result = ConnectionManager.sendMessage(message);
        } catch (Exception e) {
            // Any exception is treated as result 3, the same as no server answer.
            result = 3;
        }
        if (result == 0 || result == 1) {
            if (Settings.showSendStatus) {
                if (result == 1) {
                    sendingAlert.setString("...gesendet. Empf\u00e4nger offline.");
                    sendingAlert.setTimeout(Alert.FOREVER);
                    MySendApp.showAlert(sendingAlert, this);
                } else {
                    sendingAlert.setString("...gesendet.");
                    try {
                        // The pause leaves "...gesendet." visible for about a second before the
                        // editor returns.
                        Thread.sleep(1000);
                    } catch (Exception e) {
                    }
                    MySendApp.setScreen(this);
                }
            } else {
				MySendApp.setScreen(this);
			}
            // Marking the current text as saved means that leaving the editor right after a send
            // does not ask to discard it.
            savedText = getString();
        } else {
            if (result == 4) {
                sendingAlert.setString("Senden fehlgeschlagen. Nachricht gespeichert im Postausgang.");
            } else {
                sendingAlert.setString("Senden fehlgeschlagen.");
            }
            sendingAlert.setTimeout(Alert.FOREVER);
            savedText = getString();
            MySendApp.showAlert(sendingAlert, this);
        }
        // Runs after every outcome, success or failure; the message is written back to list 0 only
        // when its record id is not -1.
        editedMessage.setSent(true);
        if (editedMessage.recordId != -1) {
			MySendApp.getMessageListById(0).updateEntry(editedMessage);
		}
    }
}
