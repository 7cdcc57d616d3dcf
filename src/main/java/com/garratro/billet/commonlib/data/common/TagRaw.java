/*
 * Converts an NFC tag into this record. It copies the identity fields and defaults the type,
 * attaches an account only for non-bank cards, derives an expiry date from a bank card's code, and
 * maps the two block flags to one status number.
 */
package com.garratro.billet.commonlib.data.common;

import android.text.TextUtils;

import androidx.annotation.Keep;

import app.util.LocaleFormats;

import com.garratro.billet.commonlib.data.dto.NfcTag;

import java.util.Calendar;
import java.util.Map;

@Keep
public class TagRaw {

    public String id;
    public String key;
    public String name;
    public String type;
    public AccountRaw account;
    public int status;
    public String expiry;
    public String code;
    public TagRaw idtag;
    public String keyHash;
    public String alias;

    public String description;
    public Map<String, String> params;
    public String data;

    public static TagRaw fromNfcTag(final NfcTag tag) {

        TagRaw res = new TagRaw();
        res.key = tag.getUid();
        res.name = tag.getName();
        // A null or empty type becomes "transport_card".
        res.type = TextUtils.isEmpty(tag.getType()) ?
                "transport_card" :
                tag.getType();

        // The account and the id are set only for values above 0; otherwise those fields stay
        // null.
        if ((!tag.isBankCard())&&tag.getAccountId() > 0) {
            res.account = new AccountRaw();
            res.account.id = ""+tag.getAccountId();
        }

        if(tag.getId() > 0) {
            res.id = ""+tag.getId();
        }

        res.code = tag.getCode() == null ? "" : tag.getCode();

        // For bank cards, a 6-character code starting with "20" is read as a four-digit year
        // followed by a month, so "202612" gives 2026 and 12. Calendar months start at 0, hence
        // the minus one. The day is set to 15 and the time of day stays at the current time.
        if(tag.isBankCard() && !TextUtils.isEmpty(tag.getCode()) &&
                tag.getCode().length() == 6 && tag.getCode().startsWith("20")) {
            String year = tag.getCode().substring(0,4);
            String month = tag.getCode().substring(4,6);
            Calendar calExpiry = Calendar.getInstance();
            calExpiry.set(
                    Calendar.YEAR,
                    Integer.parseInt(year)
            );
            calExpiry.set(
                    Calendar.MONTH,
                    Integer.parseInt(month)-1
            );
            calExpiry.set(
                    Calendar.DAY_OF_MONTH,
                    15
            );
            res.expiry = LocaleFormats.formatIsoMillisZone(calExpiry.getTime());
        }

        // The system block takes priority over the user block: 0 means system-blocked, -1
        // user-blocked and 1 neither.
        if(tag.isSystemBlocked()) {
            res.status = 0;
        }
        else if(tag.isUserBlocked()) {
            res.status = -1;
        }
        else res.status = 1;

        res.alias = tag.getAlias();
        res.keyHash = (null!=tag.getKeyHash())?
                tag.getKeyHash():
                "";
        return res;
    }
}
