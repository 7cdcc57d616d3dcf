package app.transit.ui;

/**
 * A payment panel that shows a code while it runs (QrController): the card screens start it with
 * the code, lock it, and stop it.
 */
public interface TaskControl {

    void setMessage(String msg);

    void setBusy(boolean greyScreen);

    boolean isRunning();

    void stop();
}
