package unnamed;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Displayable;

/**
 * Runnable that is queued by start(). run() blocks until markAccepted or markRejected calls
 * notify, or until the timeout ends.
 */
public final class KeyRequestTask implements Runnable {
    private int result;
    private NewContactForm callback;
    public Alert progressAlert;
    private static KeyRequestTask instance;
    private boolean responded;
    public String userId;
   
    public static KeyRequestTask getInstance()
    {
        if(instance == null)
            instance = new KeyRequestTask();
        return instance;
    }

    public KeyRequestTask()
    {
        responded = false;
        userId = null;
    }

    public final void start(String s, NewContactForm newcontactform)
    {
        callback = newcontactform;
        userId = s;
        MySendApp.enqueueTask(this);
    }

    public final void run()
    {
        // Reset before the send so that an earlier answer does not count for this request.
        responded = false;
        result = 0;
        int messageId;
        // draw sequence numbers until one is not in use
        while(SequenceGuard.check(messageId = SequenceCounter.getInstance().next()) != null) ;
        Displayable displayable = MySendApp.getCurrentScreen();
        if(displayable instanceof Alert)
        {
            progressAlert = (Alert)displayable;
            progressAlert.setString("Schl\u00fcssel erzeugen...");
        } else
        {
            progressAlert = new Alert("Info", "Schl\u00fcssel erzeugen...", null, null);
        }
        // Integer.MAX_VALUE keeps the alert on screen while the key work runs; each later screen change
        // replaces it.
        progressAlert.setTimeout(Integer.MAX_VALUE);
        MySendApp.setScreen(progressAlert);

        
        KeyExchange keyExchange = new KeyExchange();
        byte[] aBytes = keyExchange.generatePublicKey();
        byte[] privateKey = keyExchange.privateKey;
        MessageRequest messagerequest = new MessageRequest(24);
        messagerequest.addField(userId);
        messagerequest.addField(aBytes);
        messagerequest.addField(String.valueOf(messageId));
        messagerequest.addField(Settings.username);
        MessageStore messageStore = MessageStore.getStore(7);
        StoreEntry abasesettings[] = messageStore.getItems();
        // Every item is cast to PendingRequest, so store 7 must hold only those. Removing
        // matching entries leaves the entry added below as the only one for messageId.
        for(int i = 0; i < abasesettings.length; i++)
        {
            PendingRequest outgoing = (PendingRequest)abasesettings[i];
            if(outgoing.sequence == messageId)
                messageStore.remove(outgoing);
        }

        // The entry is stored before the connection check, so the private key is kept even when
        // the no-connection branch returns.
        PendingRequest outgoing = new PendingRequest(userId, privateKey, aBytes, messageId);
        messageStore.add(outgoing);
        if(ConnectionManager.isNotConnected())
        {
            progressAlert.setString("Keine Verbindung.");
            progressAlert.setTimeout(Alert.FOREVER);
            MySendApp.showAlert(progressAlert, MySendApp.instance.getContactsMenu());
            return;
        }
        progressAlert.setString("Anfrage senden...");
        if(ConnectionManager.sendPacket(messagerequest))
        {
            synchronized(this)
            {
                try
                {
                    // Waits up to responseTimeout seconds, converted to milliseconds. Object.wait
                    // requires holding the monitor, and a mark method ends the wait early through
                    // notify; an answer that came before the wait ends it at once.
                    if(result == 0)
                        wait(Settings.responseTimeout * 1000);
                }
                catch(InterruptedException _ex) { }
            }
            if(responded)
            {
                progressAlert.setString("...gesendet.");
                try
                {
                    Thread.sleep(1000L);
                }
                catch(InterruptedException _ex) { }
                MySendApp.setScreen(MySendApp.instance.getContactsMenu());
            } else
            if(result == 2)
            {
                // Only markRejected sets result to 2. The stored key entry is dropped and the user
                // returns to the form to enter another id.
                messageStore.remove(outgoing);
                Dialogs.show("Fehler", "Unbekannter Benutzer", callback);
            } else
            {
                Dialogs.show("Info", "Senden fehlgeschlagen: Keine Antwort.", MySendApp.instance.getContactsMenu());
            }
        } else
        {
            Dialogs.show("Info", "Senden fehlgeschlagen.", MySendApp.instance.getContactsMenu());
        }
    }

    /**
     * Called from another thread. Holding the monitor makes notify legal and wakes the waiting
     * run().
     */
    public final void markAccepted()
    {
        synchronized(this)
        {
            responded = true;
            result = 1;
            notify();
        }
    }

    public final void markRejected()
    {
        synchronized(this)
        {
            responded = false;
            result = 2;
            notify();
        }
    }

}
