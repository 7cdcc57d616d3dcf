/*
 * Holds the client's configuration as one lazily created instance. The constructor parses a
 * bundled raw JSON resource into a general settings tree of countries and cities. Each later
 * selectCity call rebuilds the merged activeSettings from that tree and persists the chosen
 * country and English city name in the "client_settings" SharedPreferences. init must run before
 * getInstance, because getPreferences and the constructor read the context it stores; the
 * constructor then migrates an older stored city value once and restores the saved selection. Most
 * remaining methods read one field of activeSettings and map null or out-of-range values to a
 * fixed default; a few read remoteSettings or SecurePrefs instead.
 */
package com.garratro.billet.commonlib.model.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.text.TextUtils;

import androidx.annotation.ColorInt;
import androidx.annotation.Nullable;
import androidx.core.util.Pair;

import app.util.AppUtils;
import app.util.Triplet;

import app.core.SecurePrefs;

import com.garratro.billet.commonlib.App;
import com.garratro.billet.commonlib.data.dto.AuditEvent;
import com.garratro.billet.commonlib.data.dto.CityConfig;
import com.garratro.billet.commonlib.IdConstants;
import com.garratro.billet.commonlib.transport.retrofit.TransportApiClient;
import com.google.android.gms.maps.model.LatLng;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Currency;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

/**
 * Контейнер настроек клиента
 * <p>
 * По своей сути является синглтоном
 * - Загружает настройки из json ресурса на создании единственного экземпляра
 * - Активные настройки собираются из общих настроек, выбранной страны и выбранного города
 * <p>
 * Перед использованием нужно вызвать AppSettings.init()
 * Код нигде не должен явно ссылаться на экземпляр (только через getInstance)
 */
public final class AppSettings {

    /**
     * Weak so that holding it does not keep the context alive; only init sets it, and while it is
     * null the constructor throws IllegalStateException.
     */
    private static WeakReference<Context> contextRef;
    /**
     * Static and opened once by getPreferences, then reused by every later call, including the
     * static clearSelection.
     */
    private static SharedPreferences preferences;

    /**
     * General settings tree from the bundled JSON, with its countries and their cities;
     * appendCityConfigs can add entries to it later, and getters such as isDisableLoadConfig read
     * it directly.
     */
    private BasicSettings remoteSettings = null;
    /**
     * Merged view that most getters read; it starts as the very same object as remoteSettings and
     * is replaced by a freshly built merge on every selectCity.
     */
    private BasicSettings activeSettings;
    /**
     * Stays null until the first selectCity, which derives it together with locale from the
     * selected country code.
     */
    private String currencyCode = null;
    private Locale locale = null;
    /**
     * Filled on first use from whatever activeSettings is current at that moment; selectCity does
     * not clear it or routeColorCache, so both keep the values of the city active when they were
     * first built.
     */
    private String[] transportTypesCache = null;
    private Map<String, Integer> routeColorCache;
    private DisplayOptions mapSettingsHolder; // геттер гарантирует not null

    private static AppSettings instance = null;
    /**
     * Set only by init and read by the colour getters to prefer the night variants.
     */
    private static boolean nightMode;

    /**
     * Opens the preferences on first use through contextRef, so init must have run before any
     * call.
     */
    private static SharedPreferences getPreferences() {
        if (preferences == null) {
            preferences = contextRef.get().getSharedPreferences("client_settings", Context.MODE_PRIVATE);
        }
        return preferences;
    }

    /**
     * The order matters: the settings are parsed first, the stored city is then migrated to an
     * English name, and only then is the selection restored, because restoreSelection looks the
     * city up by its English name.
     */
    private AppSettings() {
        if (contextRef == null) throw new IllegalStateException(AppSettings.class.getSimpleName() + " must be initialized with init()");
        // An empty resource makes loadFromJson throw, so the instance is never created without
        // parsed settings.
        String jsonString = AppUtils.readRawResource(contextRef.get(), IdConstants.firstResId);
        loadFromJson(jsonString);
        // Until a city is restored or selected, getters read the general settings object itself.
        activeSettings = remoteSettings;
        // миграция выбранного города на английское имя
        if (!getPreferences().getBoolean("skipConvertToEn", false)) {
            Pair<String, String> selected = getSelectedCity();
            String nameEn = BasicSettings.getNameEnFromSelection(selected.second);
            // A value that getNameEnFromSelection cannot convert is stored as an empty string,
            // which getSelectedCity reads back as null, so the country stays selected but the city
            // is dropped.
            getPreferences().edit().putString("selectedCityName", nameEn != null ? nameEn : "").apply();
            getPreferences().edit().putBoolean("skipConvertToEn", true).apply();
        }

        // восстановление выбранного ранее города
        restoreSelection();
    }

    /**
     * Возвращает сохраненные данные выбранных ранее страны и города
     *
     * @return Пара: <код страны или null; английское имя города или null>
     */
    public Pair<String, String> getSelectedCity() {
        // Empty strings, as written by clearSelection or a failed migration, come back as null in
        // the returned pair.
        String countryCode = getPreferences().getString("selectedCountryCode", "");
        String cityNameEng = getPreferences().getString("selectedCityName", "");
        return Pair.create(!TextUtils.isEmpty(countryCode) ? countryCode : null, !TextUtils.isEmpty(cityNameEng) ? cityNameEng : null);
    }

    /**
     * Only the stored selection is cleared; activeSettings, locale and currencyCode keep their
     * values until the next selectCity.
     */
    public static void clearSelection() {
        getPreferences().edit().putString("selectedCountryCode", "").apply();
        getPreferences().edit().putString("selectedCityName", "").apply();
    }

