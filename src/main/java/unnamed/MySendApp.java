/*
 * Runs the messaging MIDlet's user interface and sits between the MIDP display, the message and
 * contact stores, the connection layer and the settings. Every menu, list and form is built lazily
 * by a getter, and this one instance is their listener. commandAction finds which screen fired by
 * comparing object identity and hands the command to a per-screen handler. The constructor must
 * run first, because every static helper reads the static display, instance and midlet it sets.
 * Login runs from openStartScreen to loginProfile and then to the main menu. Long jobs, such as
 * sending the outbox or watching after a minimize, go to taskQueue as this Runnable, and runMode
 * picks which job run() does.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Gauge;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemCommandListener;
import javax.microedition.lcdui.ItemStateListener;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;

/**
 * One instance is the command, item-command and item-state listener for every screen and item it
 * builds. It is also the Runnable passed to enqueueTask, so the fields that run() reads must be
 * set before each enqueue.
 */
public final class MySendApp implements CommandListener, Runnable, ItemCommandListener, ItemStateListener {
	/**
	 * Handlers compare commands with ==, so the shared static instances here are the ones that
	 * must be added to screens for a branch to match.
	 */
	public static final Command backCommand = new Command("Zurück", Command.BACK, 5);
	public static final Command yesCommand = new Command("Ja", Command.OK, 5);
	public static final Command noCommand = new Command("Nein", Command.BACK, 5);
	public static final Command sendAllCommand = new Command("Alle senden", Command.ITEM, 2);
	public static final Command replyCommand = new Command("Antwort", Command.ITEM, 3);
	public static final Command deleteCommand = new Command("Löschen", Command.ITEM, 4);
	public static final Command editCommand = new Command("Bearbeit.", Command.ITEM, 5);
	public static final Command selectCommand = new Command("Wählen", Command.OK, 1);
	public static final Command deleteAllCommand = new Command("Alle löschen", Command.ITEM, 7);
	public static final Command tidyCommand = new Command("Aufräumen", Command.ITEM, 8);
	public static final Command sendMessageCommand = new Command("Nachr. senden", "Nachricht senden", Command.ITEM, 3);
	public static final Command callCommand = new Command("Anrufen", Command.ITEM, 6);
	public static final Command saveCommand = new Command("Speichern", Command.SCREEN, 2);
	public static final Command nextCommand = new Command("Weiter", Command.OK, 1);
	public static final Command exitCommand = new Command("Beenden", Command.EXIT, 1);
	public static final Command minimizeCommand = new Command("Minimieren", Command.SCREEN, 1);
	public static final Command sendCommand = new Command("Senden", Command.OK, 2);
	public static final Command cancelCommand = new Command("Abbruch", Command.CANCEL, 1);
	/**
	 * Set by the minimize command and cleared by any main-menu command and by onForeground.
	 */
	public static boolean minimized = false;
	/**
	 * Built in the constructor from the MIDlet-Version property with "-DE" appended, so version
	 * 1.2 gives "1.2-DE".
	 */
	public static String appVersion;
	public static final String SERVER_PROPERTY = "MySend-Server";
	/**
	 * Makes onForeground skip resume only once; onForeground clears it again every time it runs.
	 */
	private boolean resumeSuppressed = false;
	/**
	 * Holds the Runnables passed to enqueueTask; shutdown stops it.
	 */
	public static final TaskQueue taskQueue = new TaskQueue();
	/**
	 * The four message lists and the contacts list stay null until their getters first build them,
	 * and the getters then return the same instance.
	 */
	private MessageListForm draftsList;
	private MessageListForm inboxList;
	private MessageListForm outboxList;
	private MessageListForm sentList;
	private MessageListForm contactsList;
	/**
	 * One confirm alert is shared by every list; returnLists records which list asked, under the
	 * alert as key.
	 */
	private Alert deleteConfirmAlert;
	private Form aboutForm;
	private Form profileForm;
	private Form composeForm;
	private Form generalInfoForm;
	private Form securityForm;
	private Form ringtoneForm;
	/**
	 * Replaced with a new StatusForm each time the status entry is chosen.
	 */
	private BaseForm connectionStatusForm;
	private MessageEditor messageEditor;
	private BaseList connectionMenu;
	private BaseList contactsMenu;
	private BaseList infoMenu;
	private BaseList mainMenu;
	private BaseList messagesMenu;
	private BaseList settingsMenu;
	private BaseList newContactMenu;
	private BaseList sendToMenu;
	private BaseList accountMenu;
	/**
	 * Set back to null after a correct login, so the next password prompt starts empty.
	 */
	private TextBox passwordBox;
	/**
	 * Only set after Settings.load returns, so if loading throws it stays false and the next login
	 * tries again.
	 */
	private boolean profileLoaded;
	/**
	 * The only key ever used is the delete-confirm alert, so each put replaces the list stored
	 * before it.
	 */
	private Hashtable returnLists = new Hashtable();
	public static Display display;
	public static MySendApp instance;
	/**
	 * Progress alert of the send-all job; its CANCEL command is handled at the end of
	 * commandAction.
	 */
	public Alert sendingAlert;
	public static MIDlet midlet;
	public final Image offIcon = Dialogs.loadImage("/off.png");
	public final Image onIcon = Dialogs.loadImage("/on.png");
	public Auth currentProfile;
	/**
	 * Reset at the start of sendOutbox, set by the first cancel, and checked before each further
	 * send.
	 */
	public boolean sendAborted;
	/**
	 * The ringtone form's items stay null until getRingtoneForm builds them, and
	 * onRingtoneFormCommand drops them again.
	 */
	public Gauge volumeGauge;
	public Gauge vibrationLengthGauge;
	public Gauge vibrationGauge;
	public StringItem ringtoneItem;
	public StringItem saveItem;
	public StringItem backItem;
	public FileChooser fileChooser;
	public Command vibrationCommand;
	public Command playCommand;
	public ChoiceGroup ringtoneChoice;
	// Work done by run(): 1 sends the outbox, 0 watches the main menu
	private int runMode = 0;

	/**
	 * Hands the URL to platformRequest; per MIDP, a true result means the MIDlet must exit before
	 * the device can serve the request.
	 */
	public static boolean openUrl(String url) throws ConnectionNotFoundException {
		return midlet.platformRequest(url);
	}

	/**
	 * Fills the static display, instance and midlet fields that the static helpers depend on. A
	 * missing version property would make appVersion start with "null".
	 */
	public MySendApp(MIDlet app) {
		midlet = app;
		instance = this;
		display = Display.getDisplay(app);
		appVersion = midlet.getAppProperty("MIDlet-Version") + '-' + "DE";
	}

	/**
	 * Called from onForeground and goes through the full start-screen and login flow again.
	 */
	private static final void resume() {
		instance.openStartScreen();
	}

	/**
	 * Always starts from the first stored profile and asks for its password only when it has one;
	 * otherwise it logs in at once.
	 */
	private final void openStartScreen() {
		currentProfile = Auth.profiles()[0];
		if (currentProfile.hasPassword()) setScreen(getPasswordBox());
		else loginProfile();
	}

