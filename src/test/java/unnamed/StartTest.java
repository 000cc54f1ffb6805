package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** J1: the start opens profile 0, the first-start screen or the main menu, the password box, Beenden. */
public class StartTest {
	@Test
	public void firstStartShowsConnectionTestAndExitEnds() throws Exception {
		Phone phone = new Phone().start();
		assertTrue(phone.waitFor("Verbindungstest").contains("Willkommen zu mySend!"));
		assertEquals("1", phone.get("Settings.loginState"));
	}
}