    private void loadFromJson(String jsonString) {
        // An empty or null string stops construction here with a RuntimeException.
        if (TextUtils.isEmpty(jsonString))
            throw new RuntimeException("Empty json string.");
        remoteSettings = BasicSettings.create(jsonString);
    }

    /**
     * The first call runs the full constructor, including the resource read and preference writes,
     * and throws IllegalStateException if init was not called.
     */
    public static AppSettings getInstance() {
        if (instance == null) {
            instance = new AppSettings();
        }
        return instance;
    }

    /**
     * Смена активных настроек
     *
     * @param countryIso isoCode страны
     * @param cityName   cityNameSelect значение города или null
     */
    public void selectCity(String countryIso, @Nullable String cityName) {
        // Read before anything changes so the comparison at the end can tell whether the host
        // moved.
        String oldHost = getHostUrl();
        // The selection name is stored in its English form, which is what restoreSelection and
        // getCity later look up.
        String cityNameEn = BasicSettings.getNameEnFromSelection(cityName);
        getPreferences().edit().putString("selectedCountryCode", countryIso).apply();
        getPreferences().edit().putString("selectedCityName", cityNameEn != null ? cityNameEn : "").apply();
        BasicSettings selCountry = remoteSettings.getCountry(countryIso);
        BasicSettings selCity = (selCountry == null) ? null : selCountry.getCity(cityNameEn);
        // Starting from a new object keeps fields of the previously selected country or city from
        // leaking into the new merge; the layers apply in the order general, country, city. For
        // example, with hostUrl set in the general settings and again in the country, the country
        // value is the one getHostUrl returns.
        activeSettings = new BasicSettings().overrideBy(remoteSettings);
        if (selCountry != null) {
            activeSettings.overrideBy(selCountry);
            if (selCity != null) activeSettings.overrideBy(selCity);
        } else {
            activeSettings.isoCode = countryIso;
        }
        // The locale carries only the country, so Currency maps it straight to an ISO 4217 code,
        // for example "KZ" gives "KZT"; Currency.getInstance throws IllegalArgumentException for a
        // country code it does not support.
        locale = new Locale("", countryIso);
        currencyCode = Currency.getInstance(locale).getCurrencyCode();
        // Only the code "PHP" is rewritten, to the text "PhP"; every other code is kept as is.
        currencyCode = "PHP".equals(currencyCode) ? "PhP" : currencyCode;
        // сброс клиента, если изменился хост
        if (!oldHost.equals(getHostUrl()) && TransportApiClient.isInstanceCreated())
            TransportApiClient.getInstance().resetInstance();
    }

    /**
     * Возвращает английское имя города по значению выбора
     *
     * @param selection cityNameSelect значение города или null
     */
    public String getNameEnFromSelection(String selection) {
        return BasicSettings.getNameEnFromSelection(selection);
    }

    /**
     * Возвращает отсортированный список имен городов для выбора в указанной стране,
     * либо null, если такой страны нет либо список городов пуст
     */
    @Nullable
    public List<String> getCitySelectionNames(String countryCode) {
        // Works on the general tree, so city configs appended by appendCityConfigs are included;
        // the names are sorted in natural String order, which is case-sensitive.
        BasicSettings selCountry = remoteSettings.getCountry(countryCode);
        if (selCountry == null || selCountry.cities.size() == 0) return null;
        List<String> names = new ArrayList<>();
        for (BasicSettings item : selCountry.cities) {
            names.add(item.getSelectionName());
        }
        Collections.sort(names);
        return names;
    }

    /**
     * Проверяет наличие nameLocal, nameEng, hostUrl и координат
     */
    public boolean isCityComplete(BasicSettings countryConfig, BasicSettings settingsCity) {
        // Builds the same general, country, city layering as selectCity, but on a throwaway object
        // used only for the check.
        BasicSettings check = new BasicSettings();
        // применяем иерархию
        check.overrideBy(remoteSettings);
        check.overrideBy(countryConfig);
        check.overrideBy(settingsCity);
        // город получает унаследованные координаты
        settingsCity.locationLat = check.locationLat;
        settingsCity.locationLng = check.locationLng;
        // Both names must be set on the city itself, while the host and the coordinates may be
        // inherited from the country or the general settings.
        return !TextUtils.isEmpty(settingsCity.nameLocal) &&
            !TextUtils.isEmpty(settingsCity.nameEng) &&
            !TextUtils.isEmpty(check.hostUrl) &&
            check.locationLat != null &&
            check.locationLng != null;
    }

    /**
     * Добавляет сохраненные конфигурации городов в общие настройки
     * и восстанавливает выбранный город
     */
    public boolean appendCityConfigs() {
        List<String> log = new ArrayList<>();
        Gson parser = new Gson();
        // Reads every stored CityConfig entity from the application's box store.
        List<CityConfig> configs = App.getBoxStore().boxFor(CityConfig.class).getAll();
        log.add("append city configs:" + configs.size());
        for (CityConfig config : configs) {
            // A country code missing from the tree gets a new country entry that holds only
            // isoCode.
            BasicSettings country = remoteSettings.getCountry(config.countryCode);
            if (country == null) {
                country = new BasicSettings();
                country.isoCode = config.countryCode;
                remoteSettings.countries.add(country);
            }
            // A city that already exists is updated in place; otherwise a new empty city receives
            // the stored values.
            BasicSettings city = country.getCity(config.cityNameEn);
            if (city == null) {
                city = new BasicSettings();
            }
            // The stored JSON is parsed by Gson into BasicSettings and applied on top of the
            // city's current values.
            city.overrideBy(parser.fromJson(config.configJson, BasicSettings.class));
            if (country.cities == null) {
                country.cities = new ArrayList<>();
            }
            // The city is added only when the country has no city with that English name yet, so a
            // repeated call does not insert a second entry for an existing city.
            if (country.getCity(config.cityNameEn) == null) {
                country.cities.add(city);
            }
            log.add(config.countryCode + "-" + config.cityNameSelect);
        }
        // Writes one audit line: the config count followed by one "countryCode-cityNameSelect"
        // entry per config, joined with ", ".
        AuditEvent.log("log", String.join(", ", log));
        // Restoring afterwards lets a saved selection that exists only in the stored configs take
        // effect; the return value is that of restoreSelection.
        return restoreSelection();
    }

