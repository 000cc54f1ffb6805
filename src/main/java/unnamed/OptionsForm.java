/*
 * Edits four message options held in Settings through a multiple-choice group and saves them on
 * the save command. Saving runs later through runOnUi, behind a progress dialog. Flag positions
 * follow optionLabels, so the label array, the flags set in the constructor and the reads in run
 * must keep the same order.
 */
package unnamed;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;

public final class OptionsForm extends BaseForm implements Runnable {

    /**
     * Type 2 is Choice.MULTIPLE, so each option toggles on its own.
     */
    private final ChoiceGroup optionGroup = new ChoiceGroup("Nachrichten", 2, optionLabels, null);
    private static final String optionLabels[] = {
        "Gesendete Nachrichten speichern", "Sendebest\u00e4tigung anzeigen", "Nachrichten nummerieren", "Nachrichten im Postausgang senden"                                
    };

   
    public OptionsForm()
    {
        super("Optionen");
        setBackScreen(MySendApp.instance.getSettingsMenu());
        optionGroup.setSelectedFlags(new boolean[] {
                Settings.saveSentMessages, Settings.showSendStatus, Settings.numberMessages, Settings.sendOutboxOnLogin
            });
        append(optionGroup);
        addCommand(MySendApp.saveCommand);
    }

    public final void onCommand(Command command)
    {
        if(command == MySendApp.saveCommand)
        {
            Dialogs.show("Info", "Einstellungen speichern...");
            MySendApp.runOnUi(this);
        }
    }

    public final void run()
    {
        boolean aflag[] = new boolean[optionLabels.length];
        optionGroup.getSelectedFlags(aflag);
        Settings.saveSentMessages = aflag[0];
        Settings.showSendStatus = aflag[1];
        // True when numbering is unchanged; only a change makes the lists reload.
        boolean flag = Settings.numberMessages == aflag[2];
        Settings.numberMessages = aflag[2];
        Settings.sendOutboxOnLogin = aflag[3];
        Settings.save();
        if(!flag)
        {
            // After the numbering option changes, lists 0, 2, 1 and 3 reload from their stores.
            MessageListForm messagelistform = MySendApp.getMessageListById(0);
            messagelistform.refreshEntries();
            messagelistform = MySendApp.getMessageListById(2);
            messagelistform.refreshEntries();
            messagelistform = MySendApp.getMessageListById(1);
            messagelistform.refreshEntries();
            messagelistform = MySendApp.getMessageListById(3);
            messagelistform.refreshEntries();
        }
        // Showing the settings menu replaces the progress dialog.
        MySendApp.setScreen(MySendApp.instance.getSettingsMenu());
    }

}
