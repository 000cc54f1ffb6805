/*
 * Shows one MessageStore folder as a list and passes list actions to that store by index. The
 * store is looked up again from folderIndex on each call, and the form adds itself to the store's
 * listForms when it is built. The form keeps itself as the command listener: it forwards each
 * command to the listener set from outside, then handles the refresh command itself.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

public class MessageListForm extends BaseList implements CommandListener {
   
    private MessageListForm(String s, int i, MessageStore messagestore)
    {
        super(s, i, messagestore.getLabels(), messagestore.getIcons());
        // This runs before folderIndex is set, so getStore cannot be used inside this constructor.
        messagestore.listForms.addElement(this);
    }

    public MessageListForm(String s, int i, int folder)
    {
        this(s, i, MessageStore.getStore(folder));
        folderIndex = folder;
    }

    public final boolean removeSelected()
    {
        try
        {
            // An ArrayIndexOutOfBoundsException from the store is reported as false instead of
            // being thrown.
            getStore().removeAt(getSelectedIndex());
            return true;
        }
        catch(ArrayIndexOutOfBoundsException _ex)
        {
            return false;
        }
    }

    public final boolean updateSelected()
    {
        try
        {
            // Same removal as removeSelected, but any exception counts as failure; clearAll relies
            // on that failure to stop its loop.
            getStore().removeAt(getSelectedIndex());
            return true;
        }
        catch(Exception _ex)
        {
            return false;
        }
    }

    public final void clearAll()
    {
        // Removes the selected entry until removal fails, then clears whatever the store still
        // holds.
        for(; updateSelected(); );
        getStore().clearEntries();
    }

    public final StoreEntry getSelectedEntry()
    {
        return entryAt(getSelectedIndex());
    }

    public final int addEntry(StoreEntry basesettings)
    {
        return getStore().add(basesettings);
    }

    public final void updateEntry(StoreEntry basesettings)
    {
        getStore().update(basesettings);
    }

    public final void removeEntry(StoreEntry basesettings)
    {
        try
        {
            getStore().remove(basesettings);
        }
        catch(Exception _ex) { }
    }

    private StoreEntry entryAt(int i)
    {
        // -1 means no selection; any failure from the store also yields null.
        if(i == -1)
            return null;
        try
        {
            return getStore().getAt(i);
        }
        catch(Exception _ex)
        {
            return null;
        }
    }

    public final void reloadEntries()
    {
        getStore().reload();
    }

    public final MessageStore getStore()
    {
        return MessageStore.getStore(folderIndex);
    }

    public void setCommandListener(CommandListener commandlistener)
    {
        // Skipping itself keeps commandAction from forwarding to itself without end.
        if(commandlistener != this)
            userListener = commandlistener;
        super.setCommandListener(this);
    }

    public void commandAction(Command command, Displayable displayable)
    {
        if(userListener != null)
            userListener.commandAction(command, displayable);
        // The outside listener runs first, then the refresh check.
        handleRefresh(command);
    }

    public void handleRefresh(Command command)
    {
        if(command == refreshCommand)
            refreshEntries();
    }

    public final void refreshEntries()
    {
        getStore().reload();
    }

    private static final Command refreshCommand = new Command("Aktualisieren", Command.SCREEN, 5);
    private int folderIndex;
    private CommandListener userListener;

}