    public int getLoginType() {
        // An unset loginType maps to 0.
        return activeSettings.loginType == null ? 0 : activeSettings.loginType;
    }

    public long getMaxTopupAmount() {
        // An unset limit means no limit, Long.MAX_VALUE; otherwise the value is rounded with
        // Math.round, so 1500.5 gives 1501.
        return activeSettings.maxTopupAmount == null ? Long.MAX_VALUE : Math.round(activeSettings.maxTopupAmount);
    }

    public boolean isHideRegister() {
        // Like the other boolean getters of this shape, an unset flag, or missing activeSettings,
        // reads as false.
        return activeSettings != null && activeSettings.hideRegister != null && activeSettings.hideRegister;
    }

    public boolean isHideTripChart() {
        return activeSettings != null && activeSettings.hideTripChart != null && activeSettings.hideTripChart;
    }

    public boolean isHideAddAccount() {
        return activeSettings != null && activeSettings.hideAddAccount != null && activeSettings.hideAddAccount;
    }

    public boolean isHideAddBank() {
        return activeSettings != null && activeSettings.hideAddBank != null && activeSettings.hideAddBank;
    }

    public boolean isHideAddTransport() {
        return activeSettings.hideAddTransport != null && activeSettings.hideAddTransport;
    }

    public boolean isHideBlockTransport() {
        return activeSettings.hideBlockTransport != null && activeSettings.hideBlockTransport;
    }

    /**
     * Цвета маршрутов в формате "маршрут:цвет;..."
     */
    @Nullable
    public @ColorInt Integer getRouteColor(String route) {
        // The map is built on the first call only and reused afterwards.
        if (routeColorCache == null) {
            routeColorCache = new HashMap<>();
            String settings = activeSettings == null ? "" : activeSettings.routeColors;
            // With no colours configured, an empty map is already cached, so this call and every
            // later one return null without reading the settings again.
            if (settings == null || "".equals(settings)) return null;
            String[] pairs = settings.split(";");
            for (String pair : pairs) {
                // "12:#FF0000" maps route "12" to red; an entry with more or fewer than one colon,
                // or with an empty side, is skipped, and an unparseable colour drops only its own
                // entry.
                String[] parts = pair.split(":");
                if (parts.length != 2 || TextUtils.isEmpty(parts[0]) || TextUtils.isEmpty(parts[1])) continue;
                try {
                    Integer value = Color.parseColor(parts[1]);
                    routeColorCache.put(parts[0], value);
                } catch (Exception ignore) {
                    // не распарсили - идем дальше
                }
            }
        }
        // A route without a configured colour gives null.
        return routeColorCache.get(route);
    }

    /**
     * Цвета маршрутов в формате "цвет;цвет;..."
     *
     * @return При каком-нибудь любом косяке все красится в дефолтный цвет
     */
    public @ColorInt int[] getRouteColorsOld() {
        // "#ff0000;#00ff00" yields two colours; if any single entry fails to parse, the whole
        // result is replaced by the accent colour alone.
        final String settings = activeSettings.routeColorsOld;
        if (TextUtils.isEmpty(settings)) return new int[]{getAccentColor()};
        String[] parts = settings.split(";");
        int[] result = new int[parts.length];
        try {
            for (int i = 0; i < parts.length; i++) {
                result[i] = Color.parseColor(parts[i]);
            }
            return result;
        } catch (Exception ignore) {
            return new int[]{getAccentColor()};
        }
    }

    public @ColorInt int getAccentColor() {
        // In night mode the night accent wins when it is set; otherwise the day accent is used,
        // and then gray "#a0a0a0". An unparseable value also falls back to that gray.
        String color = nightMode && !TextUtils.isEmpty(activeSettings.colorAccentNight) ? activeSettings.colorAccentNight :
            !TextUtils.isEmpty(activeSettings.colorAccent) ? activeSettings.colorAccent : "#a0a0a0";
        try {
            return Color.parseColor(color);
        } catch (Exception ignore) {
            return Color.parseColor("#a0a0a0");
        }
    }

    public @ColorInt int getPrimaryDarkColor() {
        // Same choice order as getAccentColor, with "#808080" as the fallback.
        String color = nightMode && !TextUtils.isEmpty(activeSettings.colorPrimaryDarkNight) ? activeSettings.colorPrimaryDarkNight :
            !TextUtils.isEmpty(activeSettings.colorPrimaryDark) ? activeSettings.colorPrimaryDark : "#808080";
        try {
            return Color.parseColor(color);
        } catch (Exception e) {
            return Color.parseColor("#808080");
        }
    }

