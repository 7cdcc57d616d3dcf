/*
 * Account model that moves between three shapes: the server's AccountRaw through fromRaw,
 * fromRawList and toRaw, an Android Parcel through the Parcel constructor and writeToParcel, and
 * an ObjectBox entity written by AccountCursor. Equality and hashing use the numeric id alone,
 * while sorting uses the name. Balance text is built from a currency unit that is looked up on
 * first use and then kept in a transient field.
 */
package com.garratro.billet.commonlib.data.dto;

import android.os.Parcel;
import android.os.Parcelable;

import app.core.CurrencyUnit;
import app.util.LocaleFormats;

import com.garratro.billet.commonlib.data.common.AccountRaw;

import io.objectbox.annotation.Entity;
import io.objectbox.annotation.Transient;

import java.util.ArrayList;
import java.util.List;

@Entity
public class Account implements Comparable<Account>, Parcelable {
    private long id;
    private boolean current;
    private boolean valid;
    private double balance;
    private String currency;
    private String name;
    public Double limit;

    public boolean autoTopup;
    /**
     * Not persisted; filled lazily by formatBalance or formatBalancePlain, whichever runs first.
     */
    @Transient
    private CurrencyUnit currencyInfo = null;

    public boolean isCurrent() {
        return current;
    }

    public boolean isValid() {
        return valid;
    }

    public void setBalance(double balance) {
        this.balance = balance;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public void setCurrent(boolean current) {
        this.current = current;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setValid(boolean valid) {
        this.valid = valid;
    }


    /**
     * Reads fields in the same order writeToParcel writes them: id, name, valid, current, balance,
     * currency, autoTopup. Changing one side without the other shifts every later value. Booleans
     * travel as one byte, and any nonzero byte means true.
     */
    protected Account(Parcel in) {
        id = in.readLong();
        name = in.readString();
        valid = in.readByte() != 0;
        current = in.readByte() != 0;
        balance = in.readDouble();
        currency = in.readString();
        autoTopup = in.readByte() != 0;
    }

    public static final Creator<Account> CREATOR = new Creator<Account>() {
        @Override
        public Account createFromParcel(Parcel in) {
            return new Account(in);
        }

        @Override
        public Account[] newArray(int size) {
            return new Account[size];
        }
    };

    /**
     * Only a status of exactly 1 makes the account valid, and a null current counts as false, so
     * those missing fields do not throw here. The id string must parse as a long, so a null or
     * non-numeric id throws NumberFormatException.
     */
    public static Account fromRaw(AccountRaw raw) {
        Account account = new Account();
        account.setCurrency(raw.balanceCurrency);
        account.setValid(raw.status != null && raw.status == 1);
        account.setCurrent(raw.current != null && raw.current);
        account.setBalance(raw.balance);
        account.setName(raw.name);
        account.setId(Long.parseLong(raw.id));
        return account;
    }

    /**
     * A null list yields an empty list and null entries are dropped, so the result can be shorter
     * than the input.
     */
    public static List<Account> fromRawList(List<AccountRaw> rawList) {
        List<Account> list = new ArrayList<>();
        if (rawList != null) {
            for (AccountRaw raw : rawList) {
                if (raw != null) {
                    list.add(fromRaw(raw));
                }
            }
        }
        return list;
    }

    public AccountRaw toRaw() {
        AccountRaw raw = new AccountRaw();
        // An id of 0, meaning not yet stored, leaves raw.id unset rather than sending "0".
        if (id > 0) {
            raw.id = "" + id;
        }
        raw.balance = balance;
        raw.balanceCurrency = currency;
        raw.current = current;
        raw.name = name;
        // Inverse of fromRaw's mapping: a valid account becomes status 1, otherwise status 0.
        raw.status = valid ? 1 : 0;
        return raw;
    }

    public Account() {

    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * A null currency skips the currency check. Otherwise both the balance and an exact currency
     * match must hold; for example, a balance of 50 against an amount of 50 in the same currency
     * passes.
     */
    public boolean canAfford(double amount, String currency) {
        return balance >= amount && (currency == null || this.currency.equals(currency));
    }

    @Override
    public boolean equals(Object o) {
        // Only ids are compared, so any two unsaved accounts with id 0 are equal.
        return o instanceof Account && ((Account) o).getId() == getId();
    }

    @Override
    public int hashCode() {
        // Folds the high and low 32 bits of the id together, so it agrees with equals, which also
        // looks only at the id.
        return (int) (id ^ (id >>> 32));
    }

    @Override
    public int compareTo(Account another) {
        // Null names sort before any named account, and two null names tie.
        if (another.getName() == null && getName() == null) return 0;
        if (another.getName() == null) return 1;
        if (getName() == null) return -1;
        return getName().compareTo(another.getName());
    }

    public double getBalance() {
        return balance;
    }


    /**
     * Formats with the currency unit's own rules. formatBalancePlain below instead passes the
     * balance, 0 and the unit's symbol to formatDecimalWithUnit.
     */
    public String formatBalance() {
        if (currencyInfo == null)
            currencyInfo = CurrencyUnit.of(currency);
        return LocaleFormats.formatAmount(currencyInfo, balance);
    }

    public String formatBalancePlain() {
        if (currencyInfo == null)
            currencyInfo = CurrencyUnit.of(currency);
        return LocaleFormats.formatDecimalWithUnit(balance, 0, currencyInfo.getSymbol());
    }


    public String getCurrency() {
        return currency;
    }

    public long getId() {
        return id;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This write order must stay in step with the Parcel constructor above.
        dest.writeLong(id);
        dest.writeString(name);
        dest.writeByte((byte) (valid ? 1 : 0));
        dest.writeByte((byte) (current ? 1 : 0));
        dest.writeDouble(balance);
        dest.writeString(currency);
        dest.writeByte((byte) (autoTopup ? 1 : 0));
    }

    public String getName() {
        return name;
    }
}
