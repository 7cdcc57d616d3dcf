/*
 * Reformats a currency text field on every edit and keeps its caret in place. The key listener set
 * in the constructor and beforeTextChanged record what the user is doing: deleting, typing a
 * decimal separator, where the edit starts and how long the text was. afterTextChanged uses that
 * state to pull the digits out of the new text and store them on the field as a raw long in minor
 * units. It then formats them through formatAmount and picks a new caret position. Because
 * afterTextChanged calls setText itself, the selfChanging flag marks its own edits so the nested
 * callback mostly leaves them alone.
 */
package com.garratro.billet.commonlib.control.currency;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;

import app.util.AppUtils;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Currency;
import java.util.Locale;

import app.core.CurrencyUnit;

class CurrencyTextWatcher implements TextWatcher {
    private final CurrencyEditText editText;
    /**
     * Last text this watcher wrote. It starts empty and is restored when the digits no longer fit
     * in a long.
     */
    private String lastFormatted;

    /**
     * True from just before afterTextChanged calls setText until the nested callback clears it.
     */
    private boolean selfChanging;
    /**
     * Length of the text before the current user edit. Its difference from the new formatted
     * length tells how many characters the edit and any regrouping added or removed.
     */
    private int previousLength;
    /**
     * Index where the current edit began, set by beforeTextChanged and by the separator key; most
     * caret placements are computed from it.
     */
    protected int cursorPos = 0;
    /**
     * Per-edit flags: separatorInserted and separatorPending mark an edit in or a separator typed
     * into the fraction part, wasEmpty an edit into empty text, deleting that the last key was
     * delete, and trimmedLastDigit that a digit was cut to overwrite instead of insert.
     */
    protected boolean separatorInserted = false, separatorPending = false, wasEmpty = false, deleting = false, trimmedLastDigit = false;

    CurrencyTextWatcher(CurrencyEditText editText) {
        this.editText = editText;
        this.lastFormatted = "";
        this.selfChanging = false;
        // Key events reach this listener before the text change they cause, so flags set in
        // handleKey are in place when the watcher callbacks run.
        this.editText.setOnKeyListener((v, keyCode, event) -> this.handleKey(v, keyCode, event));
    }

    private void setNumericInputType() {
        editText.setRawInputType(2); // InputType.TYPE_CLASS_NUMBER
    }

    /**
     * Turns a run of minor-unit digits into locale currency text, with the last
     * getFractionDigits() digits becoming the fraction. For example "12345" with two fraction
     * digits becomes "123.45", is parsed to 123.45 and is formatted with the locale's currency
     * pattern. A lone "-" is returned unchanged.
     */
    static String formatAmount(String amountInDigits, Locale locale, CurrencyUnit currencyUnit) {
        if(amountInDigits.equals("-")) {
            return amountInDigits;
        } else {
            int fractionDigits = currencyUnit.getFractionDigits();
            // Every non-digit is dropped, so already formatted text with signs and grouping can be
            // passed back in.
            amountInDigits = amountInDigits.replaceAll("\\D", "");
            if(TextUtils.isEmpty(amountInDigits)){
                throw new IllegalArgumentException("Invalid amount of digits found.");
            }

            // Left-pads short runs with zeros so there is a digit for each fraction place: "5"
            // with two fraction digits gives " 5", then "05", which becomes ".05" and 0.05.
            if(amountInDigits.length() <= fractionDigits) {
                amountInDigits = String.format("%" + fractionDigits + "s", amountInDigits).replace(' ', '0');
            }

            DecimalFormat format = (DecimalFormat) NumberFormat.getCurrencyInstance(locale);
            // Currency.getInstance expects an ISO 4217 code and throws IllegalArgumentException
            // for an unknown one, so getSymbol has to return such a code.
            Currency currency = Currency.getInstance(currencyUnit.getSymbol());
            format.setCurrency(currency);
            format.setMinimumFractionDigits(fractionDigits);
            // With zero fraction digits the point lands at the end, so "7" becomes "7." and parses
            // to 7.0.
            String raw = new StringBuilder(amountInDigits).insert(amountInDigits.length() - fractionDigits, '.').toString();
            double d = Double.parseDouble(raw);
            return format.format(d);
        }
    }