    /**
     * Задержка СМС таймера в секундах
     * Значение <= 15 или >= 301 не принимается
     */
    public int getSmsTimer() {
        final int DEFAULT_TIMER = 60;
        // 15 gives 60, 16 gives 16, 300 gives 300 and 301 gives 60; an unset value also gives 60.
        int temp = (activeSettings != null && activeSettings.smsTimer != null) ? activeSettings.smsTimer : DEFAULT_TIMER;
        return temp <= 15 || temp >= 301 ? DEFAULT_TIMER : temp;
    }

    /**
     * Значение disablePayFromEmpty, если не задано - true
     */
    public boolean isPayFromEmptyAllowed() {
        // Returns the stored disablePayFromEmpty flag itself, and true when it is unset.
        return activeSettings == null || activeSettings.disablePayFromEmpty == null || activeSettings.disablePayFromEmpty;
    }

    public double getAmountPayFromEmpty() {
        // An unset amount gives 0.
        return activeSettings == null || activeSettings.amountPayFromEmpty == null ? 0 : activeSettings.amountPayFromEmpty;
    }

    public boolean isSmsTimerEnforce() {
        return activeSettings != null && activeSettings.smsTimerEnforce != null && activeSettings.smsTimerEnforce;
    }

    public String getDefaultCountry() {
        return activeSettings.defaultCountry;
    }

    /**
     * Язык по умолчанию
     */
    public String getDefaultLanguage() {
        return activeSettings.defaultLanguage;
    }

    public String getCurrencyCode() {
        // Both this value and getLocale stay null until selectCity has run at least once.
        return currencyCode;
    }

    public Locale getLocale() {
        return locale;
    }

    /**
     * Электронный адрес тех. поддержки
     */
    public String getSupportEmail() {
        return activeSettings.supportEmail;
    }

    /**
     * Требовать выбор города
     */
    public boolean isRequireUpdateCity() {
        return activeSettings != null && activeSettings.requireUpdateCity != null && activeSettings.requireUpdateCity;
    }

    public boolean changeContactDetailsCodeEnabled() {
        return activeSettings != null && activeSettings.changeContactDetailsCodeEnabled != null && activeSettings.changeContactDetailsCodeEnabled;
    }

    public boolean isCheckTamperedDevice() {
        return activeSettings != null && activeSettings.checkTamperedDevice != null && activeSettings.checkTamperedDevice;
    }

    /** Разрешена ли оплата qr-кодом для qr-карты */
    public boolean isQrPayForQrCardAllowed() {
        return activeSettings != null && activeSettings.allowQrPayForQrCard != null && activeSettings.allowQrPayForQrCard;
    }

    /** Разрешена ли оплата qr-кодами виртуальных карт */
    public boolean isQrPayVirtualAllowed() {
        return activeSettings.allowQrPayVirtual != null && activeSettings.allowQrPayVirtual;
    }

    /**
     * Разрешена ли оплата qr-кодами транспортных карт
     */
    public boolean isQrPayTransportAllowed() {
        return activeSettings.allowQrPayTransport != null && activeSettings.allowQrPayTransport;
    }

    /**
     * Разрешена ли оплата nfc для qr-карты
     */
    public boolean isNfcPayForQrCardAllowed() {
        return activeSettings != null && activeSettings.allowNfcPayForQrCard != null && activeSettings.allowNfcPayForQrCard;
    }

    /**
     * Разрешена ли оплата nfc виртуальных карт
     */
    public boolean isNfcPayVirtualAllowed() {
        return activeSettings.allowNfcPayVirtual != null && activeSettings.allowNfcPayVirtual;
    }

    /**
     * Разрешена ли оплата nfc транспортных карт
     */
    public boolean isNfcPayTransportAllowed() {
        return activeSettings.allowNfcPayTransport != null && activeSettings.allowNfcPayTransport;
    }

    /**
     * Проверять пин-код после создания
     */
    public boolean isCreatePinCheck() {
        return activeSettings != null && activeSettings.createPinCheck != null && activeSettings.createPinCheck;
    }

    /**
     * @return ticketStoreMode от 0 до 3, иначе 0
     */
    public int getTicketStoreMode() {
        // Values 0 to 3 pass through, so 4 or -1 give 0.
        if (activeSettings == null || activeSettings.ticketStoreMode == null) {
            return 0;
        } else if (activeSettings.ticketStoreMode < 0 || activeSettings.ticketStoreMode > 3) {
            return 0;
        }
        return activeSettings.ticketStoreMode;
    }

    public boolean isSessionsEnabled() {
        return activeSettings != null && activeSettings.sessionsEnabled != null && activeSettings.sessionsEnabled;
    }

    public boolean isShowBannerForFragmentMain() {
        return activeSettings != null && activeSettings.showBannerForFragmentMain != null && activeSettings.showBannerForFragmentMain;
    }

    //region TNS

    /**
     * Задан ли хотя бы один непустой QR префикс
     */
    public boolean hasQrPrefixes() {
        // Only the first prefix is checked, so {"", "AB"} counts as having no prefixes.
        return (activeSettings.qrPrefixes != null &&
            activeSettings.qrPrefixes.length > 0 &&
            !TextUtils.isEmpty(activeSettings.qrPrefixes[0]));
    }

    public String[] getQrPrefixes() {
        return activeSettings.qrPrefixes;
    }

    public DelimiterCount getTransportCardMask() {
        return DelimiterCount.create(
            activeSettings.transportCardMaskNumber,
            activeSettings.transportCardMaskCode,
            activeSettings.transportCardMaskChar,
            activeSettings.transportCardPredefinedCode);
    }

