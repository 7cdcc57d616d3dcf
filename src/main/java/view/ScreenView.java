/*
 * Operations a screen exposes to its controller, covering titles, messages, the input field,
 * progress, navigation, dialogs and hints. Only showDefaultInfo has a body; implementers supply
 * everything else.
 */
package view;

import app.accounts.AccountStore;
import app.util.Credentials;
import app.util.StringPair;

import com.garratro.billet.commonlib.PhoneAuthFragment;
import com.garratro.billet.commonlib.data.FieldDto;

public interface ScreenView {
    void schedule(int aId, Runnable aTask);

    void showTitleRes(int res);

    void showMessage(String aMessage);

    void showInfo(String title, String note, String hint, boolean icon, boolean about, boolean header, boolean note1,boolean hint1);

    void hideProgress();

    void setKeepScreenOn(boolean aKeepOn);

    void continueAfterLocale();

    void showToast(String aMessage);

    void showField(boolean aVisible, FieldDto field);

    String getInput();

    void setInput(String text);

    void setLoading(boolean aLoading);

    void setFieldValue(String text, boolean keepSpan);

    void clearInput();

    void showNumberEntry();

    void hideKeyboard();

    /**
     * Calls showInfo with null title and note and a fixed hint string. The icon, about, note1 and
     * hint1 flags are true and header is false.
     */
    default void showDefaultInfo() {
        showInfo(null, null,
            "26446 v5.16721 - enr.transit.maf",
            true, true, false, true, true);
    }

    void openScreen(Credentials aId, StringPair aExtra);

    void showHint(String aText);

    void openUrl(String aUrl);

    void showLabel(String label);

    void showSubtitle(String aText);

    AccountStore getNavigator();

    void openDialogScreen(Credentials aId, StringPair aExtra);

    void showDialog(String aTitle, boolean aHeader, PhoneAuthFragment.Mode aSession);

    void showStickyHint(int aId, Runnable aTask);

    void showTitle(String aTitle);

    void replaceScreen(Credentials aId, StringPair aExtra);

    void showHelp(String aUrl);

    void showStatus(int aStatus);

    void showWarning(String aMessage);

    void showWarningRes(int aRes);

    void setProgress(int aProgress);

    void showCountdown(int aTime, Runnable aCancel);

    void setRange(int aMin, int aMax);

    void showMenu(int aId);

    void showBanner(String aUrl);

    void showError(String aMessage);

    void setEnabled(boolean aEnable);

    void showConfirm(String aText, Runnable aCancel);

    void showIcon(int aId);

    void showProgressDelayed(int aDelay, Runnable aCancel);

    void showNote(String aText);
}
