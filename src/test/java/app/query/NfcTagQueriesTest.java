/*
 * Tests NfcTagQueries on the app's object store. Statics are reset before each test; afterwards
 * the store is closed and its files deleted, so the next test starts without stored accounts or
 * tags. tag builds an NfcTag from a TagRaw. The single test stores two accounts and five cards,
 * then checks which of them can pay 20 in each currency.
 */
package app.query;

import static org.junit.Assert.assertEquals;

import com.garratro.billet.commonlib.App;
import com.garratro.billet.commonlib.AppStatics;
import com.garratro.billet.commonlib.data.common.AccountRaw;
import com.garratro.billet.commonlib.data.common.TagRaw;
import com.garratro.billet.commonlib.data.dto.Account;
import com.garratro.billet.commonlib.data.dto.NfcTag;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The cards that can pay an amount: stored cards of accounts with the balance and currency, not blocked, not expired. */
@RunWith(RobolectricTestRunner.class)
public class NfcTagQueriesTest {

    @Before
    public void freshStatics() {
        AppStatics.reset();
    }

    @After
    public void close() {
        // The store is closed before its files are deleted.
        App.getBoxStore().close();
        App.getBoxStore().deleteAllFiles();
    }

    /**
     * Only the nested account's id is set; both the tag's id and the account's id are passed as
     * strings.
     */
    private static NfcTag tag(long id, String type, long accountId, String code, int status) {
        TagRaw raw = new TagRaw();
        raw.id = String.valueOf(id);
        raw.name = "card " + id;
        raw.type = type;
        raw.code = code;
        raw.status = status;
        raw.account = new AccountRaw();
        raw.account.id = String.valueOf(accountId);
        return NfcTag.fromTagRaw(raw);
    }

    @Test
    public void matchingTagsFollowBalanceCurrencyBlockAndExpiry() {
        Account rich = new Account();
        rich.setId(1);
        rich.setBalance(50);
        rich.setCurrency("KES");
        Account poor = new Account();
        poor.setId(2);
        poor.setBalance(5);
        poor.setCurrency("KES");
        App.getBoxStore().boxFor(Account.class).put(rich, poor);

        // For 20 KES, card 10 matches because account 1 holds 50. Card 11 fails on account 2's
        // balance of 5, and card 12 has status 0. Of the two bank cards, only 14, with code
        // 209912, is returned.
        List<NfcTag> tags = new ArrayList<>(Arrays.asList(
                tag(10, NfcTag.TAG_TYPE_TRANSPORT_CARD, 1, "", 1),
                tag(11, NfcTag.TAG_TYPE_TRANSPORT_CARD, 2, "", 1),
                tag(12, NfcTag.TAG_TYPE_TRANSPORT_CARD, 1, "", 0),
                tag(13, NfcTag.TAG_TYPE_BANK_CARD, 1, "201901", 1),
                tag(14, NfcTag.TAG_TYPE_BANK_CARD, 1, "209912", 1)));
        NfcTagQueries.saveTags(tags);

        List<Long> ids = new ArrayList<>();
        for (NfcTag t : NfcTagQueries.getMatchingTags(20, "KES", false)) ids.add(t.getId());
        // Sorted so that the check does not depend on the order the query returns.
        ids.sort(null);
        assertEquals(Arrays.asList(10L, 14L), ids);
        assertEquals(0, NfcTagQueries.getMatchingTags(20, "USD", false).size());
        // Counts the three transport-card tags 10, 11 and 12, whatever their status or balance.
        assertEquals(3, NfcTagQueries.countTransportCards());
    }
}
