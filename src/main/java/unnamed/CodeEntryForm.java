/*
 * Collects a 25-digit code as five numeric blocks of five and shows the blocks entered so far as
 * one dashed line. When the text field holds five characters, itemStateChanged stores them in the
 * block at partIndex and moves on to the next block. After the fifth block, the whole code is
 * checked. A passing code removes the text field and adds the send command. A failing code clears
 * every block and starts again at block 0.
 */
package unnamed;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemStateListener;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

public final class CodeEntryForm extends BaseForm implements CommandListener,
        ItemStateListener {

    /**
     * Each block is "_____" until it is entered, so formatCode always builds from five 5-character
     * parts.
     */
    private String codeParts[] = new String[5];
    private StringItem displayItem;
    private TextField codeField;
    public int partIndex;
    private Command sendCommand;

    
    public CodeEntryForm() {
        super("Code eingeben");
        this.partIndex = 0;
        this.sendCommand = new Command("Senden", Command.OK, 0);
        this.codeField = new TextField("Reg. Nr.", null, 5, TextField.NUMERIC);
        setBackScreen(MySendApp.instance.getAccountMenu());
        resetParts();
        // Starts as five placeholder blocks joined by dashes, which is 5 × 5 + 4 = 29 characters.
        displayItem = new StringItem("Eingabe: ", formatCode(true));
        setItemStateListener(this);
        append(displayItem);
        append(codeField);
    }

    private void resetParts() {
        for (int i = 0; i < 5; i++) {
            codeParts[i] = "_____";
        }

    }

    public final void itemStateChanged(Item item) {
        // Shorter edits are ignored; work starts only once the field holds exactly five
        // characters.
        if (item.equals(codeField) && codeField.getString().length() == 5) {
            onCodeEntered();
        }
    }

    private void onCodeEntered() {
        // stays true unless all five characters are digits
        boolean flag = true;
        char ac[] = new char[5];
        int i = codeField.getChars(ac);
        for (int j = 0; j < i && Character.isDigit(ac[j]); j++) {
            if (j == 4) {
                flag = false;
            }
        }

        if (flag) {
            showInputError();
            return;
        }
        codeParts[partIndex] = new String(ac);
        // Clearing the field lets the next block be typed; a change made with setString does not
        // call itemStateChanged, so this does not re-enter the handler.
        codeField.setString("");
        if (partIndex == 4) {
            if (validateChecksum()) {
                addCommand(sendCommand);
                // Index 1 is codeField, appended after displayItem, so the code can no longer be
                // edited once it passes the check.
                delete(1);
            } else {
                resetParts();
                partIndex = 0;
                Dialogs.show("Info",
                        "Fehlerhafte Eingabe, bitte erneut versuchen.", this);
            }
        } else {
            partIndex++;
            codeParts[partIndex] = "_____";
        }
        displayItem.setText(formatCode(true));
    }

    private void showInputError() {
        removeCommand(sendCommand);
        Dialogs.show("Info", "Bitte Eingabe \374berpr\374fen.", this);
    }

    /**
     * With flag true the blocks are joined by '-'; with false they are concatenated into the
     * 25-digit string that the checksum and the send request use.
     */
    private String formatCode(boolean flag) {
        StringBuffer stringbuffer = new StringBuffer();
        for (int i = 0; i < 4; i++) {
            stringbuffer.append(codeParts[i]);
            if (flag) {
                stringbuffer.append('-');
            }
        }

        stringbuffer.append(codeParts[4]);
        return stringbuffer.toString();
    }

    // weighted digit sum modulo 101 must equal the last two digits
    private boolean validateChecksum() {
        String s = formatCode(false);
        int i;
        int sum = 0;
        // Weights run from 1 to 25 by position, so with digits of at most 9 the sum stays at or
        // below 9 × 325 = 2925. substring(23) takes the final two digits, and these also count in
        // the sum.
        for (i = 0; i < 25; i++) {
            sum += (i + 1) * Character.digit(s.charAt(i), 10);
        }

        if (sum % 101 == Integer.parseInt(s.substring(23))) {
            return true;
        }
        return false;
    }

    public final void onCommand(Command command) {
        if (command == sendCommand) {
            Alert alert = Dialogs.show("Info", "Daten senden...", this);
            MessageRequest messagerequest = new MessageRequest(32, 1);
            
            // Only the bare 25-digit code is sent; the alert changes to "...gesendet." only when
            // sendPacket reports success.
            messagerequest.addField(formatCode(false));
            if (ConnectionManager.sendPacket(messagerequest)) {
                alert.setString("...gesendet.");
            }
        }
    }

}
