package com.mob.secverify.login;

/**
 * Runs execute() on its own named thread
 */
public abstract class LoginTask extends Thread {

    public LoginTask(String name) {
        super(name);
    }

    @Override
    public void run() {
        execute();
    }

    protected abstract void execute();
}