    /**
     * Тройки через ";", поля через ",", второе поле - двухбуквенный код языка.
     * При любой ошибке возвращается пустой список
     */
    public List<Triplet<String, String, String>> getLicenseAssets() {
        // "a.html,en,Terms;b.html,de,AGB" yields two triplets of file, language and title.
        List<Triplet<String, String, String>> licenseAssets = new LinkedList<>();
        try {
            String triples = activeSettings.licenseAssets;
            for (String item : triples.split(";")) {
                String[] params = item.split(",");
                for (String param : params) {
                    // "a,,b" fails here; String.split drops trailing empty fields, so "a,en," has
                    // only two params and fails on params[2] below.
                    if (TextUtils.isEmpty(param)) throw new Exception("Empty param in triple: " + item);
                }
                // The language code must be exactly two characters, so "eng" rejects the whole
                // list.
                if (params[1].length() != 2) throw new Exception("Invalid language code: " + params[1]);
                licenseAssets.add(Triplet.of(params[0], params[1], params[2]));
            }
        } catch (Exception e) {
            // Any failure, including a null licenseAssets string, discards the triples already
            // parsed and returns an empty list.
            licenseAssets = new LinkedList<>();
        }
        return licenseAssets;
    }

    public boolean isInstantNfcAllowed() {
        // Needs both the config flag and the stored SecurePrefs value "s7" equal to 2, as
        // described at isNfcSupported.
        return activeSettings.allowInstantNfc != null && activeSettings.allowInstantNfc && SecurePrefs.getIntPref("s7") == 2;
    }

    public boolean isDisableBankCardNfcRead() {
        return activeSettings.disableBankCardNfcRead != null && activeSettings.disableBankCardNfcRead;
    }

    public Integer getPayment3dsSeconds() {
        return activeSettings == null ? null : activeSettings.payment3dsSeconds;
    }
    //endregion

    //region Файлы конфигурации
    /**
     * Доступна ли оплата виртуальных карт по QR или NFC
     */
    public boolean isQrOrNfcPayAvailable() {
        // The QR virtual flag alone is enough; the NFC virtual flag counts only when "s7" equals
        // 2.
        return isQrPayVirtualAllowed() || (isNfcPayVirtualAllowed() && SecurePrefs.getIntPref("s7") == 2);
    }

    /**
     * Ширина полосы от 0 до 256, по умолчанию 16
     */
    public int getQrReceiptBarWidth() {
        int defValue = 16;
        // Accepts 0 to 256 inclusive, so 300 or -1 give the default 16.
        if (activeSettings != null && activeSettings.qrReceiptBarWidth != null && activeSettings.qrReceiptBarWidth >= 0 && activeSettings.qrReceiptBarWidth <= 256) {
            return activeSettings.qrReceiptBarWidth;
        }
        return defValue;
    }

    /**
     * Разрешить открытие pdf чеков
     */
    public boolean isPdfReceiptAllowed() {
        return activeSettings.allowPdfReceipt != null && activeSettings.allowPdfReceipt;
    }

    public boolean isHtmlReceiptAllowed() {
        return activeSettings.allowHtmlReceipt != null && activeSettings.allowHtmlReceipt;
    }

    public boolean isQrReceiptAllowed() {
        return activeSettings.allowQrReceipt != null && activeSettings.allowQrReceipt;
    }

    /**
     * Значение от 0 до 2, иначе 0
     */
    public int getIntegrityProtection() {
        if (activeSettings == null || activeSettings.integrityProtection == null) {
            return 0;
        }
        // -1 or 3 give 0; 0, 1 and 2 pass through. The two variants below apply the same rule to
        // their own fields.
        return activeSettings.integrityProtection < 0 || activeSettings.integrityProtection > 2 ? 0 : activeSettings.integrityProtection;
    }

    /**
     * Значение от 0 до 2, иначе 0
     */
    public int getIntegrityProtection1() {
        if (activeSettings == null || activeSettings.integrityProtection1 == null) {
            return 0;
        }
        return activeSettings.integrityProtection1 < 0 || activeSettings.integrityProtection1 > 2 ? 0 : activeSettings.integrityProtection1;
    }

    /**
     * Значение от 0 до 2, иначе 0
     */
    public int getIntegrityProtection2() {
        if (activeSettings == null || activeSettings.integrityProtection2 == null) {
            return 0;
        }
        return activeSettings.integrityProtection2 < 0 || activeSettings.integrityProtection2 > 2 ? 0 : activeSettings.integrityProtection2;
    }

    public int getMinimalVersion() {
        // An unset minimal version gives 0, and so does minimalVersionBlock below.
        return activeSettings == null || activeSettings.minimalVersion == null ? 0 : activeSettings.minimalVersion;
    }

    public int getMinimalVersionBlock() {
        return activeSettings == null || activeSettings.minimalVersionBlock == null ? 0 : activeSettings.minimalVersionBlock;
    }

    public String getAppSignature() {
        return activeSettings == null || activeSettings.appSignature == null ? "" : activeSettings.appSignature;
    }

    public int getAutoPassword() {
        return activeSettings.autoPassword == null ? 0 : activeSettings.autoPassword;
    }

    public boolean isDisableLoadConfig() {
        // Reads the general settings, so a country or city value cannot change it;
        // isCredentialsSafeMode works the same way.
        return remoteSettings != null && remoteSettings.disableLoadConfig != null && remoteSettings.disableLoadConfig;
    }

    public String getPrivacyPolicyUrl() {
        // если в активных настройках нет, берем общую
        if (activeSettings != null && activeSettings.privacyPolicyUrl != null) return activeSettings.privacyPolicyUrl;
        if (remoteSettings != null && remoteSettings.privacyPolicyUrl != null) return remoteSettings.privacyPolicyUrl;
        return null;
    }

