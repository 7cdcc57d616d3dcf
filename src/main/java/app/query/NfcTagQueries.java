/*
 * Static ObjectBox reads and writes over stored NfcTag records, with accounts and settings
 * consulted where needed. Most lookups filter by tag type, owner account or id. The payment and
 * transit lists gate on AppSettings permissions, and getMatchingTags joins card tags to accounts
 * that can afford an amount while dropping blocked tags and expired bank cards. saveTags replaces
 * the whole box inside one transaction.
 */
package app.query;

import app.fare.Fare;
import com.garratro.billet.commonlib.App;
import com.garratro.billet.commonlib.data.dto.Account;
import com.garratro.billet.commonlib.data.dto.NfcTag;
import com.garratro.billet.commonlib.data.dto.NfcTagEntityInfo;
import com.garratro.billet.commonlib.model.settings.AppSettings;
import app.core.SecurePrefs;
import app.util.AppUtils;

import io.objectbox.query.QueryBuilder;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.stream.Collectors;

public class NfcTagQueries {

    /**
     * Stops at the first fare for which getMatchingTags, called with shared false, finds any tag;
     * an empty fare list gives false.
     */
    public static boolean anyAccountMatches(List<Fare> uncovered) {
        for (Fare fare : uncovered) {
            List<NfcTag> matches = getMatchingTags(fare.getPriceValue(), fare.getPrice().getSymbol(), false);
            if (matches.size() > 0) {
                return true;
            }
        }
        return false;
    }

    public static void deleteTag(long id) {
        // Ids of zero or below are ignored.
        if (id > 0) App.getBoxStore().boxFor(NfcTag.class).remove(id);
    }

    public static List<NfcTag> getEnabledTags() {
        List<NfcTag> active = new ArrayList<>();
        for (NfcTag tag : App.getBoxStore().boxFor(NfcTag.class).getAll()) {
            if (tag.isActive()) {
                active.add(tag);
            }
        }
        return active;
    }

    /**
     * A tag is kept when its type equals any of the listed values, case-insensitively, and results
     * come back ordered by name.
     */
    public static List<NfcTag> getCardTags() {
        return App.getBoxStore().boxFor(NfcTag.class)
                .query()
                .equal(NfcTagEntityInfo.type, "virtual_card", QueryBuilder.StringOrder.CASE_INSENSITIVE)
                .or()
                .equal(NfcTagEntityInfo.type, "transport_card", QueryBuilder.StringOrder.CASE_INSENSITIVE)
                .or()
                .equal(NfcTagEntityInfo.type, "bank_card", QueryBuilder.StringOrder.CASE_INSENSITIVE)
                .or()
                .equal(NfcTagEntityInfo.type, "", QueryBuilder.StringOrder.CASE_INSENSITIVE)
                .or()
                .equal(NfcTagEntityInfo.type, "e_wallet", QueryBuilder.StringOrder.CASE_INSENSITIVE)
                .order(NfcTagEntityInfo.name)
                .build()
                .find();
    }

    public static List<NfcTag> getPaymentTags(boolean includeInactive) {
        // Unless the int pref stored under "s7" equals 2, the method returns null without reading
        // any tags.
        int authMode = SecurePrefs.getIntPref("s7");
        if (authMode != 2) return null;

        boolean payTransport = AppSettings.getInstance().isNfcPayTransportAllowed();
        boolean payVirtual = AppSettings.getInstance().isNfcPayVirtualAllowed();
        // A tag qualifies when it is a transport card and transport payment is allowed, or a
        // virtual card and virtual payment is allowed; inactive tags pass only when
        // includeInactive is true. For example, with only virtual allowed and includeInactive
        // false, an active transport card is left out.
        if (payTransport || payVirtual) {
            List<NfcTag> known = new ArrayList<>();
            for (NfcTag tag : App.getBoxStore().boxFor(NfcTag.class).getAll()) {
                if ((tag.isTransportCard() && payTransport && (includeInactive || tag.isActive()))
                        || (tag.isVirtualCard() && payVirtual && (includeInactive || tag.isActive()))) {
                    known.add(tag);
                }
            }
            return known;
        }

        // no tag payment
        return null;
    }

    public static List<NfcTag> getTransitTags(boolean includeInactive) {
        // Applies the same filter as getPaymentTags but uses the QR permissions and has no pref
        // check; it returns null when neither is allowed, so callers must test for null, not just
        // for an empty list.
        boolean payTransport = AppSettings.getInstance().isQrPayTransportAllowed();
        boolean payVirtual = AppSettings.getInstance().isQrPayVirtualAllowed();
        if (payTransport || payVirtual) {
            List<NfcTag> known = new ArrayList<>();
            for (NfcTag tag : App.getBoxStore().boxFor(NfcTag.class).getAll()) {
                if ((tag.isTransportCard() && payTransport && (includeInactive || tag.isActive()))
                        || (tag.isVirtualCard() && payVirtual && (includeInactive || tag.isActive()))) {
                    known.add(tag);
                }
            }
            return known;
        }

        // no tag transit
        return null;
    }