	/**
	 * Checks the password box text against currentProfile, then loads settings and opens the main
	 * menu or the connection test. getPasswordBox builds an empty box when none exists, so a
	 * profile without a password is checked against an empty string.
	 */
	private final void loginProfile() {
		Alert alert = new Alert("Info");
		alert.setString("Profil öffnen...");
		// Kept on screen as long as possible while the profile opens; the next setScreen replaces
		// it.
		alert.setTimeout(Integer.MAX_VALUE);
		setScreen(alert);
		{
			boolean bl;
			try {
				String string = getPasswordBox().getString();
				bl = Auth.checkPassword(currentProfile, string);
			} catch (Throwable throwable) {
				// If the check throws, only a profile without a password is let in.
				bl = !currentProfile.hasPassword();
			}
			// On a wrong password the field is cleared, the error alert returns to the password
			// box and the profile is reset, so pressing next again runs the whole check once more.
			if (!bl) {
				alert = new Alert("Info");
				alert.setString("Passwort ungültig.");
				alert.setTimeout(Alert.FOREVER);
				getPasswordBox().setString("");
				showAlert(alert, (Displayable)getPasswordBox());
				currentProfile = Auth.profiles()[0];
				return;
			}
		}
		// Drops the box so its text is no longer held and a later prompt starts fresh.
		passwordBox = null;
		// A profile named "work" gives the prefix "work_".
		Settings.serverName = currentProfile.profileName + '_';
		if (!profileLoaded)
			try {
				// Runs once per instance; errors are swallowed, so login goes on with whatever
				// Settings already hold.
				loadProfileData();
			} catch (Throwable throwable) {
				/* empty */
			}
		// A positive loginState sends the user to the connection test screen in place of the main
		// menu, and no auto-connect happens then.
		if (Settings.loginState > 0) {
			setScreen((Displayable)ConnectionTestForm.getInstance());
			return;
		}
		setScreen(getMainMenu());
		if (Settings.connectOnStart) connect();
	}

	public static final Display getDisplay() {
		return display;
	}

	/**
	 * One-second notice shown just before an entry is removed; callers switch screens right after
	 * it.
	 */
	private static final void showDeleteProgress() {
		Alert alert = new Alert("Info", "Nachricht löschen...", null, null);
		alert.setTimeout(1000);
		setScreen(alert);
	}

	/**
	 * Handles the inbox commands: select opens an entry in a way that depends on its type, and the
	 * rest reply, delete, clear, reload or edit. Reply, edit and delete act on the list's selected
	 * entry.
	 */
	private final void onInboxCommand(Command command) {
		// Any inbox command clears the pending new-message notice first.
		MessageSignal.resetNotification();
		if (command == BaseList.selectCommand) {
			Message message = selectedMessage(inboxList);
			// A type 102 entry with a null payload does nothing on select.
			if (message.type == 102) {
				if (message.payload != null) {
					MessageRequest messagerequest = new MessageRequest(message.payload);
					ContactRequestHandler contactrequesthandler = ContactRequestHandler.getInstance();
					contactrequesthandler.prepare(messagerequest, message);
				}
			} else if (message.type == 119) {
				MessageDetailsForm messagedetailsform = new MessageDetailsForm(message);
				messagedetailsform.setBackScreen(inboxList);
				setScreen(messagedetailsform);
			} else {
				MessageDetailsForm messagedetailsform = new MessageDetailsForm(message);
				messagedetailsform.setBackScreen(inboxList);
				messagedetailsform.addCommand(replyCommand);
				messagedetailsform.addCommand(deleteCommand);
				messagedetailsform.addCommand(editCommand);
				messagedetailsform.setCommandListener(this);
				setScreen(messagedetailsform);
				// The read flag is cleared on first open and the entry is passed to updateEntry again
				// after the change.
				if (message.isUnread()) {
					message.setUnread(false);
					inboxList.updateEntry(message);
				}
			}
		} else if (command == backCommand)
			showAlertScreen(null, (Displayable)getMessagesMenu());
		else if (command == replyCommand) {
			Message message = selectedMessage(inboxList);
			ComposeScreen.instance.editedMessage = message;
			ComposeScreen.instance.open(inboxList);
			setScreen((Displayable)ComposeScreen.instance);
		} else if (command == deleteCommand) {
			// True when delete came from a screen other than the list, such as an open entry.
			boolean bl = getCurrentScreen() != inboxList;
			showDeleteProgress();
			inboxList.removeSelected();
			// An emptied list is cleared and the user goes back to the menu. If delete came from
			// the list, the list is shown again; otherwise the entry now selected is opened
			// through the select branch.
			if (inboxList.size() == 0) {
				inboxList.clearAll();
				setScreen(getMessagesMenu());
			} else if (!bl) setScreen((Displayable)inboxList);
			else onInboxCommand(BaseList.selectCommand);
		} else if (command == deleteAllCommand) {
			// Records the inbox so that the yes/no handler knows which list to clear or return to.
			returnLists.put(getDeleteConfirmAlert(), inboxList);
			setScreen(getDeleteConfirmAlert());
		} else if (command == tidyCommand)
			inboxList.reloadEntries();
		else if (command == editCommand) {
			Message message = selectedMessage(inboxList);
			getMessageEditor().setString(message.text);
			getMessageEditor().open(inboxList);
			setScreen(getMessageEditor());
		}
	}

	/**
	 * Outbox commands mirror the inbox ones. Opened entries get only delete, and send-all starts
	 * the background send.
	 */
	private final void onOutboxCommand(Command command) {
		if (command == BaseList.selectCommand) {
			Message message = selectedMessage(outboxList);
			MessageDetailsForm messagedetailsform = new MessageDetailsForm(message);
			messagedetailsform.setBackScreen(outboxList);
			messagedetailsform.addCommand(deleteCommand);
			messagedetailsform.setCommandListener(this);
			setScreen(messagedetailsform);
		} else if (command == backCommand)
			showAlertScreen(null, (Displayable)getMessagesMenu());
		else if (command == tidyCommand)
			outboxList.reloadEntries();
		else if (command == deleteCommand) {
			boolean bl = getCurrentScreen() != outboxList;
			showDeleteProgress();
			outboxList.removeSelected();
			if (outboxList.size() == 0) {
				outboxList.clearAll();
				setScreen(getMessagesMenu());
			} else if (!bl) setScreen((Displayable)outboxList);
			else onOutboxCommand(BaseList.selectCommand);
		} else if (command == deleteAllCommand) {
			returnLists.put(getDeleteConfirmAlert(), outboxList);
			setScreen(getDeleteConfirmAlert());
		} else if (command == sendAllCommand) {
			int i = outboxList.size();
			// With an empty outbox, send-all does nothing.
			if (i > 0) {
				// The cancel command has type CANCEL, which is what the handler checks.
				sendingAlert = new Alert("Postausgang");
				sendingAlert.setTimeout(Alert.FOREVER);
				sendingAlert.setString(new StringBuffer().append("Senden... (0/").append(i).append(")").toString());
				sendingAlert.addCommand(cancelCommand);
				sendingAlert.setCommandListener(this);
				showAlertScreen(sendingAlert, (Displayable)instance.getMessagesMenu());
				// Must be set before the enqueue, because run() reads it to choose between sending
				// and the minimize watch.
				runMode = 1;
				enqueueTask(this);
			}
		}
	}

