/*
 * Handles an incoming contact request. prepare stores the requester's fields and queues run, which
 * asks on an alert whether to add the contact. On yes, commandAction checks the connection, sets
 * step to 1 and queues run again. sendResponse then does a key exchange, sends the reply, waits
 * for an acknowledgement and stores the contact with two keys derived from one shared secret.
 * step, alert and replyTarget are shared across these calls, so prepare must come first, and a
 * success drops the shared instance.
 */
package unnamed;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

public final class ContactRequestHandler implements Runnable, CommandListener {

    public ContactRequestHandler()
    {
        acknowledged = false;
        replyTarget = null;
        step = 0;
    }

    public static ContactRequestHandler getInstance()
    {
        if(instance == null)
            instance = new ContactRequestHandler();
        return instance;
    }

    /**
     * Builds a type 102 message from the request. addEntry delegates to the store's add, so this
     * call adds the message to the store of list 0.
     */
    public static void queueMessage(MessageRequest messagerequest)
    {
        Message message = new Message();
        message.type = 102;
        message.payload = messagerequest.getPayload();
        message.text = messagerequest.getString(3);

        
        MessageListForm messagelistform = MySendApp.getMessageListById(0);
        messagelistform.addEntry(message);
    }

    public final void prepare(MessageRequest messagerequest, Message message)
    {
        // Fields 0 to 3 fill ownId, keyBytes, contactNumber and contactName; parseInt throws
        // NumberFormatException if field 2 is not a number.
        ownId = messagerequest.getString(0);
        keyBytes = messagerequest.getBytes(1);
        contactNumber = Integer.parseInt(messagerequest.getString(2));
        contactName = messagerequest.getString(3);
        // replyTarget may be null; in that case no message is updated after success.
        replyTarget = message;
        // step 0 makes run ask the user before any key work.
        step = 0;
        MySendApp.enqueueTask(this);
    }

    public final void run()
    {
        if(step == 0)
        {
            Displayable displayable = MySendApp.getCurrentScreen();
            // A current alert is reused, so the question replaces its text instead of adding
            // another screen.
            if(displayable instanceof Alert)
                alert = (Alert)displayable;
            else
                alert = new Alert(null);
            alert.setTitle("Info");
            alert.setString("Neuen Kontakt hinzuf\u00fcgen: " + contactName + "?");
            alert.addCommand(MySendApp.yesCommand);
            alert.addCommand(MySendApp.noCommand);
            // yesCommand and noCommand are shared app-wide, so this listener must be set on the
            // alert for the answer to reach this handler.
            alert.setCommandListener(this);
            MySendApp.setScreen(alert);
        } else
        if(step == 1)
            sendResponse();
    }

    public final void commandAction(Command command, Displayable displayable)
    {
        if(command == MySendApp.yesCommand)
        {
            alert = (Alert)displayable;
            // Removing both commands keeps the answer from being given twice while the key work
            // runs.
            alert.removeCommand(MySendApp.yesCommand);
            alert.removeCommand(MySendApp.noCommand);
            if(ConnectionManager.isNotConnected())
            {
                alert.setTitle("Fehler");
                alert.setString("Keine Verbindung.");
                alert.setTimeout(Alert.FOREVER);
                MySendApp.showAlert(alert, MySendApp.instance.getMessagesMenu());
                return;
            }
            alert.setTimeout(Integer.MAX_VALUE);
            alert.setString("Schl\u00fcssel berechnen...");
            MySendApp.setScreen(alert);
            step = 1;
            // The key work and the wait run on the task queue, so the alert text shows and the
            // display stays free meanwhile.
            MySendApp.enqueueTask(this);
        } else
        {
            // Any other command, including no, returns to screen 1 and leaves the request
            // unanswered.
            MySendApp.showScreenById(1);
        }
    }

