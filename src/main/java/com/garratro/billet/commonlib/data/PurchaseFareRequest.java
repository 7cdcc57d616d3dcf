/*
 * Builds a fare purchase body from a Fare and two numeric ids. The tag and account ids become
 * decimal strings in their own wrappers. The fare becomes its id plus a one-element rule list
 * holding its expiry rule id, its expiry value and its ticket code.
 */
package com.garratro.billet.commonlib.data;

import androidx.annotation.Keep;

import app.fare.Fare;

import java.util.Collections;
import java.util.List;

@Keep
public class PurchaseFareRequest {
    @Keep
    public static class IdTag {
        String id;

        IdTag(long idtag) {
            this.id = "" + idtag;
        }
    }

    @Keep
    static class IdAccount {
        String id;

        IdAccount(long accountId) {
            this.id = "" + accountId;
        }
    }

    @Keep
    static class IdRule {
        String ruleId;
        String value1;
        String value2;

        IdRule(Fare fare) {
            this.ruleId = fare.getExpiryRuleId();
            this.value1 = fare.getExpiryValue();
            this.value2 = fare.getTicketCode();
        }
    }

    @Keep
    static class IdFare {
        String id;
        List<IdRule> fareRules;

        IdFare(Fare fare) {
            this.id = "" + fare.getId();
            // singletonList gives a fixed list holding exactly one rule built from the same fare.
            fareRules = Collections.singletonList(new IdRule(fare));
        }
    }

    IdTag idtag;
    IdAccount account;
    IdFare fare;

    public PurchaseFareRequest(Fare fare, long idTag, long accountId) {
        this.idtag = new IdTag(idTag);
        this.account = new IdAccount(accountId);
        this.fare = new IdFare(fare);
    }
}
