/*
 * Gathers the user-facing helpers: image loading that yields null on failure, a cache of numbered
 * icons, alerts that stay until dismissed, and zero-padded date and time strings built from
 * Calendar in the default time zone.
 */
package unnamed;

import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;

// Messages to the user, images and date formats.
public final class Dialogs {
	/**
	 * Maps an Integer icon number to its Image, or to the key itself when loading failed, so a
	 * missing icon is looked up only once.
	 */
	private static final Hashtable icons = new Hashtable();

	public static Image loadImage(String path) {
		try {
			return Image.createImage(path);
		} catch (Exception e) {
			return null;
		}
	}

	// The numbered icon /icon<n>.png, or null where there is none.
	public static Image icon(int n) {
		Integer key = new Integer(n);
		if (!icons.containsKey(key)) {
			Image image = loadImage("/icon" + n + ".png");
			// Hashtable rejects null values, so the key itself is stored to record that no image
			// exists.
			icons.put(key, image == null ? (Object)key : image);
		}
		Object icon = icons.get(key);
		return icon instanceof Image ? (Image)icon : null;
	}

	public static Alert show(String title, String text) {
		return show(title, text, null);
	}

	// Shows the text until it is dismissed, then the given screen (without one, the current screen).
	public static Alert show(String title, String text, Displayable next) {
		Alert alert = new Alert(title, text, null, null);
		alert.setTimeout(Alert.FOREVER);
		// With no next screen, or when next is itself an Alert, the alert simply replaces the
		// current screen; otherwise showAlert gets both.
		if (next == null || next instanceof Alert) MySendApp.setScreen(alert);
		else MySendApp.showAlert(alert, next);
		return alert;
	}

	// dd.mm.yy
	public static String formatDate(long time) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(new Date(time));
		// Calendar months count from 0, hence the +1. A day of 5 and a month field of 2 become 05
		// and 03, and year % 100 keeps the last two digits.
		return twoDigits(calendar.get(Calendar.DAY_OF_MONTH)) + "." + twoDigits(calendar.get(Calendar.MONTH) + 1) + "." + twoDigits(calendar.get(Calendar.YEAR) % 100);
	}

	// hh:mm
	public static String formatTime(long time) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(new Date(time));
		return twoDigits(calendar.get(Calendar.HOUR_OF_DAY)) + ":" + twoDigits(calendar.get(Calendar.MINUTE));
	}

	private static String twoDigits(int value) {
		// Pads only values below 10: 7 becomes 07, and 12 stays 12.
		return value < 10 ? "0" + value : String.valueOf(value);
	}
}
