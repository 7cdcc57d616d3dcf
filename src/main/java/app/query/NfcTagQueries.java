package app.query;

import app.fare.Fare;
import com.garratro.billet.commonlib.App;
import com.garratro.billet.commonlib.data.dto.Account;
import com.garratro.billet.commonlib.data.dto.NfcTag;
import com.garratro.billet.commonlib.data.dto.NfcTagEntityInfo;
import com.garratro.billet.commonlib.model.settings.AppSettings;
import app.core.SecurePrefs;

import io.objectbox.query.QueryBuilder;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.stream.Collectors;

public class NfcTagQueries {

    public static boolean anyAccountMatches(List<Fare> uncovered) {
        for (Fare fare : uncovered) {
            List<NfcTag> matches = getMatchingTags(fare.getTotal(), fare.getTariff().getCurrency(), false);
            if (matches.size() > 0) {
                return true;
            }
        }
        return false;
    }

    public static void deleteTag(long id) {
        if (id > 0) App.getBoxStore().l(NfcTag.class).v(id);
    }

    public static List<NfcTag> getEnabledTags() {
        List<NfcTag> active = new ArrayList<>();
        for (NfcTag tag : App.getBoxStore().l(NfcTag.class).g()) {
            if (tag.isEnabled()) {
                active.add(tag);
            }
        }
        return active;
    }

    public static List<NfcTag> getCardTags() {
        return App.getBoxStore().l(NfcTag.class)
                .q()
                .h(NfcTagEntityInfo.type, "virtual_card", QueryBuilder.StringOrder.CASE_INSENSITIVE)
                .o()
                .h(NfcTagEntityInfo.type, "transport_card", QueryBuilder.StringOrder.CASE_INSENSITIVE)
                .o()
                .h(NfcTagEntityInfo.type, "bank_card", QueryBuilder.StringOrder.CASE_INSENSITIVE)
                .o()
                .h(NfcTagEntityInfo.type, "", QueryBuilder.StringOrder.CASE_INSENSITIVE)
                .o()
                .h(NfcTagEntityInfo.type, "e_wallet", QueryBuilder.StringOrder.CASE_INSENSITIVE)
                .p(NfcTagEntityInfo.position)
                .b()
                .J();
    }

    public static List<NfcTag> getPaymentTags(boolean includeInactive) {
        int authMode = SecurePrefs.getIntPref("");
        if (authMode != 2) return null;

        boolean payTransport = AppSettings.getInstance().isNfcPayTransportAllowed();
        boolean payVirtual = AppSettings.getInstance().isNfcPayVirtualAllowed();
        if (payTransport || payVirtual) {
            List<NfcTag> known = new ArrayList<>();
            for (NfcTag tag : App.getBoxStore().l(NfcTag.class).g()) {
                if ((tag.isTransportCard() && payTransport && (includeInactive || !tag.isInactive()))
                        || (tag.isVirtualCard() && payVirtual && (includeInactive || !tag.isInactive()))) {
                    known.add(tag);
                }
            }
            return known;
        }

        // no tag payment
        return null;
    }

    public static List<NfcTag> getTransitTags(boolean includeInactive) {
        boolean payTransport = AppSettings.getInstance().isQrPayTransportAllowed();
        boolean payVirtual = AppSettings.getInstance().isQrPayVirtualAllowed();
        if (payTransport || payVirtual) {
            List<NfcTag> known = new ArrayList<>();
            for (NfcTag tag : App.getBoxStore().l(NfcTag.class).g()) {
                if ((tag.isTransportCard() && payTransport && (includeInactive || !tag.isInactive()))
                        || (tag.isVirtualCard() && payVirtual && (includeInactive || !tag.isInactive()))) {
                    known.add(tag);
                }
            }
            return known;
        }

        // no tag transit
        return null;
    }

    public static NfcTag findTagById(Long id) {
        return (id == null || id < 1) ? null :
                App.getBoxStore().l(NfcTag.class).e(id);
    }

    public static List<NfcTag> getAllTags() {
        return App.getBoxStore().l(NfcTag.class).q().p(NfcTagEntityInfo.position).b().J();
    }

    public static List<NfcTag> getTagsByOwner(long id) {
        return App.getBoxStore().l(NfcTag.class).q().g(NfcTagEntityInfo.ownerId, id).b().J();
    }

    public static List<NfcTag> getTagsByIds(long[] lockedTags) {
        return App.getBoxStore().l(NfcTag.class).q()
                .m(NfcTagEntityInfo.id, lockedTags)
                .b()
                .J();
    }

    public static List<NfcTag> getMatchingTags(double amount, String currency, boolean shared) {
        List<NfcTag> tags = new LinkedList<>();
        List<Long> accounts = new LinkedList<>();
        for (Account account : App.getBoxStore().l(Account.class).g()) {
            if (account.canPay(amount, currency)) {
                accounts.add(account.getId());
            }

        }
        for (NfcTag tag : getCardTags()) {
            if (!tag.isBlocked() && !tag.isExpired()) {
                if (tag.isEnabled() && shared || accounts.contains(tag.getAccountId())) {
                    tags.add(tag);
                }
            }
        }
        return tags;
    }

    public static List<NfcTag> getTagsByToken(Long id) {
        long tokenFor = (id == null || id < 1) ? 0 : id;
        return App.getBoxStore().l(NfcTag.class).q()
                .g(NfcTagEntityInfo.linkedTagId, tokenFor)
                .h(NfcTagEntityInfo.type, "token", QueryBuilder.StringOrder.CASE_INSENSITIVE)
                .j(NfcTagEntityInfo.linkedTagId, 0L)
                .b()
                .J();
    }

    public static List<NfcTag> getPrimaryTags() {
        return App.getBoxStore().l(NfcTag.class).g().stream().filter(NfcTag::isTransportCard).collect(Collectors.toList());
    }

    public static List<NfcTag> getSecondaryTags() {
        return App.getBoxStore().l(NfcTag.class).g().stream().filter(NfcTag::isVirtualCard).collect(Collectors.toList());
    }

    private static void replaceAllTags(List<NfcTag> mapped) {
        App.getBoxStore().l(NfcTag.class).x();
        App.getBoxStore().l(NfcTag.class).p(mapped);
    }

    public static void saveTags(List<NfcTag> mapped) {
        App.getBoxStore().m0(() -> replaceAllTags(mapped));
    }

    public static void removeTag(NfcTag tag) {
        App.getBoxStore().l(NfcTag.class).o(tag);
    }

    public static long countBankCards() {
        return App.getBoxStore().l(NfcTag.class).q()
                .h(NfcTagEntityInfo.type, "bank_card", QueryBuilder.StringOrder.CASE_INSENSITIVE)
                .b().count();
    }

    public static long countTransportCards() {
        return App.getBoxStore().l(NfcTag.class).q()
                .h(NfcTagEntityInfo.type, "transport_card", QueryBuilder.StringOrder.CASE_INSENSITIVE)
                .b().count();
    }

    public static long countVirtualCards() {
        return App.getBoxStore().l(NfcTag.class).q()
                .h(NfcTagEntityInfo.type, "virtual_card", QueryBuilder.StringOrder.CASE_INSENSITIVE)
                .b().count();
    }
}