    public boolean isSkipPinAllowed() {
        return activeSettings != null && activeSettings.allowSkipPin != null && activeSettings.allowSkipPin;
    }

    public boolean isDialogMessages() {
        return activeSettings != null && activeSettings.dialogMessages != null && activeSettings.dialogMessages;
    }

    public boolean isDisablePaymentSystemSelectHyperPay() {
        return activeSettings != null && activeSettings.disablePaymentSystemSelectHyperPay != null && activeSettings.disablePaymentSystemSelectHyperPay;
    }

    public boolean isExtendedEvents() {
        return activeSettings.extendedEvents != null && activeSettings.extendedEvents;
    }

    public float getScaleQrPay() {
        return activeSettings.scaleQrPay == null ? 1.f : activeSettings.scaleQrPay;
    }

    public int getTagNumberScanMode() {
        return activeSettings.tagNumberScanMode == null ? 0 : activeSettings.tagNumberScanMode;
    }

    public int getTopupCode() {
        // An unset topupCode gives -1, while the three limits below give Integer.MAX_VALUE when
        // unset.
        return activeSettings.topupCode == null ? -1 : activeSettings.topupCode;
    }

    public int getAddTransportErrorLimit() {
        return activeSettings.addTransportErrorLimit == null ? Integer.MAX_VALUE : activeSettings.addTransportErrorLimit;
    }

    public int getTransportCardLimit() {
        return activeSettings.transportCardLimit == null ? Integer.MAX_VALUE : activeSettings.transportCardLimit;
    }

    public int getVirtualCardLimit() {
        return activeSettings.virtualCardLimit == null ? Integer.MAX_VALUE : activeSettings.virtualCardLimit;
    }

    public String getStationPrefix() {
        return activeSettings.stationPrefix;
    }

    public boolean isMaskAppThumbnail() {
        return activeSettings != null && activeSettings.maskAppThumbnail != null && activeSettings.maskAppThumbnail;
    }

    public boolean isTmpYemenWithdrawCutCode() {
        return activeSettings != null && activeSettings.tmpYemenWithdrawCutCode != null && activeSettings.tmpYemenWithdrawCutCode;
    }

    public boolean isRequire3DS() {
        return activeSettings.require3DS != null && activeSettings.require3DS;
    }

    public String getHostUrl() {
        // A host override stored in SecurePrefs takes precedence over the configured host; because
        // selectCity compares this result, switching cities while the override is on sees the same
        // host and does not reset the client.
        if (SecurePrefs.getBooleanPref("overrideHostEnable")) {
            return SecurePrefs.getStringPref("overrideHostUrl");
        } else {
            return activeSettings.hostUrl;
        }
    }

    /**
     * hostUrl из общих настроек, если он задан, иначе из активных
     */
    public String getRemoteHostUrl() {
        if (SecurePrefs.getBooleanPref("overrideHostEnable")) {
            return SecurePrefs.getStringPref("overrideHostUrl");
        }
        // Prefers the general settings host over the city's own, and falls back to the active host
        // only when the general one is null.
        if (remoteSettings.hostUrl != null) {
            return remoteSettings.hostUrl;
        }
        return activeSettings.hostUrl;
    }

    public boolean isPathFindAllowed() {
        return activeSettings.allowPathFind != null && activeSettings.allowPathFind;
    }

    public boolean isTransportCheckBalanceAllowed() {
        return activeSettings.allowTransportCheckBalance != null && activeSettings.allowTransportCheckBalance;
    }

    public String getMenuFirstItem() {
        return activeSettings != null && activeSettings.menuFirstItem != null ? activeSettings.menuFirstItem : "";
    }

    public boolean isCursorAccessAllowed() {
        return activeSettings != null && activeSettings.allowCursorAccess != null && activeSettings.allowCursorAccess;
    }

    public Integer getOverrideExternalEnrObsNoSeats() {
        return activeSettings == null ? null : activeSettings.override_external_ENR_OBS_NO_SEATS;
    }

    public String getMenuContent() {
        return activeSettings == null || activeSettings.menuContent == null ? "" : activeSettings.menuContent;
    }

    public String getBottomMenuContent() {
        return activeSettings == null || activeSettings.bottomMenuContent == null ? "" : activeSettings.bottomMenuContent;
    }

    public String getFeedbackMoreUrl() {
        return activeSettings == null || activeSettings.feedbackMoreUrl == null ? "" : activeSettings.feedbackMoreUrl;
    }

    public boolean isUsePutDelete() {
        // Unlike most flags here, an unset usePutDelete reads as true.
        return activeSettings == null || activeSettings.usePutDelete == null || activeSettings.usePutDelete;
    }

    public boolean isShowTagBalanceInfo() {
        return activeSettings != null && activeSettings.showTagBalanceInfo != null && activeSettings.showTagBalanceInfo;
    }

    /**
     * @return Коды статусов из actualTicketStatusEnr через ",", null если не заданы или не разобраны
     */
    public List<Integer> getActualTicketStatuses() {
        if (activeSettings == null || TextUtils.isEmpty(activeSettings.actualTicketStatusEnr)) return null;

        // "1,2,5" gives [1, 2, 5]; "1, 2" gives null, because Integer.parseInt does not trim " 2",
        // and any single bad code makes the whole result null.
        String str[] = activeSettings.actualTicketStatusEnr.split(",");
        List<Integer> statuses = new ArrayList<>();
        for (String code : str) {
            try {
                statuses.add(Integer.parseInt(code));
            } catch (NumberFormatException nfe) {
                return null;
            }
        }
        return statuses;
    }