	/**
	 * Sends the outbox one entry at a time, always taking the last entry, until the list is empty
	 * or the user cancels. Each pass re-reads the size, so the progress text is
	 * sent/(remaining+sent): with 3 queued, the text after the first send is "Senden... (1/3)".
	 * Results 0 and 1 count as delivered. Any other result, or a lost connection, stops the loop and
	 * leaves the remaining entries in the outbox. The payload branch returns and the other branch breaks.
	 */
	private final void sendOutbox() {
		sendAborted = false;
		if (ConnectionManager.isNotConnected()) {
			Dialogs.show("Fehler", "Keine Verbindung.");
		} else {
			int sentCount = 0;
			int i = outboxList.size();
			while (i > 0 && !sendAborted) {
				// Selecting the last entry makes the following selectedMessage and removeSelected
				// work on that same entry.
				outboxList.setSelectedIndex(outboxList.size() - 1, true);
				Message message = selectedMessage(outboxList);
				byte[] payload = message.payload;
				if (payload != null) {
					if (payload != null && ConnectionManager.isConnected()) {
						MessageRequest messagerequest = new MessageRequest(72);
						// The request carries the recipient account and then the stored payload
						// bytes, in that order.
						messagerequest.addField(message.getRecipient().account);
						messagerequest.addField(payload);
						int result = ConnectionManager.sendAndAwaitResult(messagerequest);
						if (result != 0 && result != 1) return;
						outboxList.removeSelected();
					} else return;
				} else {
					int result = ConnectionManager.sendMessage(message);
					if (result != 0 && result != 1) break;
					outboxList.removeSelected();
				}
				sentCount++;
				i = outboxList.size();
				sendingAlert.setString(new StringBuffer().append("Senden... (").append(sentCount).append("/").append(i + sentCount).append(")").toString());
			}
			// Only a cancel leads back to the main menu; when the loop ends any other way, the
			// current screen is not changed here.
			if (sendAborted) setScreen(instance.getMainMenu());
		}
	}

	/**
	 * Drafts commands. Select opens the compose screen with the draft's text, or the plain editor
	 * when no recipient is set.
	 */
	private final void onDraftsCommand(Command command) {
		if (command == BaseList.selectCommand) {
			Message message = selectedMessage(draftsList);
			// A draft without a recipient is opened in the editor by the edit branch.
			if (message.getRecipient() == null) {
				onDraftsCommand(editCommand);
				return;
			}
			ComposeScreen.instance.setString(message.text);
			ComposeScreen.instance.editedMessage = message;
			ComposeScreen.instance.open(draftsList);
			setScreen((Displayable)ComposeScreen.instance);
		} else if (command == deleteCommand) {
			// Unlike inbox and outbox, delete here always returns to the list, or to the menu when
			// the list is empty.
			showDeleteProgress();
			draftsList.removeSelected();
			if (draftsList.size() == 0) {
				draftsList.clearAll();
				setScreen(getMessagesMenu());
			} else setScreen((Displayable)draftsList);
		} else if (command == backCommand)
			showAlertScreen(null, (Displayable)getMessagesMenu());
		else if (command == tidyCommand)
			draftsList.reloadEntries();
		else if (command == deleteAllCommand) {
			returnLists.put(getDeleteConfirmAlert(), draftsList);
			setScreen(getDeleteConfirmAlert());
		} else if (command == editCommand) {
			Message message = selectedMessage(draftsList);
			getMessageEditor().setString(message.text);
			getMessageEditor().open(draftsList);
			setScreen(getMessageEditor());
		}
	}

	/**
	 * Entries of the message lists are cast to Message, so it must only be called on lists whose
	 * entries are Messages.
	 */
	private final static Message selectedMessage(MessageListForm messagelistform) {
		return (Message)messagelistform.getSelectedEntry();
	}

	/**
	 * Sent-list commands match the inbox ones, without the read flag or the type check.
	 */
	private final void onSentCommand(Command command) {
		if (command == BaseList.selectCommand) {
			Message message = selectedMessage(sentList);
			MessageDetailsForm messagedetailsform = new MessageDetailsForm(message);
			messagedetailsform.setBackScreen(sentList);
			messagedetailsform.addCommand(replyCommand);
			messagedetailsform.addCommand(deleteCommand);
			messagedetailsform.addCommand(editCommand);
			messagedetailsform.setCommandListener(this);
			setScreen(messagedetailsform);
		} else if (command == deleteCommand) {
			// Same rule as the inbox: delete from an open entry reopens the entry now selected,
			// and delete from the list stays on the list.
			boolean bl = getCurrentScreen() != sentList;
			showDeleteProgress();
			sentList.removeSelected();
			if (sentList.size() == 0) {
				sentList.clearAll();
				setScreen(getMessagesMenu());
			} else if (!bl) setScreen((Displayable)sentList);
			else onSentCommand(BaseList.selectCommand);
		} else if (command == replyCommand) {
			Message message = selectedMessage(sentList);
			ComposeScreen.instance.editedMessage = message;
			ComposeScreen.instance.open(sentList);
			setScreen((Displayable)ComposeScreen.instance);
		} else if (command == backCommand)
			showAlertScreen(null, (Displayable)getMessagesMenu());
		else if (command == tidyCommand)
			sentList.reloadEntries();
		else if (command == deleteAllCommand) {
			returnLists.put(getDeleteConfirmAlert(), sentList);
			setScreen(getDeleteConfirmAlert());
		} else if (command == editCommand) {
			Message message = selectedMessage(sentList);
			getMessageEditor().setString(message.text);
			getMessageEditor().open(sentList);
			setScreen(getMessageEditor());
		}
	}

	/**
	 * A null alert switches straight to the target. Otherwise the target becomes current first, so
	 * that by the MIDP rule for setCurrent(Alert) the screen shown once the alert is dismissed is
	 * that target.
	 */
	private final static void showAlertScreen(Alert alert, Displayable displayable) {
		Display display = getDisplay();
		if (alert == null) display.setCurrent(displayable);
		else {
			// Both in turn, so that a screen asked for just before cannot cover the alert: on MicroEmulator
			// setCurrent(Displayable) is queued while setCurrent(Alert, Displayable) is not.
			display.setCurrent(displayable);
			display.setCurrent(alert);
		}
	}

	/**
	 * 0 opens the main menu and 1 the inbox; other values are ignored.
	 */
	public static final void showScreenById(int i) {
		switch (i) {
			case 0:
				setScreen(instance.getMainMenu());
				break;
			case 1:
				setScreen((Displayable)instance.getInboxList());
		}
	}

