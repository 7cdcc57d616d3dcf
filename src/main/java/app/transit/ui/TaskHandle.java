package app.transit.ui;

/**
 * A running panel task of the cards screen (the NFC pay panel): given its message, made busy or
 * idle, and destroyed with the screen.
 */
public interface TaskHandle {
    void setMessage(String msg);

    void setBusy(boolean busy);

    void destroy();

    boolean isRunning();
}