    /**
     * Является ли пользователь демо: совпадение по вхождению с одним из demoUsers через ","
     */
    public boolean isDemoUser(String user) {
        if (TextUtils.isEmpty(user)) return false;
        if (activeSettings != null && activeSettings.demoUsers != null) {
            for (String demoUser : activeSettings.demoUsers.split(",")) {
                // Matches substrings both ways, so user "demo" matches entry "demo1" and user
                // "demo1" matches entry "demo"; empty entries, as in "a,,b", are skipped.
                if (!TextUtils.isEmpty(demoUser) && (demoUser.contains(user) || user.contains(demoUser))) return true;
            }
        }
        return false;
    }

    /**
     * @return Смогут ли пользователи в своем аккаунте инициировать процедуру удаления
     */
    public boolean isDeleteAccountAllowed() {
        return activeSettings != null && activeSettings.allowDeleteAccount != null && activeSettings.allowDeleteAccount;
    }

    /**
     * @return Разрешено ли удаление банковских карт
     */
    public boolean isDeleteBankAllowed() {
        return activeSettings.allowDeleteBank != null && activeSettings.allowDeleteBank;
    }

    /**
     * @return Разрешено ли удаление виртуальных карт
     */
    public boolean isDeleteVirtualAllowed() {
        return activeSettings.allowDeleteVirtual != null && activeSettings.allowDeleteVirtual;
    }

    /**
     * @return Разрешено ли удаление транспортных карт
     */
    public boolean isDeleteTransportAllowed() {
        return activeSettings.allowDeleteTransport != null && activeSettings.allowDeleteTransport;
    }

    public boolean isValidatePinTimeout() {
        return activeSettings != null && activeSettings.validatePinTimeout != null && activeSettings.validatePinTimeout;
    }

    public int getValidatePinRetries() {
        // An unset retry count gives 5.
        return activeSettings == null || activeSettings.validatePinRetries == null ? 5 : activeSettings.validatePinRetries;
    }

    public String getCityServerId() {
        return activeSettings.cityServerId;
    }

    public boolean isSocialLinksColored() {
        return activeSettings != null && activeSettings.socialLinksColored != null && activeSettings.socialLinksColored;
    }

    public String getSocialLinks() {
        return activeSettings == null ? null : activeSettings.socialLinks;
    }

    public DisplayOptions getMapSettings() {
        // Built once from the activeSettings of that first call and kept afterwards.
        if (mapSettingsHolder == null) mapSettingsHolder = new DisplayOptions(activeSettings == null ? null : activeSettings.mapSettings);
        return mapSettingsHolder;
    }

    /**
     * Есть ли город с указанным английским именем в общих настройках
     */
    public boolean hasCityNamed(String cityNameEn) {
        if (remoteSettings == null || remoteSettings.countries == null) return false;
        for (BasicSettings country : remoteSettings.countries) {
            if (country.cities == null) continue;
            for (BasicSettings city : country.cities) {
                // Exact, case-sensitive comparison of the English name across every country.
                if (city.nameEng != null && city.nameEng.equals(cityNameEn)) return true;
            }
        }
        return false;
    }

    /**
     * transportTypes проверяем: не меньше трех непустых значений, иначе значения по умолчанию
     */
    private synchronized String[] getTransportTypes() {
        // Synchronized so that concurrent first calls see one cached array.
        if (transportTypesCache != null) return transportTypesCache;
        String[] defaultTypes = {"bus", "trolleybus", "tram"};
        if (TextUtils.isEmpty(activeSettings.transportTypes)) {
            this.transportTypesCache = defaultTypes;
        } else {
            try {
                String[] parts = activeSettings.transportTypes.split(";");
                // "bus;tram" falls back to the defaults; "a;b;c;d" is accepted with four entries;
                // "a;b;c;" is accepted because split drops the trailing empty string; "a;;b;c"
                // falls back because of the empty entry.
                if (parts.length < 3) throw new Exception();
                for (String item : parts) if (TextUtils.isEmpty(item)) throw new Exception();
                this.transportTypesCache = parts;
            } catch (Exception e) {
                this.transportTypesCache = defaultTypes;
            }
        }
        return this.transportTypesCache;
    }

    /**
     * @param transportType Тип транспорта
     * @return Совпадает ли тип с первым из transportTypes
     */
    public boolean isFirstTransportType(String transportType) {
        // Index 0 always exists because the cache holds at least three entries, and the same holds
        // for indexes 1 and 2 in the next two methods.
        return getTransportTypes()[0].equals(transportType);
    }

    /**
     * @param transportType Тип транспорта
     * @return Совпадает ли тип со вторым из transportTypes
     */
    public boolean isSecondTransportType(String transportType) {
        return getTransportTypes()[1].equals(transportType);
    }

    /**
     * @param transportType Тип транспорта
     * @return Совпадает ли тип с третьим из transportTypes
     */
    public boolean isThirdTransportType(String transportType) {
        return getTransportTypes()[2].equals(transportType);
    }

    public static void init(final Context context, final boolean nightMode) {
        // Does not build the instance; it must run before the first getInstance. A later call
        // replaces the context reference and the night flag, but preferences opened earlier stay
        // cached.
        contextRef = new WeakReference<>(context);
        AppSettings.nightMode = nightMode;
    }

    public static boolean isInitialized() {
        // True only while the referenced context has not been collected.
        return contextRef != null && contextRef.get() != null;
    }

