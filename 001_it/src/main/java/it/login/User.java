package it.login;

/**
 * The users of the test instance the integration tests log in as.
 */
public enum User {

    ADMIN("admin", "admin"),
    NON_ADMIN("user", "user");

    private final String username;
    private final String password;

    User(String username, String password) {
        this.username = username;
        this.password = password;
    }

    public String getUsername() {
        return username;
    }

    public String getPassword() {
        return password;
    }
}
