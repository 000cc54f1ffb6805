package unnamed;

// An existing account: user id and password, then connect and log in (loginState 3 until it worked).
public final class LoginForm extends RegistrationForm {
	private static LoginForm instance;

	public static LoginForm getInstance() {
		if (instance == null) instance = new LoginForm();
		return instance;
	}

	private LoginForm() {
		super("Vorhanden", 3, "Login...");
	}
}
