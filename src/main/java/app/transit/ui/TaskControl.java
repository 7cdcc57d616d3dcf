package app.transit.ui;

/**
 * A running panel task of the cards screen (the QR panel): given its message, made busy or idle,
 * and stopped.
 */
public interface TaskControl {
    void setMessage(String msg);

    void setBusy(boolean busy);

    boolean isRunning();

    void stop();
}