    /**
     * Returns false in every branch so the key is still handled normally; it only records state
     * for the watcher.
     */
    private boolean handleKey(View v, int keyCode, KeyEvent event) {
        if(keyCode == KeyEvent.KEYCODE_DEL) {
            this.deleting = true;
            return false;
        } else if(keyCode != KeyEvent.KEYCODE_COMMA && keyCode != KeyEvent.KEYCODE_PERIOD) {
            this.deleting = false;
            return false;
        } else {
            // A comma or period moves the edit into the fraction part. The caret anchor goes to
            // where the fraction digits start, so text of length 6 with two fraction digits gives
            // 4.
            this.deleting = false;
            this.separatorInserted = true;
            this.separatorPending = true;
            Editable current = this.editText.getText();
            this.cursorPos = current.length() - this.editText.getCurrency().getFractionDigits();
            this.setNumericInputType();
            return false;
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
        // This is the nested call caused by this watcher's own setText. It clears the flag and, if
        // an edit left empty text empty, puts in a formatted zero with the caret at index 1.
        if(this.selfChanging) {
            this.selfChanging = false;
            if(this.wasEmpty && s.toString().isEmpty()) {
                Locale locale = this.editText.getLocale();
                CurrencyUnit currencyUnit = this.editText.getCurrency();
                String formattedZero = formatAmount("0", locale, currencyUnit);
                // Because the flag was just cleared, this setText runs afterTextChanged again
                // through the formatting branch.
                this.editText.setText(formattedZero);
                this.editText.setSelection(1);
                this.cursorPos = 1;
                this.wasEmpty = false;
                return;
            }
        } else {
            // Set before any setText below so the nested callback skips formatting.
            this.selfChanging = true;
            String current = s.toString();
            current = AppUtils.normalizeDigits(current);
            // Text with no digits left (for example only the currency sign) counts as empty.
            if(current.replaceAll("[^0-9]", "").isEmpty()) {
                // Clearing also resets the raw value to 0 and forgets the last text, so a later
                // overflow restores an empty field.
                this.lastFormatted = "";
                this.editText.setRawValue(0L);
                this.editText.setText("");
                return;
            } else {
                int selectionStart;
                // Deleting inside the fraction (caret within the last two positions) puts a 0 back
                // so the remaining digits keep their places. With the caret at the end, "$1.25"
                // losing its 5 gives "$1.2", which becomes "$1.20" and 120 minor units instead of
                // 12.
                if(this.deleting && this.separatorInserted && s.toString().length() - 2 <= this.editText.getSelectionStart()) {
                    this.trimmedLastDigit = true;
                    if(this.editText.getSelectionStart() == s.toString().length() - 1) {
                        current = current.substring(0, current.length() - 1) + "0" + current.substring(current.length() - 1);
                    } else if(this.editText.getSelectionStart() == s.toString().length()) {
                        current = current + "0";
                    }
                } else {
                    this.trimmedLastDigit = false;
                }

                // The character just before the caret shows whether the user has just typed a
                // separator, which drives the caret handling further down.
                if(!this.deleting && this.editText.getSelectionStart() - 1 >= 0) {
                    String digitsOnly = current.substring(this.editText.getSelectionStart() - 1, this.editText.getSelectionStart());
                    if(!digitsOnly.contentEquals(".") && !digitsOnly.contentEquals(",")) {
                        this.separatorInserted = false;
                        this.separatorPending = false;
                    } else {
                        this.separatorInserted = true;
                        this.separatorPending = true;
                    }
                } else {
                    this.separatorInserted = false;
                    this.separatorPending = false;
                }

                // The separator the user typed is dropped along with every other non-digit, so the
                // fraction width set by formatAmount never changes.
                String digitsOnly1 = current.replaceAll("[^0-9]", "");
                if(!digitsOnly1.equals("") && !digitsOnly1.equals("-")) {
                    // The digit run is stored as the raw value in minor units. A run beyond the
                    // long range is rejected and the previous text is restored.
                    long l;
                    try {
                        l = Long.parseLong(digitsOnly1);
                    } catch (NumberFormatException e) {
                        this.editText.setText(this.lastFormatted);
                        this.editText.setSelection(this.lastFormatted.length());
                        return;
                    }
                    this.editText.setRawValue(l);
                }

                // Typing a digit within the last two positions overwrites instead of inserting by
                // cutting the last digit of the run. With the caret after the 2 in "$1.25", typing
                // 3 gives "$1.235" and digits "1235", trimmed to "123" and shown as "$1.23".
                if(!this.deleting && !this.separatorInserted && digitsOnly1.length() > 1 && s.toString().length() - 2 <= this.editText.getSelectionStart()) {
                    digitsOnly1 = digitsOnly1.substring(0, digitsOnly1.length() - 1);
                    this.trimmedLastDigit = true;
                } else {
                    this.trimmedLastDigit = false;
                }

                Locale locale1 = this.editText.getLocale();
                CurrencyUnit currencyUnit = this.editText.getCurrency();
                String formatted = formatAmount(digitsOnly1, locale1, currencyUnit);
                this.editText.setText(formatted);
                // Updated only after formatting succeeds, so the overflow path above restores the
                // last good text.
                this.lastFormatted = formatted;
                // After an overwrite the caret goes one past where the edit began, clamped to the
                // end of the new text.
                if(!this.deleting && this.trimmedLastDigit && this.cursorPos <= s.toString().length() - 2) {
                    if(this.cursorPos + 2 <= this.lastFormatted.length()) {
                        selectionStart = this.cursorPos + 1;
                    } else {
                        selectionStart = this.lastFormatted.length();
                    }

                    this.editText.setSelection(selectionStart);
                    this.trimmedLastDigit = false;
                    return;
                }

                if(!this.deleting && this.trimmedLastDigit && this.cursorPos == s.toString().length()) {
                    this.editText.setSelection(this.lastFormatted.length());
                    this.trimmedLastDigit = false;
                    return;
                }

                // First digit typed into an empty field: the caret goes to index 1.
                if(this.wasEmpty) {
                    this.editText.setSelection(1);
                    this.cursorPos = 1;
                    this.wasEmpty = false;
                    return;
                }

                if(!this.separatorInserted) {
                    // The length change counts the characters the edit and regrouping added or
                    // removed; deleting a digit that also drops a grouping separator changes the
                    // length by 2.
                    selectionStart = Math.abs(this.previousLength - this.lastFormatted.length());
                    if(this.deleting && !this.trimmedLastDigit) {
                        // A change of 2 moves the caret back one from the edit start, 0 or 1
                        // leaves it at the edit start, and more than 2 sends it to the start of
                        // the text.
                        if(selectionStart == 2) {
                            if(this.cursorPos != 0) {
                                this.editText.setSelection(this.cursorPos - 1);
                            } else {
                                this.editText.setSelection(0);
                            }
                        } else if(selectionStart <= 2) {
                            this.editText.setSelection(this.cursorPos);
                        } else {
                            this.editText.setSelection(0);
                        }

                        this.deleting = false;
                        return;
                    }

                    if(this.deleting) {
                        if(this.cursorPos + 1 <= this.lastFormatted.length()) {
                            this.editText.setSelection(this.cursorPos - 1);
                        } else {
                            this.editText.setSelection(this.lastFormatted.length() - 3);
                        }

                        this.deleting = false;
                        return;
                    }

                    // Typing moves the caret from the edit start by the length change, or one past
                    // its current place if that would run past the end.
                    if(this.cursorPos + Math.abs(this.previousLength - this.lastFormatted.length()) > this.lastFormatted.length()) {
                        this.editText.setSelection(this.editText.getSelectionStart() + 1);
                    } else {
                        this.editText.setSelection(this.cursorPos + Math.abs(this.previousLength - this.lastFormatted.length()));
                    }
                } else if(this.cursorPos == this.lastFormatted.length()) {
                    this.editText.setSelection(formatted.length() - 1);
                } else if(this.separatorPending) {
                    this.editText.setSelection(this.editText.length() - 2);
                    this.separatorPending = false;
                } else {
                    this.editText.setSelection(this.cursorPos + 1);
                }

                return;
            }
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        // An edit that starts from empty text sets wasEmpty for the first-input caret rules in
        // afterTextChanged.
        if(s.length() == 0) {
            this.wasEmpty = true;
        }

        // This watcher's own setText replaces the text from index 0, so skipping it keeps
        // previousLength and cursorPos from the user's edit.
        if(start == 0 && this.selfChanging) {
            return;
        }

        this.previousLength = s.toString().length();
        Editable current = this.editText.getText();
        this.cursorPos = start;
        // The edit counts as in the fraction when it starts within the last three characters or
        // the text has three characters or fewer; for "$12.34" (length 6) any start of 4 or more
        // sets it.
        this.separatorInserted = current.length() - 3 < this.cursorPos || current.length() - 3 <= 0;
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {}
}
