/*
 * Card entry operations: scan animation, filling from a scanned tag, input toggling, validating
 * and building a tag.
 */
package app.card.entry;

import com.garratro.billet.commonlib.data.dto.NfcTag;

public interface CardNewView {

    public void setScanning(boolean isScanning);
    public void fillFromTag(NfcTag tag);

    public void setInputEnabled(boolean enabled);
    public NfcTag buildTag();
    public String validate();

}
