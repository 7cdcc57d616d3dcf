package app.transit.ui;

/**
 * A payment panel that shows a token while it runs (NfcController): the card screens start it
 * with the token, stop it, and release it with their view.
 */
public interface TaskHandle {

    void setMessage(String msg);

    void setBusy(boolean greyScreen);

    void destroy();

    boolean isRunning();
}
