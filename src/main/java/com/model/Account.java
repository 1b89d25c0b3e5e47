package com.model;

/**
 * An account of the site: its name, the session the page gave it, and the app's passcode for it.
 * Two accounts are the same account when their names are.
 */
public class Account {
    private String name;
    private String session;
    private String passcode;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSession() {
        return session;
    }

    public void setSession(String session) {
        this.session = session;
    }

    public String getPasscode() {
        return passcode;
    }

    public void setPasscode(String passcode) {
        this.passcode = passcode;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof Account)) {
            return false;
        }
        String other = ((Account) o).name;
        return name == null ? other == null : name.equals(other);
    }

    @Override
    public int hashCode() {
        return name == null ? 0 : name.hashCode();
    }
}
