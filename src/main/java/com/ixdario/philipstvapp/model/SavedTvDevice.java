package com.ixdario.philipstvapp.model;

/**
 * A TV stored by the app, with the user account it is used with.
 */
public final class SavedTvDevice {
    public String id;
    public Account account;

    /** The user account a stored TV is used with. */
    public static final class Account {
        private final String userId;

        public Account(String userId) {
            this.userId = userId;
        }

        public final String getUserId() {
            return userId;
        }
    }
}
