package testing;

import com.lordavia.commonapi.NetworkManager;
import com.lordavia.commonapi.entiy.ResponseResult;
import com.lordavia.commonapi.entiy.User2;

import io.reactivex.Observable;

import java.util.concurrent.atomic.AtomicReference;

/**
 * Users for the tests that begin signed in: registered through the app's own client with the code
 * read from the stand-in server's outbox (the message the user would read).
 */
public final class Accounts {
    private Accounts() {
    }

    /** Waits for the first answer of a call made through the app's client. */
    @SuppressWarnings("unchecked")
    public static <T> ResponseResult<T> answer(Observable<?> call) {
        AtomicReference<Object> answer = new AtomicReference<>();
        call.subscribe(answer::set, answer::set);
        Waits.until(() -> answer.get() != null);
        if (answer.get() instanceof Throwable) {
            throw new AssertionError((Throwable) answer.get());
        }
        return (ResponseResult<T>) answer.get();
    }

    public static User2 registerPhone(ServerRule server, String phone, String password) {
        String codeToken = Accounts.<String>answer(NetworkManager.getApiService().getCaptcha(phone, 0)).getData();
        return signedIn(NetworkManager.getUserManager().register(null, phone, password,
                server.server.accounts().lastCode(phone), codeToken, -1));
    }

    public static User2 registerEmail(ServerRule server, String email, String password) {
        String codeToken = Accounts.<String>answer(NetworkManager.getApiService().sendValidationEmail(email, "en")).getData();
        return signedIn(NetworkManager.getUserManager().register(null, email, password,
                server.server.accounts().lastCode(email), codeToken, 3));
    }

    /**
     * The session holds the registered user, signed in, once the user data that follows a login is
     * back from the server.
     */
    private static User2 signedIn(Observable<?> register) {
        User2 registered = Accounts.<User2>answer(register).getData();
        Waits.until(() -> NetworkManager.getUserManager().getCurrentUser() != registered);
        return NetworkManager.getUserManager().getCurrentUser();
    }
}