	/**
	 * All screen changes should go through here. While a message overlay is active, the overlay
	 * stays in front and a non-alert target is only remembered as lastScreen; an alert asked for
	 * then is not shown.
	 */
	public static final void setScreen(Displayable displayable) {
		if (MessageSignal.overlayActive) {
			if (getDisplay().getCurrent() != MessageSignal.overlayScreen) getDisplay().setCurrent(MessageSignal.overlayScreen);
			if (!(displayable instanceof Alert)) MessageSignal.lastScreen = displayable;
		} else showAlertScreen(null, displayable);
	}

	public static final void showAlert(Alert alert, Displayable displayable) {
		showAlertScreen(alert, displayable);
	}

	/**
	 * The dispatch goes by which field the source displayable is. A screen not held in any field,
	 * or a field still null, matches no branch and the command is ignored.
	 */
	public final void commandAction(Command command, Displayable displayable) {
		if (displayable == fileChooser) {
			if (command == backCommand) {
				getDisplay().setCurrentItem(ringtoneItem);
				// The chooser is dropped after back or select, so the next pick builds a new one.
				fileChooser = null;
			} else if (command == BaseList.selectCommand) {
				ringtoneItem.setText(fileChooser.getPath());
				getDisplay().setCurrentItem(ringtoneItem);
				fileChooser = null;
			}
		} else if (displayable == aboutForm) {
			if (command == backCommand) {
				showAlertScreen(null, (Displayable)getInfoMenu());
				// The About form is rebuilt on every visit, because back clears it.
				aboutForm = null;
			}
		} else if (displayable == profileForm) {
			if (command == backCommand) showAlertScreen(null, (Displayable)getSettingsMenu());
		} else if (displayable == connectionStatusForm) {
			if (command == backCommand) showAlertScreen(null, (Displayable)getConnectionMenu());
		} else if (displayable == composeForm) {
			if (command == backCommand) showAlertScreen(null, (Displayable)getSendToMenu());
			else if (command == sendCommand) showMessageEditor();
		} else if (displayable == draftsList) onDraftsCommand(command);
		else if (displayable == generalInfoForm) {
			if (command == backCommand) showAlertScreen(null, (Displayable)getInfoMenu());
		} else if (displayable == inboxList) onInboxCommand(command);
		else if (displayable == deleteConfirmAlert) {
			if (command == yesCommand) {
				// Shows the list's return screen first, then clears the list that returnLists
				// recorded for this alert.
				setScreen(((MessageListForm)returnLists.get(deleteConfirmAlert)).returnScreen);
				((MessageListForm)returnLists.get(deleteConfirmAlert)).clearAll();
			} else if (command == noCommand) showAlertScreen(null, (MessageListForm)returnLists.get(deleteConfirmAlert));
		} else if (displayable == connectionMenu) {
			if (command == BaseList.selectCommand) onConnectionMenuSelect();
			else if (command == backCommand) showAlertScreen(null, (Displayable)getMainMenu());
		} else if (displayable == contactsMenu) {
			if (command == BaseList.selectCommand) onContactsMenuSelect();
			else if (command == backCommand) showAlertScreen(null, (Displayable)getMainMenu());
		} else if (displayable == infoMenu) {
			if (command == BaseList.selectCommand) onInfoMenuSelect();
			else if (command == backCommand) showAlertScreen(null, (Displayable)getMainMenu());
		} else if (displayable == mainMenu) {
			// Any main-menu command ends the minimized state before the command is handled.
			minimized = false;
			if (command == BaseList.selectCommand) onMainMenuSelect();
			else if (command == exitCommand) exitApp();
			else if (command == minimizeCommand) {
				// Minimize flushes the caches, sets no current screen and queues run(), whose
				// watch mode then puts the background screen over the main menu.
				minimized = true;
				releaseCaches();
				setScreen((Displayable)null);
				enqueueTask(this);
			}
		} else if (displayable == messagesMenu) {
			if (command == BaseList.selectCommand) onMessagesMenuSelect();
			else if (command == backCommand) showAlertScreen(null, (Displayable)getMainMenu());
		} else if (displayable == settingsMenu) {
			if (command == BaseList.selectCommand) onSettingsMenuSelect();
			else if (command == backCommand) showAlertScreen(null, (Displayable)getMainMenu());
		} else if (displayable == securityForm) {
			if (command == backCommand) showAlertScreen(null, (Displayable)getSettingsMenu());
		} else if (displayable == ringtoneForm) onRingtoneFormCommand(command);
		else if (displayable == newContactMenu) {
			if (command == BaseList.selectCommand) onNewContactSelect();
			else if (command == backCommand) showAlertScreen(null, (Displayable)getContactsMenu());
		} else if (displayable == outboxList) onOutboxCommand(command);
		else if (displayable == passwordBox) {
			if (command == nextCommand) loginProfile();
			else if (command == exitCommand) exitApp();
		} else if (displayable == sendToMenu) {
			if (command == BaseList.selectCommand) {
				// selecting a recipient here does nothing
			} else if (command == backCommand) showAlertScreen(null, (Displayable)getMessageEditor());
		} else if (displayable == sentList) onSentCommand(command);
		else if (displayable == accountMenu) {
			if (command == BaseList.selectCommand) onAccountMenuSelect();
			else if (command == backCommand) showAlertScreen(null, (Displayable)getInfoMenu());
		} else if (displayable == contactsList) onContactsListCommand(command);
		else if (displayable == messageEditor) {
			if (command == backCommand) showAlertScreen(null, (Displayable)getMessagesMenu());
			else if (command == nextCommand) {
				// Next on the editor goes on to contact selection only when there is at least one
				// contact.
				SendContactScreen sendcontactscreen = SendContactScreen.instance;
				if (sendcontactscreen.size() <= 0) Dialogs.show("Info", "Keine Kontakte vorhanden.", (Displayable)messageEditor);
				else setScreen((Displayable)sendcontactscreen);
			}
		} else if (displayable == sendingAlert && command.getCommandType() == Command.CANCEL) {
			if (sendAborted) setScreen(instance.getMainMenu());
			else sendAborted = true;
		}
	}

	/**
	 * Entry 0 starts with the off icon, and addMainMenuItems supplies entries 1 to 4. This order
	 * must match the cases in onMainMenuSelect.
	 */
	public final BaseList getMainMenu() {
		if (mainMenu == null) {
			mainMenu = new BaseList("mySend beta", List.IMPLICIT);
			mainMenu.append("Verbindung", offIcon);
			addMainMenuItems();
			mainMenu.addCommand(exitCommand);
			mainMenu.addCommand(minimizeCommand);
			mainMenu.setCommandListener(this);
		}
		return mainMenu;
	}

	private final void addMainMenuItems() {
		mainMenu.append("Nachrichten", null);
		mainMenu.append("Kontakte", null);
		mainMenu.append("Einstellungen", null);
		mainMenu.append("Infos", null);
	}

	private final void onMainMenuSelect() {
		switch (getMainMenu().getSelectedIndex()) {
			case 0:
				showAlertScreen(null, (Displayable)getConnectionMenu());
				break;
			case 1:
				showAlertScreen(null, (Displayable)getMessagesMenu());
				break;
			case 2:
				showAlertScreen(null, (Displayable)getContactsMenu());
				break;
			case 3:
				showAlertScreen(null, (Displayable)getSettingsMenu());
				break;
			case 4:
				showAlertScreen(null, (Displayable)getInfoMenu());
		}
	}