    public int getFakePointDistance() {
        // Defaults to 30 when unset, and getCountOfFakePoint defaults to 5.
        if (activeSettings == null || activeSettings.distanceBetweenFakePoints == null) return 30;
        return activeSettings.distanceBetweenFakePoints;
    }

    public int getCountOfFakePoint() {
        if (activeSettings == null || activeSettings.countOfFakePoint == null) return 5;
        return activeSettings.countOfFakePoint;
    }

    public LatLng getLocation() {
        // Unboxes both coordinates, so both must be set in the active settings.
        return new LatLng(activeSettings.locationLat, activeSettings.locationLng);
    }

    /**
     * Одна страна с одним полностью заданным городом
     */
    public boolean isSingleCityConfig() {
        // Through isCityComplete, the check also writes inherited coordinates into the single city
        // object.
        return remoteSettings != null &&
            remoteSettings.countries != null &&
            remoteSettings.countries.size() == 1 &&
            remoteSettings.countries.get(0).cities != null &&
            remoteSettings.countries.get(0).cities.size() == 1 &&
            isCityComplete(remoteSettings.countries.get(0), remoteSettings.countries.get(0).cities.get(0));
    }

    /**
     * Выбрать единственный возможный город, применив настройки
     * для одного города
     */
    public boolean selectFirstCityIfSingle() {
        if (!isSingleCityConfig()) return false;
        // Passes the selection name, which selectCity converts back to the English name.
        selectCity(remoteSettings.countries.get(0).isoCode, remoteSettings.countries.get(0).cities.get(0).getSelectionName());
        return true;
    }

    public boolean isMojaCardAllowed() {
        return activeSettings.allowMojaCard != null && activeSettings.allowMojaCard;
    }

    /**
     * @return Возвращает актуальные применённые настройки в виде json
     */
    public String exportSettingsJson() {
        Gson parser = new GsonBuilder().setPrettyPrinting().create();
        // Pretty-printed Gson JSON of the merged settings, or null when there are none.
        return activeSettings == null ? null : parser.toJson(activeSettings);
    }

    public boolean isEmailOtpAllowed() {
        return activeSettings != null && activeSettings.allowEmailOtp != null && activeSettings.allowEmailOtp;
    }

    public boolean isFundsTransferAllowed() {
        return activeSettings.allowFundsTransfer != null && activeSettings.allowFundsTransfer;
    }

    /**
     * Восстановление предыдущего выбора из настроек пользователя
     *
     * @return true если какой-то город был успешно восстановлен
     */
    public boolean restoreSelection() {
        // The country must be stored; without it nothing is selected and false is returned.
        Pair<String, String> region = getSelectedCity();
        if (TextUtils.isEmpty(region.first)) return false;
        // дополнительно проверяем наличие выбранной страны/города в общих настройках
        if (region.second != null) {
            BasicSettings country = remoteSettings.getCountry(region.first);
            // A stored city missing from the tree returns false without touching activeSettings,
            // and the stored selection is kept for a later appendCityConfigs.
            if (country == null || country.getCity(region.second) == null) return false;
        }
        // With no stored city, only the general and country layers are applied.
        selectCity(region.first, region.second);
        return true;
    }

    public boolean isWalkDirectionsAllowed() {
        return activeSettings != null && activeSettings.allowWalkDirections != null && activeSettings.allowWalkDirections;
    }

    public String getCardNumberPlaceholder() {
        // Sixteen digit positions in four groups, using the same "#" that getPlaceholderChar
        // returns.
        return "#### #### #### ####";
    }

    public boolean isCodeWasSentEnabled() {
        return activeSettings != null && activeSettings.codeWasSentEnabled != null && activeSettings.codeWasSentEnabled;
    }

    /**
     * @return Символ-заполнитель в масках ввода
     */
    public String getPlaceholderChar() {
        return "#";
    }

    public boolean isPayCodeAllowed() {
        return activeSettings.allowPayCode != null && activeSettings.allowPayCode;
    }

    public boolean isCredentialsSafeMode() {
        return remoteSettings != null && remoteSettings.credentialsSafeMode != null && remoteSettings.credentialsSafeMode;
    }
    public boolean isStickyAllowed() {
        return activeSettings != null && activeSettings.stickyMessages != null && activeSettings.stickyMessages;
    }

    public boolean isAltLayoutEnabled() {
        return activeSettings != null && activeSettings.altLayout != null && activeSettings.altLayout;
    }

    public boolean isAltLayoutForced() {
        return activeSettings != null && activeSettings.altLayoutForced != null && activeSettings.altLayoutForced;
    }

    /** The device's NFC support, as the first-run test stored it ("s7": 0 none, 1 reader, 2 card emulation) */
    public boolean isNfcSupported() {
        // Any stored value above 0 counts as supported.
        return SecurePrefs.getIntPref("s7") > 0;
    }

    public boolean isNfcRestricted() {
        return activeSettings != null && activeSettings.nfcRestricted != null && activeSettings.nfcRestricted;
    }

    public int getSubscriptionCount() {
        // An unset subscription count gives 0.
        return activeSettings == null || activeSettings.subscriptionCount == null ? 0 : activeSettings.subscriptionCount;
    }

    public boolean isAccountBalanceAllowed() {
        return activeSettings != null && activeSettings.allowAccountBalance != null && activeSettings.allowAccountBalance;
    }

    public boolean isBalanceHidden() {
        return activeSettings != null && activeSettings.hideBalance != null && activeSettings.hideBalance;
    }

    public boolean isCustomAmountDisabled() {
        return activeSettings != null && activeSettings.disableCustomAmount != null && activeSettings.disableCustomAmount;
    }
    //endregion
}
