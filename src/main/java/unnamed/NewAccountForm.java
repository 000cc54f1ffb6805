package unnamed;

// An existing account: user id and password, then connect and log in (loginState 3 until it worked).
public final class NewAccountForm extends RegistrationForm {
	private static NewAccountForm instance;

	public static NewAccountForm getInstance() {
		if (instance == null) instance = new NewAccountForm();
		return instance;
	}

	private NewAccountForm() {
		super("Vorhanden", 3, "Login...");
	}
}