	public final BaseList getConnectionMenu() {
		if (connectionMenu == null) {
			connectionMenu = new BaseList("Verbindung", List.IMPLICIT);
			connectionMenu.append("Verbinden", null);
			connectionMenu.append("Trennen", null);
			connectionMenu.append("Status", null);
			connectionMenu.addCommand(backCommand);
			connectionMenu.setCommandListener(this);
		}
		return connectionMenu;
	}

	/**
	 * Disconnect while reconnecting cancels the reconnect and marks it as the user's choice; while
	 * connected it relabels main-menu entry 0 and disconnects. Both disconnect paths end on the
	 * main menu.
	 */
	private final void onConnectionMenuSelect() {
		switch (connectionMenu.getSelectedIndex()) {
			case 0:
				connect();
				break;
			case 1:
				if (ConnectionManager.isConnected() || ConnectionManager.reconnecting) {
					if (ConnectionManager.reconnecting) {
						ConnectionManager.userDisconnected = true;
						ConnectionManager.cancelReconnect();
						ConnectionManager.onConnectionLost();
					} else {
						getMainMenu().set(0, "Trennen...", null);
						ConnectionManager.disconnect();
					}
				}
				showAlertScreen(null, (Displayable)getMainMenu());
				break;
			case 2:
				showAlertScreen(null, (Displayable)createConnectionStatusForm());
		}
	}

	/**
	 * The attempt counter is reset and a connection started only when not connected; the main menu
	 * is shown either way.
	 */
	private final void connect() {
		if (ConnectionManager.isNotConnected()) {
			ConnectionManager.reconnectAttempts = 0;
			ConnectionManager.connect();
		}
		showAlertScreen(null, (Displayable)getMainMenu());
	}

	private final Form createConnectionStatusForm() {
		connectionStatusForm = new StatusForm();
		connectionStatusForm.setBackScreen(getConnectionMenu());
		return connectionStatusForm;
	}

	public final BaseList getMessagesMenu() {
		if (messagesMenu == null) {
			messagesMenu = new BaseList("Nachrichten", List.IMPLICIT);
			messagesMenu.append("Verfassen", Dialogs.icon(5));
			messagesMenu.append("Posteingang", null);
			messagesMenu.append("Entwürfe", null);
			messagesMenu.append("Postausgang", null);
			messagesMenu.append("Gesendet", null);
			messagesMenu.addCommand(backCommand);
			messagesMenu.setCommandListener(this);
		}
		return messagesMenu;
	}

	/**
	 * The "opening" notice appears only when the list is built for the first time. An empty list
	 * shows "no messages" and returns to the messages menu.
	 */
	private final void onMessagesMenuSelect() {
		int i = getMessagesMenu().getSelectedIndex();
		MessageListForm messagelistform = null;
		switch (i) {
			case 0:
				// The compose entry returns early, so it never reaches the size check below.
				getMessageEditor().open(messagesMenu);
				showAlertScreen(null, (Displayable)getMessageEditor());
				return;
			case 1:
				if (inboxList == null) Dialogs.show("Info", "Posteingang öffnen...");
				messagelistform = getInboxList();
				MessageSignal.resetNotification();
				break;
			case 2:
				if (draftsList == null) Dialogs.show("Info", "Entwürfe öffnen...");
				messagelistform = getDraftsList();
				break;
			case 3:
				if (outboxList == null) Dialogs.show("Info", "Postausgang öffnen...");
				messagelistform = getOutboxList();
				break;
			case 4:
				if (sentList == null) Dialogs.show("Info", "Gesendete Nachrichten öffnen...");
				messagelistform = getSentList();
		}
		if (messagelistform.size() > 0) showAlertScreen(null, (Displayable)messagelistform);
		else Dialogs.show("Info", "Keine Nachrichten vorhanden.", (Displayable)messagesMenu);
	}

	public final MessageEditor getMessageEditor() {
		// The editor is a ComposeForm, built once and kept.
		if (messageEditor == null) messageEditor = new ComposeForm();
		return messageEditor;
	}

	private final BaseList getSendToMenu() {
		if (sendToMenu == null) {
			sendToMenu = new BaseList("Senden an", List.IMPLICIT);
			sendToMenu.addCommand(backCommand);
			sendToMenu.setCommandListener(this);
		}
		return sendToMenu;
	}

	/**
	 * Ids 0 to 3 map to inbox, outbox, drafts and sent; any other id gives null.
	 */
	public final static MessageListForm getMessageListById(int i) {
		switch (i) {
			case 0:
				return instance.getInboxList();
			case 1:
				return instance.getOutboxList();
			case 2:
				return instance.getDraftsList();
			case 3:
				return instance.getSentList();
		}
		return null;
	}

	/**
	 * Store numbers used in this class: 1 drafts, 2 inbox, 3 outbox, 4 sent, 5 contacts, 6 key
	 * records.
	 */
	public final MessageListForm getInboxList() {
		if (inboxList == null) {
			inboxList = MessageStore.getStore(2).createList("Eingang", List.IMPLICIT);
			inboxList.addCommand(deleteCommand);
			inboxList.addCommand(tidyCommand);
			inboxList.addCommand(replyCommand);
			inboxList.addCommand(deleteAllCommand);
			inboxList.addCommand(editCommand);
			inboxList.addCommand(backCommand);
			inboxList.setCommandListener(this);
		}
		return inboxList;
	}

	private final MessageListForm getDraftsList() {
		if (draftsList == null) {
			draftsList = MessageStore.getStore(1).createList("Entwürfe", List.IMPLICIT);
			draftsList.addCommand(tidyCommand);
			draftsList.addCommand(deleteAllCommand);
			draftsList.addCommand(deleteCommand);
			draftsList.addCommand(editCommand);
			draftsList.addCommand(backCommand);
			draftsList.setCommandListener(this);
		}
		return draftsList;
	}

	private final MessageListForm getOutboxList() {
		if (outboxList == null) {
			outboxList = MessageStore.getStore(3).createList("Ausgang", List.IMPLICIT);
			outboxList.addCommand(deleteAllCommand);
			outboxList.addCommand(deleteCommand);
			outboxList.addCommand(sendAllCommand);
			outboxList.addCommand(backCommand);
			outboxList.setCommandListener(this);
		}
		return outboxList;
	}

	private final MessageListForm getSentList() {
		if (sentList == null) {
			sentList = MessageStore.getStore(4).createList("Gesendet", List.IMPLICIT);
			sentList.addCommand(tidyCommand);
			sentList.addCommand(replyCommand);
			sentList.addCommand(deleteAllCommand);
			sentList.addCommand(deleteCommand);
			sentList.addCommand(editCommand);
			sentList.addCommand(backCommand);
			sentList.setCommandListener(this);
		}
		return sentList;
	}

	public final BaseList getContactsMenu() {
		if (contactsMenu == null) {
			contactsMenu = new BaseList("Kontakte", List.IMPLICIT);
			contactsMenu.append("Liste", null);
			contactsMenu.append("Neuer Kontakt", null);
			contactsMenu.addCommand(backCommand);
			contactsMenu.setCommandListener(this);
		}
		return contactsMenu;
	}

