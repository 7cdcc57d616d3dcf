/*
 * Downloads the server's "country" field tree and turns each country and city field into
 * BasicSettings. Each city's settings are merged over its country's, and the results are saved as
 * ServerCity and CityConfig records in the app's box store. loadSettings starts the request, and
 * onFieldsLoaded runs when the reply arrives. For each field, createSettings parses the android
 * JSON params and filters them by target package and host URL, then applyParams fills still-empty
 * settings from the field's plain string params. Merged results build up in the instance's
 * citySettings map before being serialized to JSON, and the callback reports true only after they
 * are saved.
 */
package com.garratro.billet.commonlib.model.settings;

import android.text.TextUtils;
import android.util.Base64;

import com.garratro.billet.commonlib.App;
import com.garratro.billet.commonlib.SettingsDialogFragment;
import com.garratro.billet.commonlib.data.FieldDto;
import com.garratro.billet.commonlib.data.Paged;
import com.garratro.billet.commonlib.data.dto.AuditEvent;
import com.garratro.billet.commonlib.data.dto.CityConfig;
import com.garratro.billet.commonlib.data.dto.ServerCity;
import com.garratro.billet.commonlib.transport.retrofit.AuthApi;
import com.garratro.billet.commonlib.transport.retrofit.RequestException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.google.gson.Gson;

public class ServerSettingsLoader {
    /**
     * Merged settings keyed by country ISO code, then by city English name. Entries are only added
     * or replaced, so a reused loader also saves countries kept from earlier loads that a later
     * response did not refill.
     */
    private final Map<String /*country code*/, Map<String /*city english name*/, BasicSettings>> citySettings = new HashMap<>();

    /**
     * Returns settings only when every gate passes: the field has android params, and
     * BasicSettings.create parses them without throwing and returns non-null. At least one target
     * package must be "*" or "enr.transit.maf", and any host URL derived from params.url must get
     * a non-null auth header. A failed gate returns null, which onFieldsLoaded treats as no
     * settings for that country or city.
     */
    private BasicSettings createSettings(FieldDto field) {
        if(field.params == null || field.params.android == null) {
            return null;
        }
        BasicSettings settings = null;
        try {
            settings = BasicSettings.create(field.params.android);
        } catch (Exception e) {
            return null;
        }
        boolean matchedCondition = false;
        // This null check also covers create returning null, since matchedCondition then stays
        // false and the method returns null below.
        if(settings != null && settings.targetPackages != null) {
            for(String targetPackage : settings.targetPackages) {
                if("*".equals(targetPackage) || "enr.transit.maf".equals(targetPackage)) {
                    matchedCondition = true;
                    break;
                }
            }
        }
        if(!matchedCondition) {
            return null;
        }
        if(TextUtils.isEmpty(settings.hostUrl) && !TextUtils.isEmpty(field.params.url)) {
            settings.hostUrl = field.params.url.toLowerCase();
            if(!settings.hostUrl.startsWith("https://")) {
                settings.hostUrl = "https://" + settings.hostUrl;
            }
            if(settings.hostUrl.endsWith("/")) {
                settings.hostUrl = settings.hostUrl.substring(0, settings.hostUrl.length() - 1);
            }
            // A derived URL that buildAuthHeader returns null for discards the whole field's
            // settings, not just the URL.
            if(SettingsDialogFragment.buildAuthHeader(settings.hostUrl) ==null) {
                return null;
            }
        }
        // Runs after the android params are parsed, so values already set there win, since
        // applyParams mostly fills only null fields.
        applyParams(settings, field);
        return settings;
    }

