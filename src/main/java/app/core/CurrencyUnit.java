/*
 * Maps currency codes to units that know their count of minor-unit digits and convert amounts
 * between major and minor units. of() first asks the JDK ISO 4217 table and builds a fresh,
 * uncached unit on each call; YER and a fixed list of extra codes instead go through getOrCreate,
 * which caches them with two digits. Symbol and digit overrides live in static maps read by
 * getSymbol and getEffectiveFractionDigits, while toMajor and toMinor use only the stored digit
 * count.
 */
package app.core;

import java.util.Currency;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

public class CurrencyUnit {

    /**
     * Filled only by getOrCreate and keyed by the exact code string, so units built from the JDK
     * table never land here.
     */
    private static final ConcurrentMap<String, CurrencyUnit> instances = new ConcurrentHashMap<>(); // Кэш

    /**
     * Looked up by symbol rather than by code in getEffectiveFractionDigits; every constructor
     * call seeds it.
     */
    private static final ConcurrentMap<String, Integer> fractionOverrides = new ConcurrentHashMap<>();

    /**
     * Read by getSymbol; a code with no entry is used as its own symbol.
     */
    private static final ConcurrentHashMap<String, String> symbolOverrides = new ConcurrentHashMap<>();
    private final String code;
    private final int fractionDigits;
    private final boolean custom;

    private CurrencyUnit(int fractionDigits, String code, boolean custom) {
        this.code = code;
        // Currency.getDefaultFractionDigits returns -1 for pseudo-currencies such as XAU, which
        // this turns into 0.
        this.fractionDigits = Math.max(fractionDigits, 0); // Отрицательные значения приводятся к 0
        this.custom = custom;
        // Runs on every construction, but putIfAbsent leaves an existing entry untouched, so the
        // map keeps one IDR entry.
        fractionOverrides.putIfAbsent("IDR", 0); // Только для индонезийской рупии
    }


    /**
     * Synchronized, so lookups and cache inserts made through here run one at a time.
     * Currency.getInstance throws IllegalArgumentException for an unknown code, which routes to
     * the switch; the switch matches exact strings, and anything not listed is rethrown with the
     * code in the message.
     */
    public static synchronized CurrencyUnit of(String code) {
        try {
            if ("YER".equalsIgnoreCase(code)) {
                // Йеменский риал поддерживается явно
                return getOrCreate("YER", 2);
            }
            // Стандартные коды ISO 4217
            Currency c = Currency.getInstance(code);
            // Worked example: "JPY" yields 0 digits and "USD" yields 2, taken from the JDK table.
            return new CurrencyUnit(c.getDefaultFractionDigits(), c.getCurrencyCode(), false);

        } catch (IllegalArgumentException ignored) {
            // Нестандартные коды
            switch (code) {
                case "L.E.": // Египетский фунт
                case "PhP":  // Филиппинское песо
                case "95":   // Коды топлива
                case "95n":
                case "98n":
                case "DSL":
                case "LPG":
                case "92":
                case "лв.":
                    return getOrCreate(code, 2);
                default:
                    throw new IllegalArgumentException("Invalid extended code: " + code);
            }
        }
    }

    private static CurrencyUnit getOrCreate(String code, int fractionDigits) {
        // computeIfAbsent returns the cached unit for a code it has already seen, so the
        // fractionDigits passed on later calls is ignored.
        return instances.computeIfAbsent(code, c -> new CurrencyUnit(fractionDigits, c, true));
    }

    public String getSymbol() {
        return Optional.ofNullable(symbolOverrides.get(code)).orElse(code);
    }

    public int getFractionDigits() {
        return fractionDigits;
    }

    /**
     * The override is keyed by the symbol, so an IDR unit with no symbol override gets 0 from the
     * seeded entry whatever digit count it stores.
     */
    public int getEffectiveFractionDigits() {
        return Optional.ofNullable(fractionOverrides.get(getSymbol())).orElse(fractionDigits);
    }


    /**
     * Divides by 10^fractionDigits; only 0 to 5 digits are handled, and any other count throws
     * IllegalStateException. With 2 digits, 1250 minor units give 12.5.
     */
    public double toMajor(double minorUnits) {
        return minorUnits / switch (fractionDigits) {
            case 0 -> 1.0;
            case 1 -> 10.0;
            case 2 -> 100.0;
            case 3 -> 1_000.0;
            case 4 -> 10_000.0;
            case 5 -> 100_000.0;
            default -> throw new IllegalStateException("Invalid fraction: " + fractionDigits + " for " + code);
        };
    }

    /**
     * Inverse of toMajor: with 2 digits, 12.5 gives 1250.0. The result is a double and is not
     * rounded.
     */
    public double toMinor(double majorUnits) {

        return switch (fractionDigits) {
            case 0 -> majorUnits;
            case 1 -> majorUnits * 10.0;
            case 2 -> majorUnits * 100.0;
            case 3 -> majorUnits * 1_000.0;
            case 4 -> majorUnits * 10_000.0;
            case 5 -> majorUnits * 100_000.0;
            default -> throw new IllegalStateException("Invalid fraction: " + fractionDigits + " for " + code);
        };
    }
}
