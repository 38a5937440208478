package com.lordavia.camerarange;

import appserver.Accounts;
import appserver.AppServer;

import com.lordavia.commonapi.NetworkManager;
import com.lordavia.commonapi.entiy.ResponseResult;

import java.util.concurrent.atomic.AtomicReference;

import testing.Waits;

/**
 * A new user registered by phone and signed in through the app's own account calls, as the
 * register screen does (the SMS code is read back from the stand-in server).
 */
final class SignIn {
    private SignIn() {
    }

    static void newUser(AppServer server, String phone) {
        AtomicReference<String> codeToken = new AtomicReference<>();
        NetworkManager.getApiService().queryPage(phone, Accounts.CODE_REGISTER)
                .subscribe(result -> codeToken.set(result.getData()));
        Waits.until(() -> codeToken.get() != null);
        AtomicReference<Object> user = new AtomicReference<>();
        NetworkManager.getUserManager().loginWithCredentials(null, phone, "secret123",
                server.accounts().lastCode(phone), codeToken.get(), -1)
                .subscribe(result -> user.set(((ResponseResult<?>) result).getData()));
        Waits.until(() -> user.get() != null);
    }

    static void out() {
        NetworkManager.getUserManager().logout();
    }
}