    /**
     * Copies plain string params onto settings. Most fields are written only while still null, so
     * earlier values win; payment3dsSeconds is always overwritten, and demoUsers is appended to.
     * Boolean.parseBoolean never throws and gives true only for "true" in any letter case, so
     * "yes" or "1" become false. Integer.parseInt throws on text such as " 5" or "5.0", which is
     * caught and leaves the field null.
     */
    private void applyParams(BasicSettings settings, FieldDto field) {
        if(field.params == null) {
            return;
        }
        // Unlike the fields below, this one replaces any value already present.
        if(field.params.payment3dsSeconds != null) {
            settings.payment3dsSeconds = field.params.payment3dsSeconds;
        }
        if(settings.socialLinks == null && field.params.socialLinks != null) {
            settings.socialLinks = field.params.socialLinks;
        }
        if(settings.routeColors == null && field.params.routeColors != null) {
            settings.routeColors = field.params.routeColors;
        }
        if(settings.mapSettings == null && field.params.mapSettings != null) {
            settings.mapSettings = field.params.mapSettings;
        }
        if(settings.smsTimer == null && field.params.smsTimer != null) {
            try {
                settings.smsTimer = Integer.parseInt(field.params.smsTimer);
            } catch (Exception e) {

            }
        }
        if(settings.smsTimerEnforce == null && field.params.smsTimerEnforce != null) {
            try {
                settings.smsTimerEnforce = Boolean.parseBoolean(field.params.smsTimerEnforce);
            } catch (Exception e) {

            }
        }
        // The blocking sequences are Base64-decoded with NO_WRAP into text in the platform default
        // charset and appended to demoUsers after a comma. A decode failure leaves demoUsers
        // unchanged.
        if(!TextUtils.isEmpty(field.params.blockingSequences)) {
            try {
                String demoSeq = new String(Base64.decode(field.params.blockingSequences, Base64.NO_WRAP));
                settings.demoUsers = (settings.demoUsers == null ? "" : settings.demoUsers + ",") + demoSeq;
            } catch (Exception e) {

            }
        }
        // Appended after the decoded sequences, so an existing "a", decoded "b" and param "c" give
        // "a,b,c". When demoUsers starts null, the first addition gets no leading comma.
        if(!TextUtils.isEmpty(field.params.demoUsers)) {
            try {
                settings.demoUsers = (settings.demoUsers == null ? "" : settings.demoUsers + ",") + field.params.demoUsers;
            } catch (Exception e) {

            }
        }
        if(settings.allowFundsTransfer == null && field.params.allowFundsTransfer != null) {
            try {
                settings.allowFundsTransfer = Boolean.parseBoolean(field.params.allowFundsTransfer);
            } catch (Exception e) {

            }
        }
        if(settings.allowDeleteAccount == null && field.params.allowDeleteAccount != null) {
            try {
                settings.allowDeleteAccount = Boolean.parseBoolean(field.params.allowDeleteAccount);
            } catch (Exception e) {

            }
        }
        if(settings.createPinCheck == null && field.params.createPinCheck != null) {
            try {
                settings.createPinCheck = Boolean.parseBoolean(field.params.createPinCheck);
            } catch (Exception e) {

            }
        }
        if(settings.validatePinTimeout == null && field.params.validatePinTimeout != null) {
            try {
                settings.validatePinTimeout = Boolean.parseBoolean(field.params.validatePinTimeout);
            } catch (Exception e) {

            }
        }
        if(settings.validatePinRetries == null && field.params.validatePinRetries != null) {
            try {
                settings.validatePinRetries = Integer.parseInt(field.params.validatePinRetries);
            } catch (Exception e) {

            }
        }
        if(settings.maskAppThumbnail == null && field.params.maskAppThumbnail != null) {
            try {
                settings.maskAppThumbnail = Boolean.parseBoolean(field.params.maskAppThumbnail);
            } catch (Exception e) {

            }
        }
        if(settings.hideAddTransport == null && field.params.hideAddTransport != null) {
            try {
                settings.hideAddTransport = Boolean.parseBoolean(field.params.hideAddTransport);
            } catch (Exception e) {

            }
        }
        if(settings.hideBlockTransport == null && field.params.hideBlockTransport != null) {
            try {
                settings.hideBlockTransport = Boolean.parseBoolean(field.params.hideBlockTransport);
            } catch (Exception e) {

            }
        }
        if(settings.allowDeleteTransport == null && field.params.allowDeleteTransport != null) {
            try {
                settings.allowDeleteTransport = Boolean.parseBoolean(field.params.allowDeleteTransport);
            } catch (Exception e) {

            }
        }
        if(settings.allowQrPayTransport == null && field.params.allowQrPayTransport != null) {
            try {
                settings.allowQrPayTransport = Boolean.parseBoolean(field.params.allowQrPayTransport);
            } catch (Exception e) {

            }
        }
        if(settings.allowNfcPayTransport == null && field.params.allowNfcPayTransport != null) {
            try {
                settings.allowNfcPayTransport = Boolean.parseBoolean(field.params.allowNfcPayTransport);
            } catch (Exception e) {

            }
        }
        // Parsed as a whole integer: "3" gives 3, while "3 cards" throws and the limit stays null.
        if(settings.transportCardLimit == null && field.params.transportCardLimit != null) {
            try {
                settings.transportCardLimit = Integer.parseInt(field.params.transportCardLimit);
            } catch (Exception e) {

            }
        }
        if(settings.allowDeleteVirtual == null && field.params.allowDeleteVirtual != null) {
            try {
                settings.allowDeleteVirtual = Boolean.parseBoolean(field.params.allowDeleteVirtual);
            } catch (Exception e) {

            }
        }
        if(settings.allowQrPayVirtual == null && field.params.allowQrPayVirtual != null) {
            try {
                settings.allowQrPayVirtual = Boolean.parseBoolean(field.params.allowQrPayVirtual);
            } catch (Exception e) {

            }
        }
        if(settings.allowNfcPayVirtual == null && field.params.allowNfcPayVirtual != null) {
            try {
                settings.allowNfcPayVirtual = Boolean.parseBoolean(field.params.allowNfcPayVirtual);
            } catch (Exception e) {

            }
        }
        if(settings.allowInstantNfc == null && field.params.allowInstantNfc != null) {
            try {
                settings.allowInstantNfc = Boolean.parseBoolean(field.params.allowInstantNfc);
            } catch (Exception e) {

            }
        }
        if(settings.virtualCardLimit == null && field.params.virtualCardLimit != null) {
            try {
                settings.virtualCardLimit = Integer.parseInt(field.params.virtualCardLimit);
            } catch (Exception e) {

            }
        }
        if(settings.allowDeleteBank == null && field.params.allowDeleteBank != null) {
            try {
                settings.allowDeleteBank = Boolean.parseBoolean(field.params.allowDeleteBank);
            } catch (Exception e) {

            }
        }
        if(settings.disableBankCardNfcRead == null && field.params.disableBankCardNfcRead != null) {
            try {
                settings.disableBankCardNfcRead = Boolean.parseBoolean(field.params.disableBankCardNfcRead);
            } catch (Exception e) {

            }
        }
        if(settings.hideAddBank == null && field.params.hideAddBank != null) {
            try {
                settings.hideAddBank = Boolean.parseBoolean(field.params.hideAddBank);
            } catch (Exception e) {

            }
        }
        if(settings.require3DS == null && field.params.require3DS != null) {
            try {
                settings.require3DS = Boolean.parseBoolean(field.params.require3DS);
            } catch (Exception e) {

            }
        }
        // Numeric settings such as loginType, autoPassword, topupCode and the integrityProtection
        // values follow the same rule: unparsable text leaves them null.
        if(settings.loginType == null && field.params.loginType != null) {
            try {
                settings.loginType = Integer.parseInt(field.params.loginType);
            } catch (Exception e) {

            }
        }
        if(settings.allowSkipPin == null && field.params.allowSkipPin != null) {
            try {
                settings.allowSkipPin = Boolean.parseBoolean(field.params.allowSkipPin);
            } catch (Exception e) {

            }
        }
        if(settings.autoPassword == null && field.params.autoPassword != null) {
            try {
                settings.autoPassword = Integer.parseInt(field.params.autoPassword);
            } catch (Exception e) {

            }
        }
        if(settings.topupCode == null && field.params.topupCode != null) {
            try {
                settings.topupCode = Integer.parseInt(field.params.topupCode);
            } catch (Exception e) {

            }
        }
        if(settings.showTagBalanceInfo == null && field.params.showTagBalanceInfo != null) {
            try {
                settings.showTagBalanceInfo = Boolean.parseBoolean(field.params.showTagBalanceInfo);
            } catch (Exception e) {

            }
        }
        // Copied verbatim, with no format check on the text.
        if(settings.supportEmail == null && field.params.supportEmail != null) {
            try {
                settings.supportEmail = field.params.supportEmail;
            } catch (Exception e) {

            }
        }
        if(settings.hideAddAccount == null && field.params.hideAddAccount != null) {
            try {
                settings.hideAddAccount = Boolean.parseBoolean(field.params.hideAddAccount);
            } catch (Exception e) {

            }
        }
        if(settings.hideRegister == null && field.params.hideRegister != null) {
            try {
                settings.hideRegister = Boolean.parseBoolean(field.params.hideRegister);
            } catch (Exception e) {

            }
        }
        if(settings.sessionsEnabled == null && field.params.sessionsEnabled != null) {
            try {
                settings.sessionsEnabled = Boolean.parseBoolean(field.params.sessionsEnabled);
            } catch (Exception e) {

            }
        }
        if(settings.checkTamperedDevice == null && field.params.checkTamperedDevice != null) {
            try {
                settings.checkTamperedDevice = Boolean.parseBoolean(field.params.checkTamperedDevice);
            } catch (Exception e) {

            }
        }
        if(settings.integrityProtection == null && field.params.integrityProtection != null) {
            try {
                settings.integrityProtection = Integer.parseInt(field.params.integrityProtection);
            } catch (Exception e) {

            }
        }
        if(settings.integrityProtection1 == null && field.params.integrityProtection1 != null) {
            try {
                settings.integrityProtection1 = Integer.parseInt(field.params.integrityProtection1);
            } catch (Exception e) {

            }
        }
        if(settings.integrityProtection2 == null && field.params.integrityProtection2 != null) {
            try {
                settings.integrityProtection2 = Integer.parseInt(field.params.integrityProtection2);
            } catch (Exception e) {

            }
        }
        if(settings.ticketStoreMode == null && field.params.ticketStoreMode != null) {
            try {
                settings.ticketStoreMode = Integer.parseInt(field.params.ticketStoreMode);
            } catch (Exception e) {

            }
        }
        if(settings.codeWasSentEnabled == null && field.params.codeWasSentEnabled != null) {
            try {
                settings.codeWasSentEnabled = Boolean.parseBoolean(field.params.codeWasSentEnabled);
            } catch (Exception e) {

            }
        }
        if(settings.changeContactDetailsCodeEnabled == null && field.params.changeContactDetailsCodeEnabled != null) {
            try {
                settings.changeContactDetailsCodeEnabled = Boolean.parseBoolean(field.params.changeContactDetailsCodeEnabled);
            } catch (Exception e) {

            }
        }
        if(settings.usePutDelete == null && field.params.usePutDelete != null) {
            try {
                settings.usePutDelete = Boolean.parseBoolean(field.params.usePutDelete);
            } catch (Exception e) {

            }
        }
        // Copied as is, with no parsing or check.
        if(settings.feedbackMoreUrl == null && field.params.feedbackMoreUrl != null) {
            settings.feedbackMoreUrl = field.params.feedbackMoreUrl;
        }
        // Only NumberFormatException is caught here, which is what parseInt throws for bad text.
        if(settings.qrReceiptBarWidth == null && field.params.qrReceiptBarWidth != null) {
            try {
                settings.qrReceiptBarWidth = Integer.parseInt(field.params.qrReceiptBarWidth);
            } catch (NumberFormatException e) {

            }
        }
        // Double.parseDouble ignores surrounding whitespace and accepts forms like "1e3". A comma
        // decimal such as "12,5" throws and leaves the amount null.
        if(settings.maxTopupAmount == null && field.params.maxTopupAmount != null) {
            try {
                settings.maxTopupAmount = Double.parseDouble(field.params.maxTopupAmount);
            } catch (NumberFormatException e) {

            }
        }
        // No try is needed here because parseBoolean does not throw.
        if(settings.disablePayFromEmpty == null && field.params.disablePayFromEmpty != null) {
            settings.disablePayFromEmpty = Boolean.parseBoolean(field.params.disablePayFromEmpty);
        }
        if(settings.amountPayFromEmpty == null && field.params.amountPayFromEmpty != null) {
            try {
                settings.amountPayFromEmpty = Double.parseDouble(field.params.amountPayFromEmpty);
            } catch (NumberFormatException e) {

            }
        }
        // Copied directly, without parsing.
        if(settings.actualTicketStatusEnr == null && field.params.actualTicketStatusEnr != null) {
            settings.actualTicketStatusEnr = field.params.actualTicketStatusEnr;
        }
        if(settings.allowQrPay533830 == null && field.params.allowQrPay533830 != null) {
            try {
                settings.allowQrPay533830 = Boolean.parseBoolean(field.params.allowQrPay533830);
            } catch (Exception e) {

            }
        }
        if(settings.allowQrPayForQrCard == null && field.params.allowQrPayForQrCard != null) {
            try {
                settings.allowQrPayForQrCard = Boolean.parseBoolean(field.params.allowQrPayForQrCard);
            } catch (Exception e) {

            }
        }
        if(settings.allowNfcPayForQrCard == null && field.params.allowNfcPayForQrCard != null) {
            try {
                settings.allowNfcPayForQrCard = Boolean.parseBoolean(field.params.allowNfcPayForQrCard);
            } catch (Exception e) {

            }
        }
        if(settings.tmpYemenWithdrawCutCode == null && field.params.tmpYemenWithdrawCutCode != null) {
            try {
                settings.tmpYemenWithdrawCutCode = Boolean.parseBoolean(field.params.tmpYemenWithdrawCutCode);
            } catch (Exception e) {

            }
        }
        // Coordinates arrive as "lat,lng" and fill both values together when either is missing.
        // Example: "55.75, 37.61" splits into two parts, is trimmed and sets 55.75 and 37.61.
        // "90,10" is dropped because latitude must be strictly below 90 in magnitude, while
        // longitude may reach 180. "1,2,3" is ignored for having three parts.
        if((settings.locationLat == null || settings.locationLng == null) && !TextUtils.isEmpty(field.params.coordinates)) {
            try {
                String[] coords = field.params.coordinates.split(",");
                if(coords.length == 2) {
                    double lat = Double.parseDouble(coords[0].trim());
                    double lng = Double.parseDouble(coords[1].trim());
                    if(Math.abs(lat) < 90 && Math.abs(lng) <= 180) {
                        settings.locationLat = lat;
                        settings.locationLng = lng;
                    }
                }
            } catch (Exception e) {

            }
        }
    }