    private boolean sendResponse()
    {
        Digest digest = new Digest();
        SequenceCounter sequencecounter = SequenceCounter.getInstance();
        acknowledged = false;
        KeyExchange keyexchange = new KeyExchange();
        byte[] publicKey = keyexchange.generatePublicKey();
        // xKey is the digest of the secret derived from the requester's key bytes and this side's
        // fresh key pair.
        digest.update(keyexchange.deriveKey(keyBytes));
        byte xKey[] = digest.finish();
        int messageId = sequencecounter.next();
        for(; SequenceGuard.check(messageId) != null; messageId = sequencecounter.next());
        // When ownId equals contactName, the contact number replaces the drawn sequence number.
        if(ownId.equals(contactName))
            messageId = contactNumber;
        // yKey hashes contactName with xKey and zKey hashes ownId with xKey, so both stored keys
        // come from the same secret.
        digest.update(contactName);
        digest.update(xKey);
        byte yKey[] = digest.finish();
        digest.update(ownId);
        digest.update(xKey);
        byte zKey[] = digest.finish();
        // Field order: contact name, public key, chosen id, own id, contact number.
        MessageRequest messagerequest = new MessageRequest(22);
        messagerequest.addField(contactName);
        messagerequest.addField(publicKey);
        
        messagerequest.addField(String.valueOf(messageId));
        messagerequest.addField(ownId);
        
        messagerequest.addField(String.valueOf(contactNumber));
        alert.setString("Antwort senden...");
        if(ConnectionManager.sendPacket(messagerequest))
        {
            synchronized(this)
            {
                try
                {
                    // Fixed 20 s wait, unlike the configurable timeout in KeyRequestTask;
                    // onAcknowledged ends it early, or skips it when it came first.
                    if(!acknowledged)
                        wait(20000L);
                }
                catch(InterruptedException _ex) { }
            }
            if(acknowledged)
            {
                alert.setString("Neuen Kontakt hinzuf\u00fcgen...");
                // addContact returns the new entry's id, which is looked up in store 5 to get the
                // Contact.
                int newContactId = MySendApp.addContact(contactName, contactNumber, messageId, contactName, yKey, zKey);
                MessageStore messageStore = MessageStore.getStore(5);
                Contact contact = (Contact)messageStore.getEntry(newContactId);
                int index;
                // A negative index means the account is not listed, and then the selection stays
                // as it is.
                if((index = messageStore.findIndex(contact.account)) >= 0)
                    MySendApp.instance.getContactsList().setSelectedIndex(index, true);

                if(replyTarget != null)
                {
                    // The message that carried the request becomes type 119, addressed to the new
                    // contact and stamped with the current time, and is written back to list 0.
                    replyTarget.type = 119;
                    replyTarget.payload = null;
                    replyTarget.setRecipient(contact);
                    replyTarget.receivedTime = System.currentTimeMillis();

                    MessageListForm messagelistform = MySendApp.getMessageListById(0);
                    messagelistform.updateEntry(replyTarget);
                }
                MySendApp.setScreen(new ContactDetailsForm(contact, true));
                MySendApp.display.vibrate(200);
                // The key buffers are wiped with ByteWiper once the contact has been added.
                ByteWiper.wipe(yKey);
                ByteWiper.wipe(zKey);
                ByteWiper.wipe(keyexchange.privateKey);
                replyTarget = null;
                // Clearing the shared instance makes getInstance build a new handler for the next
                // request.
                instance = null;
                return true;
            }
            alert.setTitle("Fehler");
            alert.setString("Senden fehlgeschlagen: Keine Antwort.");
            alert.setTimeout(Alert.FOREVER);
            // Clearing the listener detaches the yes/no handling from this alert before the user
            // returns to the inbox.
            alert.setCommandListener(null);
            MySendApp.showAlert(alert, MySendApp.instance.getInboxList());
            return false;
        }
        alert.setTitle("Fehler");
        alert.setString("Senden fehlgeschlagen.");
        alert.setTimeout(Alert.FOREVER);
        alert.setCommandListener(null);
        MySendApp.showAlert(alert, MySendApp.instance.getInboxList());
        return false;
    }

    public final void onAcknowledged()
    {
        synchronized(this)
        {
            // The flag is set under the same lock that sendResponse holds while checking it, so an
            // acknowledgement cannot slip in between that check and the wait.
            acknowledged = true;
            notify();
        }
    }

    private static ContactRequestHandler instance;
    public String ownId;
    public byte keyBytes[];
    public int contactNumber;
    public String contactName;
    private boolean acknowledged;
    private int step;
    private Message replyTarget;
    /**
     * One alert carries the question, the progress text and the error text across run,
     * commandAction and sendResponse.
     */
    private Alert alert;
}