    public static NfcTag findTagById(Long id) {
        // A null id or an id below 1 gives null without a store read.
        return (id == null || id < 1) ? null :
                App.getBoxStore().boxFor(NfcTag.class).get(id);
    }

    public static List<NfcTag> getAllTags() {
        return App.getBoxStore().boxFor(NfcTag.class).query().order(NfcTagEntityInfo.name).build().find();
    }

    public static List<NfcTag> getTagsByOwner(long id) {
        return App.getBoxStore().boxFor(NfcTag.class).query().equal(NfcTagEntityInfo.accountId, id).build().find();
    }

    /**
     * Returns the tags whose id is in the array; ids with no stored tag are simply absent from the
     * result.
     */
    public static List<NfcTag> getTagsByIds(long[] lockedTags) {
        return App.getBoxStore().boxFor(NfcTag.class).query()
                .in(NfcTagEntityInfo.id, lockedTags)
                .build()
                .find();
    }

    public static List<NfcTag> getMatchingTags(double amount, String currency, boolean shared) {
        List<NfcTag> tags = new LinkedList<>();
        List<Long> accounts = new LinkedList<>();
        // Collects the ids of every account that can afford the amount in the currency first, so
        // each card tag below is checked against this list.
        for (Account account : App.getBoxStore().boxFor(Account.class).getAll()) {
            if (account.canAfford(amount, currency)) {
                accounts.add(account.getId());
            }

        }
        for (NfcTag tag : getCardTags()) {
            if (!tag.isBlocked() && !isExpired(tag)) {
                // Parsed as (active and shared) or owned by an affording account: with shared
                // true, an active tag passes regardless of balance, while with shared false only
                // the account match counts.
                if (tag.isActive() && shared || accounts.contains(tag.getAccountId())) {
                    tags.add(tag);
                }
            }
        }
        return tags;
    }

    public static List<NfcTag> getTagsByToken(Long id) {
        // A null or non-positive id becomes 0, and the notEqual clause on parentTagId then
        // excludes every row, so the result is empty rather than tokens with no parent.
        long tokenFor = (id == null || id < 1) ? 0 : id;
        return App.getBoxStore().boxFor(NfcTag.class).query()
                .equal(NfcTagEntityInfo.parentTagId, tokenFor)
                .equal(NfcTagEntityInfo.type, "token", QueryBuilder.StringOrder.CASE_INSENSITIVE)
                .notEqual(NfcTagEntityInfo.parentTagId, 0L)
                .build()
                .find();
    }

    public static List<NfcTag> getPrimaryTags() {
        // Filters in memory after loading every tag, not in the query.
        return App.getBoxStore().boxFor(NfcTag.class).getAll().stream().filter(NfcTag::isTransportCard).collect(Collectors.toList());
    }

    public static List<NfcTag> getSecondaryTags() {
        return App.getBoxStore().boxFor(NfcTag.class).getAll().stream().filter(NfcTag::isVirtualCard).collect(Collectors.toList());
    }

    private static void replaceAllTags(List<NfcTag> mapped) {
        App.getBoxStore().boxFor(NfcTag.class).removeAll();
        App.getBoxStore().boxFor(NfcTag.class).put(mapped);
    }

    public static void saveTags(List<NfcTag> mapped) {
        // Running removeAll and put in one transaction means a failure partway leaves the previous
        // tags in place.
        App.getBoxStore().runInTx(() -> replaceAllTags(mapped));
    }

    public static void removeTag(NfcTag tag) {
        App.getBoxStore().boxFor(NfcTag.class).put(tag);
    }

    /**
     * Counts with the same case-insensitive type match that getCardTags uses.
     */
    public static long countBankCards() {
        return App.getBoxStore().boxFor(NfcTag.class).query()
                .equal(NfcTagEntityInfo.type, "bank_card", QueryBuilder.StringOrder.CASE_INSENSITIVE)
                .build().count();
    }

    public static long countTransportCards() {
        return App.getBoxStore().boxFor(NfcTag.class).query()
                .equal(NfcTagEntityInfo.type, "transport_card", QueryBuilder.StringOrder.CASE_INSENSITIVE)
                .build().count();
    }

    public static long countVirtualCards() {
        return App.getBoxStore().boxFor(NfcTag.class).query()
                .equal(NfcTagEntityInfo.type, "virtual_card", QueryBuilder.StringOrder.CASE_INSENSITIVE)
                .build().count();
    }

    /**
     * A bank card whose code holds its expiry as yyyyMM (as TagRaw reads it) is expired once that
     * month is over; other tags carry no expiry.
     */
    private static boolean isExpired(NfcTag tag) {
        String code = tag.getCode();
        if (!tag.isBankCard() || code == null || code.length() != 6 || !code.startsWith("20")) return false;
        try {
            // Integer division splits the code: the first four digits give the year and the last
            // two the month.
            int expiry = Integer.parseInt(code);
            return AppUtils.isCardExpired(expiry / 100, expiry % 100);
        } catch (NumberFormatException e) {
            return false;
        }
    }
}