	private final void onContactsMenuSelect() {
		switch (getContactsMenu().getSelectedIndex()) {
			case 0: {
				MessageListForm formList = getContactsList();
				if (formList.size() > 0) showAlertScreen(null, (Displayable)formList);
				else Dialogs.show("Info", "Keine Kontakte vorhanden.", (Displayable)contactsMenu);
			} break;
			case 1:
				showAlertScreen(null, (Displayable)getNewContactMenu());
		}
	}

	public final MessageListForm getContactsList() {
		if (contactsList == null) {
			contactsList = MessageStore.getStore(5).createList("Kontakte", List.IMPLICIT);
			contactsList.addCommand(deleteCommand);
			contactsList.addCommand(tidyCommand);
			contactsList.addCommand(callCommand);
			contactsList.addCommand(sendMessageCommand);
			contactsList.addCommand(saveCommand);
			contactsList.addCommand(backCommand);
			contactsList.setCommandListener(this);
		}
		return contactsList;
	}

	/**
	 * Writes one line per contact as "index: account;name;keyCode;accountCode;phone;" with CRLF,
	 * and the codes in hex. For example, keyCode 255 is written as "ff". The count comes from the
	 * list, while the entries are read from store 5 by the same index.
	 */
	private final String exportContacts() {
		StringBuffer stringbuffer = new StringBuffer();
		int i = getContactsList().size();
		for (int index = 0; index < i; index++) {
			Contact contact = (Contact)MessageStore.getStore(5).getAt(index);
			stringbuffer.append(new StringBuffer().append(index).append(": ").toString()).append(contact.account).append(";").append(contact.name).append(";").append(Integer.toHexString(contact.keyCode)).append(";").append(Integer.toHexString(contact.accountCode)).append(";").append(contact.phoneNumber).append(";\r\n");
		}
		return stringbuffer.toString();
	}

	private final void onContactsListCommand(Command command) {
		if (command == saveCommand) {
			String string = exportContacts();
			// The editor's maximum size is the text length, so the export just fits.
			MessageEditor messageeditor = new MessageEditor("", string, string.length(), TextField.INITIAL_CAPS_WORD);
			messageeditor.open(contactsList);
			setScreen(messageeditor);
		} else if (command == BaseList.selectCommand) {
			Contact contact = (Contact)contactsList.getSelectedEntry();
			setScreen((Displayable)new ContactDetailsForm(contact));
		} else if (command == sendMessageCommand) {
			Message message = new Message();
			message.setRecipient((Contact)contactsList.getSelectedEntry());
			ComposeScreen.instance.editedMessage = message;
			ComposeScreen.instance.open(contactsList);
			setScreen((Displayable)ComposeScreen.instance);
		} else if (command == deleteCommand) {
			Contact contact = (Contact)contactsList.getSelectedEntry();
			// The contact's key record is removed from store 6 before the contact leaves the list.
			// When nothing is left selected, the user goes back to the contacts menu.
			MessageStore.getStore(6).removeEntry(contact.keyRecordId);
			contactsList.removeEntry(contact);
			if (contactsList.getSelectedIndex() == -1) setScreen(getContactsMenu());
		} else if (command == callCommand) {
			Contact contact = (Contact)contactsList.getSelectedEntry();
			String string = contact.phoneNumber;
			// An empty phone number shows a notice. Otherwise a tel: URL is requested, and any
			// failure there is ignored.
			if (string.equals("")) Dialogs.show("Info", "Keine Telefonnummer vorhanden.", (Displayable)contactsList);
			else {
				try {
					openUrl(new StringBuffer().append("tel:").append(string).toString());
				} catch (Exception exception) {
					/* empty */
				}
			}
		} else if (command == backCommand) showAlertScreen(null, (Displayable)getContactsMenu());
		else if (command == tidyCommand) contactsList.reloadEntries();
	}

	public final BaseList getNewContactMenu() {
		if (newContactMenu == null) {
			newContactMenu = new BaseList("Neuer Kontakt", List.IMPLICIT);
			newContactMenu.append("Online", null);
			newContactMenu.append("Bluetooth", null);
			newContactMenu.addCommand(backCommand);
			newContactMenu.setCommandListener(this);
		}
		return newContactMenu;
	}

	private final void onNewContactSelect() {
		switch (getNewContactMenu().getSelectedIndex()) {
			case 0:
				showAlertScreen(null, (Displayable)new NewContactForm());
				break;
			case 1:
				showAlertScreen(null, (Displayable)new BluetoothMenu());
		}
	}

	public final BaseList getSettingsMenu() {
		if (settingsMenu == null) {
			settingsMenu = new BaseList("Einstellungen", List.IMPLICIT);
			settingsMenu.append("Nachrichten", null);
			settingsMenu.append("Verbindung", null);
			settingsMenu.append("Nachrichtensignal", null);
			settingsMenu.append("Sicherheit", null);
			settingsMenu.addCommand(backCommand);
			settingsMenu.setCommandListener(this);
		}
		return settingsMenu;
	}

	private final void onSettingsMenuSelect() {
		switch (getSettingsMenu().getSelectedIndex()) {
			case 0:
				showAlertScreen(null, (Displayable)createMessageSettingsForm());
				break;
			case 1:
				showAlertScreen(null, (Displayable)createConnectionSettingsForm());
				break;
			case 2:
				showAlertScreen(null, (Displayable)getRingtoneForm());
				break;
			case 3:
				showAlertScreen(null, (Displayable)createSecurityForm());
		}
	}

	private final static Form createMessageSettingsForm() {
		return new OptionsForm();
	}

	private final static Form createConnectionSettingsForm() {
		return new ConnectionSettingsForm();
	}

