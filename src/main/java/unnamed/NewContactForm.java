/*
 * Takes a user id and starts a contact request for it through KeyRequestTask, with a progress
 * alert that the task reuses. An id shorter than three characters instead gets an error dialog
 * that returns to this form.
 */
package unnamed;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.TextField;

public final class NewContactForm extends BaseForm implements Runnable {

   
    public NewContactForm()
    {
        super("Neuer Kontakt");
        // No word completion for the id.
        userIdField.setConstraints(TextField.NON_PREDICTIVE);
        userIdField.setInitialInputMode("MIDP_LOWERCASE_LATIN");
        setBackScreen(MySendApp.instance.getNewContactMenu());
        append(userIdField);
        addCommand(sendCommand);
    }

    public final void onCommand(Command command)
    {
        if(command == sendCommand)
        {
            enteredUserId = userIdField.getString();
            // The fixed text "infoform" does not request a contact; it enables the account and
            // opens the info menu.
            if(enteredUserId.equals("infoform"))
            {
                MySendApp.instance.setAccountEnabled(true);
                MySendApp.setScreen(MySendApp.instance.getInfoMenu());
                return;
            }
            Alert alert = new Alert("Info");
            alert.setString("Neuer Kontakt...");
            alert.setTimeout(Integer.MAX_VALUE);
            // KeyRequestTask takes this alert as its progress alert if it is still the current
            // screen.
            MySendApp.setScreen(alert);
            MySendApp.runOnUi(this);
        }
    }

    public final void run()
    {
        if(enteredUserId.length() >= 3)
        {
            KeyRequestTask.getInstance().start(enteredUserId, this);
        } else
        {
            Dialogs.show("Fehler", "Benutzer ID ung\374ltig.", this);
            return;
        }
    }

    private String enteredUserId;
    public Command sendCommand = new Command("Senden", Command.OK, 5);
    public TextField userIdField = new TextField("Benutzer ID", null, 64, TextField.ANY);
}
