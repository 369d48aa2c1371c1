package settings;

import support.Backend;

/** Starts the stub backend and logs ana@stub.test in through the real Login screen. */
final class LoggedIn {
    static final String MAIL = "ana@stub.test";

    private LoggedIn() {
    }

    static void login() throws Exception {
        Backend.start();
        Backend.login(MAIL);
    }
}