	/**
	 * Built once and reused until onRingtoneFormCommand drops it, after which the next open
	 * rebuilds it from the current Settings.
	 */
	private final Form getRingtoneForm() {
		if (ringtoneForm == null) {
			ringtoneChoice = new ChoiceGroup("Nachrichtensignal", 1, new String[] {"Standard", "Wählen"}, null);
			// ChoiceGroup type 1 is EXCLUSIVE. Index 0 ("Standard") maps to standardRingtone, so
			// false selects "Wählen".
			if (!Settings.standardRingtone) ringtoneChoice.setSelectedIndex(1, true);
			ringtoneForm = new Form("Nachrichtensignal");
			playCommand = new Command("Play", Command.OK, 5);
			vibrationCommand = new Command("Vibration", Command.OK, 5);
			// Volume 0..10 is stored ×10 in signalVolume. Vibration runs 0..5 from vibrationCount and
			// the last gauge runs 0..30 from vibrationLength.
			volumeGauge = new Gauge("Lautstärke", true, 10, Settings.signalVolume / 10);
			volumeGauge.setDefaultCommand(playCommand);
			volumeGauge.setItemCommandListener(this);
			volumeGauge.addCommand(backCommand);
			vibrationGauge = new Gauge("Vibration", true, 5, Settings.vibrationCount);
			vibrationGauge.setDefaultCommand(vibrationCommand);
			vibrationGauge.addCommand(backCommand);
			vibrationGauge.setItemCommandListener(this);
			vibrationLengthGauge = new Gauge(null, true, 30, Settings.vibrationLength);
			vibrationLengthGauge.setDefaultCommand(vibrationCommand);
			vibrationLengthGauge.addCommand(backCommand);
			vibrationLengthGauge.setItemCommandListener(this);
			ringtoneItem = new StringItem(null, Settings.ringtoneFile, 0);
			ringtoneItem.setLayout(16640);
			ringtoneItem.setDefaultCommand(selectCommand);
			ringtoneItem.addCommand(backCommand);
			ringtoneItem.setItemCommandListener(this);
			ringtoneForm.append(ringtoneChoice);
			ringtoneForm.append(ringtoneItem);
			ringtoneForm.append(volumeGauge);
			ringtoneForm.append(vibrationGauge);
			ringtoneForm.append(vibrationLengthGauge);
			ringtoneForm.setItemStateListener(this);
			saveItem = new StringItem(null, "Speichern", 1);
			saveItem.setLayout(16640);
			saveItem.setDefaultCommand(saveCommand);
			saveItem.setItemCommandListener(this);
			ringtoneForm.append(saveItem);
			backItem = new StringItem(null, "Zurück", 1);
			backItem.setLayout(16640);
			backItem.setDefaultCommand(backCommand);
			backItem.setItemCommandListener(this);
			ringtoneForm.append(backItem);
		}
		return ringtoneForm;
	}

	/**
	 * Save copies every control back into Settings, stores them and reapplies the signal. After
	 * any command, the form and its controls are dropped, so unsaved changes are lost.
	 */
	private final void onRingtoneFormCommand(Command command) {
		if (command == backCommand) showAlertScreen(null, (Displayable)getSettingsMenu());
		else if (command == saveCommand) {
			boolean[] bools = new boolean[2];
			ringtoneChoice.getSelectedFlags(bools);
			// Index 0 selected means the standard signal.
			Settings.standardRingtone = bools[0];
			// The gauge runs 0..10 and stores tenths of signalVolume, truncating on load: a stored
			// 75 shows as 7 and saves back as 70.
			Settings.signalVolume = volumeGauge.getValue() * 10;
			Settings.ringtoneFile = ringtoneItem.getText();
			Settings.vibrationLength = vibrationLengthGauge.getValue();
			Settings.vibrationCount = vibrationGauge.getValue();
			Settings.save();
			MessageSignal.applySettings();
			showAlertScreen(null, (Displayable)getSettingsMenu());
		}
		ringtoneForm = null;
		volumeGauge = null;
		ringtoneItem = null;
		vibrationLengthGauge = null;
		vibrationGauge = null;
		ringtoneChoice = null;
	}

	/**
	 * Gauge commands play a preview: the affected Settings fields are swapped for the gauge
	 * values, the preview runs, and the old values are put back, so nothing is saved. Commands
	 * that no branch matches go to the form's handler.
	 */
	public final void commandAction(Command command, Item item) {
		// Opening the file chooser can throw where file access is
		// unsupported, and the exception text is then shown on the ringtone form.
		if (item == ringtoneItem && command.getCommandType() == Command.OK) {
			try {
				fileChooser = new FileChooser();
				fileChooser.listener = this;
				getDisplay().setCurrent(fileChooser);
			} catch (Exception exception) {
				Dialogs.show("Info", new StringBuffer().append("Keine Unterstützung für Dateiauswahl: ").append(exception.toString()).toString(), (Displayable)ringtoneForm);
			}
		} else {
			if (item == volumeGauge && command.getCommandType() == Command.OK) {
				// The standard flag, volume and file are each saved before they change, so all
				// three can be put back after the preview.
				boolean bool = Settings.standardRingtone;
				Settings.standardRingtone = ringtoneChoice.isSelected(0);
				int i = Settings.signalVolume;
				String string = Settings.ringtoneFile;
				Settings.signalVolume = ((Gauge)item).getValue() * 10;
				MessageSignal.applySettings();
				Settings.ringtoneFile = ringtoneItem.getText();
				MessageSignal.playPreview();
				Settings.signalVolume = i;
				Settings.ringtoneFile = string;
				Settings.standardRingtone = bool;
				return;
			}
			// Both vibrationGauge and vibrationLengthGauge use vibrationCommand as their default
			// command. This branch previews both values together.
			if (command == vibrationCommand) {
				int i = Settings.vibrationLength;
				int previousRetryLimit = Settings.vibrationCount;
				Settings.vibrationLength = vibrationLengthGauge.getValue();
				Settings.vibrationCount = vibrationGauge.getValue();
				MessageSignal.previewVibration();
				Settings.vibrationLength = i;
				Settings.vibrationCount = previousRetryLimit;
				return;
			}
			if (item == vibrationLengthGauge && command.getCommandType() == Command.OK) {
				int i = Settings.vibrationLength;
				Settings.vibrationLength = ((Gauge)item).getValue();
				MessageSignal.previewVibration();
				Settings.vibrationLength = i;
				return;
			}
			if (item == vibrationGauge && command.getCommandType() == Command.OK) {
				int i = Settings.vibrationCount;
				Settings.vibrationCount = ((Gauge)item).getValue();
				MessageSignal.previewVibration();
				Settings.vibrationCount = i;
				return;
			}
			// Back and save from the save and back items end up in onRingtoneFormCommand, just
			// like commands from the form.
			commandAction(command, (Displayable)ringtoneForm);
		}
	}

	/**
	 * Only the volume gauge reacts: its label shows the value over the maximum, and an existing
	 * volume control is set live.
	 */
	public final void itemStateChanged(Item item) {
		if (item == volumeGauge) {
			volumeGauge.setLabel(new StringBuffer().append("Lautstärke (").append(volumeGauge.getValue()).append("/").append(volumeGauge.getMaxValue()).append(")").toString());
			// The label reads like "Lautstärke (7/10)". The live gauge level uses the same ×10
			// scale as signalVolume.
			if (MessageSignal.volumeControl != null) MessageSignal.volumeControl.setLevel(volumeGauge.getValue() * 10);
		}
	}

	private final static Form createSecurityForm() {
		return new PasswordForm();
	}

	/**
	 * Saves the flag and drops infoMenu, so the next visit rebuilds it with or without the account
	 * entry.
	 */
	public final void setAccountEnabled(boolean bool) {
		Settings.accountEnabled = bool;
		Settings.save();
		infoMenu = null;
	}

	public final BaseList getInfoMenu() {
		if (infoMenu == null) {
			infoMenu = new BaseList("Infos", List.IMPLICIT);
			infoMenu.append("Allgemein", null);
			infoMenu.append("About", null);
			// Index 2 exists only when accountEnabled is set, which is the only way
			// onInfoMenuSelect reaches the account menu.
			if (Settings.accountEnabled) infoMenu.append("Benutzerkonto", null);
			infoMenu.addCommand(backCommand);
			infoMenu.setCommandListener(this);
		}
		return infoMenu;
	}

