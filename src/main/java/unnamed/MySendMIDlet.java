package unnamed;

import javax.microedition.midlet.MIDlet;

// The MIDlet that the phone starts: it creates the app once and hands it the lifecycle calls.
public final class MySendMIDlet extends MIDlet {
	private MySendApp app;

	protected final void startApp() {
		if (app == null) app = new MySendApp(this);
		app.onForeground();
	}

	protected final void pauseApp() {
	}

	protected final void destroyApp(boolean unconditional) {
		if (app != null) app.shutdown();
	}
}