    /**
     * Receives true after city configs are saved, and false on a request error or a response
     * without content.
     */
    public interface LoadCallback {
        void onResult(boolean success);
    }

    public ServerSettingsLoader() {
    }

    /**
     * Requests only fields keyed "country" and passes the reply to onFieldsLoaded; the callback
     * may be null.
     */
    public void loadSettings(LoadCallback callback) {
        AuthApi.createDefault().fetchFields(true,
                Collections.singletonList("country"), (value, error) -> onFieldsLoaded(callback, value, error));
    }

    /**
     * Rebuilds stored city data from the fetched fields. On an error or empty content it returns
     * early and leaves both the ServerCity and CityConfig boxes untouched.
     */
    private void onFieldsLoaded(LoadCallback callback, Paged value, RequestException error) {
        if(error != null) {
            if(callback != null) {
                callback.onResult(false);
            }
            return;
        }
        // Unlike the error path, this case is written to the audit log before reporting false.
        if(value == null || value.content == null)
        {
            AuditEvent.log("net", "FIELDS RESPONSE IS NULL, SERVER CONFIGS LOAD SKIPPED");
            if(callback != null) {
                callback.onResult(false);
            }
            return;
        }
        // Existing ServerCity records are cleared before parsing and replaced by the list stored
        // after the loop.
        App.getBoxStore().boxFor(ServerCity.class).removeAll();
        List<ServerCity> cities = new ArrayList<>();

        List<FieldDto> countryList = new ArrayList<>(FieldDto.getFieldsByKey("country", value.content).values());
        for (FieldDto country : countryList) {
            List<FieldDto> cityList = new ArrayList<>(country.getDirectSubFieldsByKey("city").values());
            // Skips countries with no direct city sub-fields or without a two-letter short name,
            // such as null or "USA".
            if(cityList.size() == 0 || country.shortName == null || country.shortName.length() != 2) {
                continue;
            }
            Map<String, BasicSettings> list = new HashMap<>();
            for (FieldDto city: cityList) {
                // city overrides country settings
                try {
                    // A ServerCity record is made for each city whose id parses as a long, whether
                    // or not settings are built for it. A non-numeric id only skips the record;
                    // the city still goes on to settings processing.
                    ServerCity city1 = new ServerCity(Long.parseLong(city.id), city.getNameEn());
                    cities.add(city1);
                } catch (Exception e) {

                }
                // Country settings are built again for each city, so every city merges over its
                // own fresh country object.
                BasicSettings countrySettings = createSettings(country);
                BasicSettings citySettings = createSettings(city);
                // Fallback for cities the app already knows by English name: their android
                // settings were absent or rejected, so only the plain params are applied to empty
                // settings.
                if(citySettings == null && AppSettings.getInstance().hasCityNamed(city.getNameEn())) {
                    citySettings = new BasicSettings();
                    applyParams(citySettings, city);
                }
                if(citySettings != null) {
                    // Names missing from the settings are taken from the field, and nameEng then
                    // becomes the map key.
                    if(citySettings.nameEng == null) {
                        citySettings.nameEng = city.getNameEn();
                    }
                    if(citySettings.nameLocal == null) {
                        citySettings.nameLocal = city.getNameLocal();
                    }
                    // Without usable country settings, the city merges over an empty one carrying
                    // only the country code.
                    if(countrySettings == null) {
                        countrySettings = new BasicSettings();
                        countrySettings.isoCode = country.shortName;
                    }

                    // Only cities accepted by isCityComplete are kept, stored as the country
                    // settings overridden by the city's. If two cities in one country share an
                    // English name, only the later one remains.
                    if(AppSettings.getInstance().isCityComplete(countrySettings, citySettings)) {
                        list.put(citySettings.nameEng, countrySettings.overrideBy(citySettings));
                    }
                }
            }
            // A country where no city passed leaves any entry from an earlier load on this
            // instance in place.
            if(list.size() > 0) {
                citySettings.put(country.shortName, list);
            }
        }

        // Stores every ServerCity record gathered above, including cities whose settings were
        // rejected.
        App.getBoxStore().boxFor(ServerCity.class).put(cities);
        List<CityConfig> configList = new ArrayList<>();
        Gson parser = new Gson();
        // Flattens the two-level map into one CityConfig per city, holding the country code, city
        // name, selection name and the merged settings as Gson JSON.
        for (Map.Entry<String, Map<String, BasicSettings>> countryEntry : citySettings.entrySet()) {
            for (Map.Entry<String, BasicSettings> cityEntry : countryEntry.getValue().entrySet()) {
                CityConfig config = new CityConfig(0L, countryEntry.getKey(),
                        cityEntry.getKey(),
                        cityEntry.getValue().getSelectionName(),
                        parser.toJson(cityEntry.getValue()));
                configList.add(config);
            }
        }
        // Removal and insert run in one transaction, so other readers do not see the box empty
        // between them.
        App.getBoxStore().runInTx(() -> saveCities(configList));
        if(callback != null) {
            callback.onResult(true);
        }
    }

    /**
     * Replaces every stored CityConfig with the given list; it is called inside the transaction
     * above.
     */
    private static void saveCities(List<CityConfig> configList) {
        App.getBoxStore().boxFor(CityConfig.class).removeAll();
        App.getBoxStore().boxFor(CityConfig.class).put(configList);
    }

}