	private final void onInfoMenuSelect() {
		switch (getInfoMenu().getSelectedIndex()) {
			case 0:
				showAlertScreen(null, (Displayable)createGeneralInfoForm());
				break;
			case 1:
				showAlertScreen(null, (Displayable)getAboutForm());
				break;
			case 2:
				showAlertScreen(null, (Displayable)getAccountMenu());
		}
	}

	private final static Form createGeneralInfoForm() {
		return new SystemInfoForm();
	}

	public final BaseList getAccountMenu() {
		if (accountMenu == null) {
			accountMenu = new BaseList("Benutzerkonto", List.IMPLICIT);
			accountMenu.append("Gültigkeit", null);
			accountMenu.append("Freischalten", null);
			accountMenu.addCommand(backCommand);
			accountMenu.setCommandListener(this);
		}
		return accountMenu;
	}

	/**
	 * Both entries need a connection. Validity sends a request of type 18 without waiting for an
	 * answer, and unlocking opens the code entry form.
	 */
	private final void onAccountMenuSelect() {
		switch (accountMenu.getSelectedIndex()) {
			case 0: {
				if (ConnectionManager.isNotConnected()) Dialogs.show("Info", "Keine Verbindung.", (Displayable)accountMenu);
				else {
					Dialogs.show("Info", "Gültigkeit abfragen...", (Displayable)accountMenu);
					MessageRequest messagerequest = new MessageRequest(18);
					ConnectionManager.sendPacket(messagerequest);
				}
			} break;
			case 1:
				if (ConnectionManager.isNotConnected()) Dialogs.show("Info", "Keine Verbindung.", (Displayable)accountMenu);
				else setScreen(new CodeEntryForm());
		}
	}

	private final Form getAboutForm() {
		if (aboutForm == null) {
			aboutForm = new Form("About");
			aboutForm.append("mySend Mobile Messaging\n©2008 vendor.example\nAll rights reserved.");
			aboutForm.addCommand(backCommand);
			aboutForm.setCommandListener(this);
		}
		return aboutForm;
	}

	/**
	 * A MessageEditor in PASSWORD mode, up to 64 characters, with next and exit commands.
	 */
	private final TextBox getPasswordBox() {
		if (passwordBox == null) {
			passwordBox = new MessageEditor("Passwort", "", 64, TextField.PASSWORD);
			passwordBox.addCommand(nextCommand);
			passwordBox.addCommand(exitCommand);
			passwordBox.setCommandListener(this);
		}
		return passwordBox;
	}

	private final void showMessageEditor() {
		showAlertScreen(null, (Displayable)getMessageEditor());
	}

	/**
	 * Built once; yes and no are handled in commandAction using the list stored in returnLists.
	 */
	private final Alert getDeleteConfirmAlert() {
		if (deleteConfirmAlert == null) {
			deleteConfirmAlert = new Alert("Info", "Alle Nachrichten werden gelöscht. Fortfahren?", null, null);
			deleteConfirmAlert.addCommand(yesCommand);
			deleteConfirmAlert.addCommand(noCommand);
			deleteConfirmAlert.setCommandListener(this);
		}
		return deleteConfirmAlert;
	}

	/**
	 * The next onForeground will not reopen the start screen.
	 */
	public final void suppressResume() {
		resumeSuppressed = true;
	}

	public final static Displayable getCurrentScreen() {
		return display.getCurrent();
	}

	/**
	 * Per MIDP, callSerially runs the Runnable on the event thread after pending events.
	 */
	public final static void runOnUi(Runnable runnable) {
		display.callSerially(runnable);
	}

	public static final void enqueueTask(Runnable runnable) {
		taskQueue.add(runnable);
	}

	/**
	 * Settings are loaded first, so a server address in the application properties replaces the
	 * stored one.
	 */
	private final void loadProfileData() {
		Settings.load();
		// The jad's server address takes the place of the stored one.
		String server = midlet.getAppProperty(SERVER_PROPERTY);
		if (server != null) Settings.serverAddress = server;
		profileLoaded = true;
	}

	/**
	 * Clears the screen, shuts down the connection, queue, caches and timers, and then tells the
	 * platform the MIDlet is done.
	 */
	public final void exitApp() {
		display.setCurrent((Displayable)null);
		shutdown();
		midlet.notifyDestroyed();
	}

	/**
	 * Clears minimized, then reopens the start screen unless suppressResume was called since the
	 * last call.
	 */
	public final void onForeground() {
		minimized = false;
		if (!resumeSuppressed) resume();
		resumeSuppressed = false;
	}

	/**
	 * Disconnects first, then stops the queue, flushes caches and cancels all scheduled jobs.
	 */
	public final void shutdown() {
		ConnectionManager.disconnect();
		taskQueue.stop();
		releaseCaches();
		Scheduler.cancelAll();
	}

	/**
	 * Calls flush on every store in MessageStore.stores and on every entry in
	 * RegisteredLists.lists.
	 */
	private final static void releaseCaches() {
		Enumeration enumeration = MessageStore.stores.elements();
		while (enumeration.hasMoreElements()) ((MessageStore)enumeration.nextElement()).flush();
		Enumeration listEnumeration = RegisteredLists.lists.elements();
		while (listEnumeration.hasMoreElements()) ((RegisteredLists)listEnumeration.nextElement()).flush();
	}

	/**
	 * The key record is added to store 6 first, so that its recordId, read after the add, can be
	 * stored on the contact. The contact is then added to store 5, and its recordId is returned.
	 */
	public final static int addContact(String name, int accountCode, int keyCode, String account, byte[] contactKey, byte[] ownKey) {
		KeyRecord keys = new KeyRecord();
		keys.setContactKey(contactKey);
		keys.setOwnKey(ownKey);
		MessageStore.getStore(6).add(keys);
		int keyRecordId = keys.recordId;
		Contact contact = new Contact();
		contact.name = name;
		contact.accountCode = accountCode;
		contact.keyCode = keyCode;
		contact.account = account;
		contact.keyRecordId = keyRecordId;
		MessageStore.getStore(5).add(contact);
		int contactId = contact.recordId;
		return contactId;
	}

	/**
	 * runMode 1 sends the outbox once and switches back to 0. In mode 0, when the main menu is
	 * still shown a second after a minimize, the background screen is put on top and the task
	 * queues itself again. That next run sees the background screen and only calls
	 * flashBacklight(0) before returning.
	 */
	public final void run() {
		if (runMode == 1) {
			sendOutbox();
			runMode = 0;
		} else if (runMode == 0) {
			if (getCurrentScreen() == BackgroundScreen.instance) {
				display.flashBacklight(0);
				return;
			}
			try {
				Thread.sleep(1000L);
			} catch (InterruptedException interruptedexception) {
				/* empty */
			}
			// If another screen replaced the main menu within that second, nothing more happens
			// and the task is not queued again.
			if (getMainMenu().isShown()) {
				setScreen((Displayable)BackgroundScreen.instance);
				display.flashBacklight(0);
				runMode = 0;
				enqueueTask(this);
			}
		}
	}
}
