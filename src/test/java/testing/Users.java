package testing;

import core.ScoreManager;

/**
 * Signs a new user in by e-mail (Accounts.registerEmail) and loads the user's points, which the
 * points screens read from then on.
 */
public final class Users {
    private Users() {
    }

    public static void logIn(ServerRule server, String email) {
        Accounts.registerEmail(server, email, "secret12");
        Accounts.answer(ScoreManager.getInstance().queryScore());
    }
}
