package unnamed;

import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

/**
 * The new-message signal: the standard tone or the chosen file at the saved volume, then the
 * vibration (vibrationCount pulses of vibrationLength tenths of a second). While it runs an overlay
 * stays in front; the screens asked for meanwhile are shown after it. The notification stays pending
 * until resetNotification.
 */
public final class MessageSignal implements Runnable {
	public static boolean overlayActive;
	public static Displayable overlayScreen;
	public static Displayable lastScreen;
	public static VolumeControl volumeControl;
	public static boolean notificationPending;
	private static Player player;
	private static boolean applied;
	private final boolean withTone;
	private final int length = Settings.vibrationLength * 100;
	private final int pulses = Settings.vibrationCount;

	private MessageSignal(boolean withTone) {
		this.withTone = withTone;
	}

	public static void notifyNewMessage() {
		Displayable current = MySendApp.getCurrentScreen();
		synchronized (MessageSignal.class) {
			if (!overlayActive && current != null && !(current instanceof Alert)) {
				Form overlay = new Form("Info");
				overlay.append("Neue Nachricht.");
				overlayScreen = overlay;
				lastScreen = current;
				overlayActive = true;
				MySendApp.getDisplay().setCurrent(overlay);
			}
		}
		notificationPending = true;
		new Thread(new MessageSignal(true)).start();
	}

	public static void resetNotification() {
		notificationPending = false;
	}

	// Prepares the signal from the settings: the file player and its volume control where a file is chosen.
	public static synchronized void applySettings() {
		if (player != null) player.close();
		player = null;
		volumeControl = null;
		if (!Settings.standardRingtone) {
			try {
				FileConnection file = (FileConnection)Connector.open(Settings.ringtoneFile, Connector.READ);
				InputStream in = file.openInputStream();
				player = Manager.createPlayer(in, Settings.ringtoneFile.toLowerCase().endsWith(".mid") ? "audio/midi" : "audio/x-wav");
				player.realize();
				volumeControl = (VolumeControl)player.getControl("VolumeControl");
			} catch (Throwable t) {
				player = null;
			}
		}
		applied = true;
	}

	// Plays the signal as the settings stand now (a preview: the form's file and volume), then leaves it to be
	// prepared from the saved settings again.
	public static void playPreview() {
		applied = false;
		playTone();
		applied = false;
	}

	public static void previewVibration() {
		new Thread(new MessageSignal(false)).start();
	}

	private static synchronized void playTone() {
		if (!applied) applySettings();
		try {
			if (volumeControl != null) volumeControl.setLevel(Settings.signalVolume);
			if (player != null) player.start();
			else Manager.playTone(84, 400, Settings.signalVolume);
		} catch (Throwable t) {
			/* no sound on this phone */
		}
	}

	public final void run() {
		if (withTone) playTone();
		for (int i = 0; i < pulses; i++) {
			MySendApp.getDisplay().vibrate(length);
			try {
				Thread.sleep(length + 200);
			} catch (InterruptedException e) {
				/* empty */
			}
		}
		synchronized (MessageSignal.class) {
			if (!withTone || !overlayActive) return;
			overlayActive = false;
		}
		MySendApp.setScreen(lastScreen);
	}
}
