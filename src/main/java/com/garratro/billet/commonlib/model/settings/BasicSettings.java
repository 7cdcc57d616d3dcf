/*
 * Holds one level of app settings read from JSON, and the same shape nests lists of country and
 * city settings so one document carries every level. Each instance field is a reference type left
 * null until the JSON sets it, so null means "not set" rather than false or zero. Lookups scan the
 * nested lists by ISO code or English name. overrideBy layers another instance over this one field
 * by field, letting its non-null values win. getSelectionName joins the English and local names
 * into a label, and getNameEnFromSelection cuts such a label back to its English part.
 */
package com.garratro.billet.commonlib.model.settings;

import android.text.TextUtils;

import androidx.annotation.Keep;

import java.util.List;

import com.google.gson.Gson;

@Keep
@SuppressWarnings({"UnusedDeclaration","WeakerAccess"})
public class BasicSettings {

    // getSelectionName joins with this string and getNameEnFromSelection splits on it, so both
    // must use the same value for a label to split back to its English name.
    private static final String SELECTION_DELIMITER = " / ";

    // The null default marks a setting the JSON left out; overrideBy copies only non-null values,
    // so an explicit false or 0 from JSON still counts as set and overrides.
    Boolean tmpYemenWithdrawCutCode = null;
    Boolean disableLoadConfig = null;
    List<String> targetPackages = null;
    String mapSettings = null;
    String privacyPolicyUrl = null;
    Boolean usePutDelete = null;
    String hostUrl = null;
    Double locationLat = null;
    Double locationLng = null;
    Boolean credentialsSafeMode = null;
    Boolean showBannerForFragmentMain = null;
    Boolean disablePaymentSystemSelectHyperPay = null;
    String actualTicketStatusEnr = null;
    Integer override_external_ENR_OBS_NO_SEATS = null;
    Boolean changeContactDetailsCodeEnabled = null;
    Boolean allowCursorAccess = null;
    Integer minimalVersion = null;
    Integer minimalVersionBlock = null;
    Boolean checkTamperedDevice = null;
    Integer integrityProtection = null;
    Integer integrityProtection1 = null;
    Integer integrityProtection2 = null;
    Boolean createPinCheck = null;
    Boolean validatePinTimeout = null;
    Integer validatePinRetries = null;
    Boolean codeWasSentEnabled = null;
    Boolean maskAppThumbnail = null;
    Integer distanceBetweenFakePoints = null;
    Integer countOfFakePoint = null;
    String socialLinks = null;
    Boolean socialLinksColored = null;
    String demoUsers = null;
    String menuContent = null;
    String bottomMenuContent = null;
    String menuFirstItem = null;
    String stationPrefix = null;
    String cityServerId = null;
    String supportEmail = null;
    String licenseAssets = null;
    Boolean sessionsEnabled = null;
    Integer smsTimer = null;
    Boolean smsTimerEnforce = null;
    String appSignature = null;
    Integer topupCode = null;
    Double maxTopupAmount = null;
    Integer payment3dsSeconds = null;
    Integer loginType = null;
    Boolean hideRegister = null;
    Boolean allowEmailOtp = null;
    Integer autoPassword = null;
    Boolean requireUpdateCity = null;
    Boolean allowSkipPin = null;

    String isoCode = null;
    String nameLocal = null;
    String nameEng = null;
    String defaultCountry = null;
    String defaultLanguage = null;
    Boolean allowWalkDirections = null;
    Boolean allowMojaCard = null;
    Boolean allowQrPay533830 = null;
    Boolean showTagBalanceInfo = null;
    Boolean allowQrPayForQrCard = null;
    Boolean allowNfcPayForQrCard = null;

    Boolean hideAddTransport = null;
    Integer addTransportErrorLimit = null;
    Boolean hideBlockTransport = null;
    Boolean allowDeleteTransport = null;
    Integer transportCardLimit = null;
    Boolean allowTransportCheckBalance = null;
    Integer tagNumberScanMode = null;
    String transportCardMaskNumber = null;
    String transportCardMaskCode = null;
    String transportCardMaskChar = null;
    String transportCardPredefinedCode = null;
    Boolean allowQrPayTransport = null;
    Boolean allowNfcPayTransport = null;

    Boolean hideAddBank = null;
    Boolean require3DS = null;
    Boolean allowDeleteBank = null;
    Boolean disableBankCardNfcRead = null;

    Integer virtualCardLimit = null;
    Boolean allowInstantNfc = null;
    Boolean allowDeleteVirtual = null;
    Boolean allowQrPayVirtual = null;
    Boolean allowNfcPayVirtual = null;

    Boolean allowDeleteAccount = null;
    Boolean hideAddAccount = null;

    Float scaleQrPay = null;
    Integer qrReceiptBarWidth = null;

    String feedbackMoreUrl = null;
    // Unlike the other fields this is an array; overrideBy takes over the reference itself, so
    // after an override both instances point at the same array object.
    String[] qrPrefixes = null;
    Boolean allowPayCode = null;
    Boolean disablePayFromEmpty = null;
    Double amountPayFromEmpty = null;
    Boolean allowBeacons = null;
    Boolean extendedEvents = null;
    Boolean allowFundsTransfer = null;
    Boolean hideTripChart = null;
    Integer ticketStoreMode = null;
    Boolean allowPathFind = null;
    Boolean allowHtmlReceipt = null;
    Boolean allowQrReceipt = null;
    Boolean allowPdfReceipt = null;

    String transportTypes = null;
    String colorPrimaryDark = null;
    String colorPrimaryDarkNight = null;
    String colorAccent = null;
    String colorAccentNight = null;
    String routeColors = null;
    String routeColorsOld = null;

    Boolean dialogMessages = null;
    Boolean stickyMessages = null;
    Boolean altLayout = null;
    Boolean altLayoutForced = null;
    Boolean nfcRestricted = null;
    Integer subscriptionCount = null;
    Boolean allowAccountBalance = null;
    Boolean hideBalance = null;
    Boolean disableCustomAmount = null;

    // Child levels with the same shape, which Gson parses recursively; getCountry searches
    // countries by isoCode and getCity searches cities by nameEng, and overrideBy copies neither
    // list.
    List<BasicSettings> countries = null;
    List<BasicSettings> cities = null;

    // Parses a whole settings document with Gson into this type. App, country and city
    // levels all share this shape.
    public static BasicSettings create(String json) {
        // Keys missing from the JSON leave their fields null, and keys with no matching field are
        // skipped by Gson.
        return new Gson().fromJson(json, BasicSettings.class);
    }

    // Returns the text before the first " / ", so "Cairo / Al-Qahira" gives "Cairo"; null and text
    // without the delimiter come back unchanged. Because the cut is at the first occurrence, the
    // round trip with getSelectionName only restores nameEng when nameEng itself contains no " /
    // ".
    static String getNameEnFromSelection(String name) {
        if (name != null) {
            int idx = name.indexOf(SELECTION_DELIMITER);
            if (idx != -1)
                return name.substring(0, idx);
        }
        return name;
    }

    // Linear search that returns the first city whose nameEng equals name_en, so with duplicate
    // names the earlier list entry wins; null is returned when there is no list or no match.
    BasicSettings getCity(String name_en) {
        if (cities != null) {
            for (BasicSettings city : cities) {
                // name_en is tested inside the loop, so a null name walks the whole list and
                // matches nothing, and a city with a null nameEng never matches.
                if (name_en != null && name_en.equals(city.nameEng))
                    return city;
            }
        }
        return null;
    }

    // Same first-match search as getCity but by isoCode, and the match is case-sensitive: "EG"
    // does not find "eg". Unlike getCity it calls equals on code itself, so code must be non-null
    // whenever countries has entries, or a NullPointerException is thrown; null is returned when
    // the list is null or nothing matches.
    public BasicSettings getCountry(String code) {
        if (countries != null) {
            for (BasicSettings country : countries) {
                if (code.equals(country.isoCode))
                    return country;
            }
        }
        return null;
    }

    // Builds the label that getNameEnFromSelection reverses.
    String getSelectionName() {
        // TextUtils.isEmpty treats null and "" alike, so if either name is missing the label is
        // the empty string rather than a half label.
        if (!TextUtils.isEmpty(nameLocal) && !TextUtils.isEmpty(nameEng)) {
            // Equal names collapse to one copy: "Cairo"/"Cairo" gives "Cairo", while
            // "Cairo"/"Al-Qahira" gives "Cairo / Al-Qahira".
            if (nameEng.equals(nameLocal))
                return nameEng;

            return nameEng + SELECTION_DELIMITER + nameLocal;
        }

        return "";
    }

    // Layers r over this instance in place. Each check is only a null test: an empty string or
    // Boolean false from r replaces the current value, while a null in r keeps it. Example: if
    // hostUrl is set here and null in r, hostUrl stays; if require3DS is true here and false in r,
    // it becomes false. r must be non-null. Fields with no check below, such as targetPackages,
    // disableLoadConfig, privacyPolicyUrl, countries and cities, are never taken from r, so a new
    // field needs its own check before it can be overridden.
    BasicSettings overrideBy(BasicSettings r) {
        if (r.isoCode != null)
            isoCode = r.isoCode;
        if (r.nameLocal != null)
            nameLocal = r.nameLocal;
        if (r.nameEng != null)
            nameEng = r.nameEng;
        if (r.defaultCountry != null)
            defaultCountry = r.defaultCountry;
        if (r.defaultLanguage != null)
            defaultLanguage = r.defaultLanguage;
        if (r.allowWalkDirections != null)
            allowWalkDirections = r.allowWalkDirections;

        if (r.stationPrefix != null)
            stationPrefix = r.stationPrefix;

        if (r.topupCode != null)
            topupCode = r.topupCode;
        if (r.maxTopupAmount != null)
            maxTopupAmount = r.maxTopupAmount;

        if (r.cityServerId != null)
            cityServerId = r.cityServerId;
        if (r.hostUrl != null)
            hostUrl = r.hostUrl;
        if (r.supportEmail != null)
            supportEmail = r.supportEmail;
        if (r.loginType != null)
            loginType = r.loginType;
        if (r.licenseAssets != null)
            licenseAssets = r.licenseAssets;

        if (r.allowMojaCard != null)
            allowMojaCard = r.allowMojaCard;
        if (r.appSignature != null)
            appSignature = r.appSignature;
        if (r.require3DS != null)
            require3DS = r.require3DS;
        if (r.allowQrPayVirtual != null)
            allowQrPayVirtual = r.allowQrPayVirtual;
        if (r.allowQrPayTransport != null)
            allowQrPayTransport = r.allowQrPayTransport;
        if (r.allowNfcPayTransport != null)
            allowNfcPayTransport = r.allowNfcPayTransport;

        if (r.scaleQrPay != null)
            scaleQrPay = r.scaleQrPay;

        if (r.allowBeacons != null)
            allowBeacons = r.allowBeacons;

        if (r.allowNfcPayVirtual != null)
            allowNfcPayVirtual = r.allowNfcPayVirtual;

        if (r.virtualCardLimit != null)
            virtualCardLimit = r.virtualCardLimit;

        if (r.allowInstantNfc != null)
            allowInstantNfc = r.allowInstantNfc;

        if (r.extendedEvents != null)
            extendedEvents = r.extendedEvents;

        if (r.autoPassword != null)
            autoPassword = r.autoPassword;

        if (r.requireUpdateCity != null)
            requireUpdateCity = r.requireUpdateCity;

        if (r.allowSkipPin != null)
            allowSkipPin = r.allowSkipPin;

        if (r.qrPrefixes != null)
            qrPrefixes = r.qrPrefixes;

        if (r.allowDeleteBank != null)
            allowDeleteBank = r.allowDeleteBank;

        if (r.allowDeleteVirtual != null)
            allowDeleteVirtual = r.allowDeleteVirtual;

        if (r.tagNumberScanMode != null)
            tagNumberScanMode = r.tagNumberScanMode;

        if (r.allowFundsTransfer != null)
            allowFundsTransfer = r.allowFundsTransfer;

        if (r.allowPayCode != null)
            allowPayCode = r.allowPayCode;

        if (r.hideAddTransport != null)
            hideAddTransport = r.hideAddTransport;

        if (r.addTransportErrorLimit != null)
            addTransportErrorLimit = r.addTransportErrorLimit;

        if (r.hideBlockTransport != null)
            hideBlockTransport = r.hideBlockTransport;

        if (r.allowDeleteTransport != null)
            allowDeleteTransport = r.allowDeleteTransport;

        if (r.transportCardLimit != null)
            transportCardLimit = r.transportCardLimit;

        if (r.allowTransportCheckBalance != null)
            allowTransportCheckBalance = r.allowTransportCheckBalance;

        if (r.hideAddBank != null)
            hideAddBank = r.hideAddBank;

        if (r.hideTripChart != null)
            hideTripChart = r.hideTripChart;

        if (r.hideRegister != null)
            hideRegister = r.hideRegister;

        if (r.allowEmailOtp != null)
            allowEmailOtp = r.allowEmailOtp;

        if (r.ticketStoreMode != null)
            ticketStoreMode = r.ticketStoreMode;

        if (r.allowPathFind != null)
            allowPathFind = r.allowPathFind;

        if (r.allowHtmlReceipt != null)
            allowHtmlReceipt = r.allowHtmlReceipt;

        if (r.allowQrReceipt != null)
            allowQrReceipt = r.allowQrReceipt;

        if (r.allowPdfReceipt != null)
            allowPdfReceipt = r.allowPdfReceipt;

        // Latitude and longitude are copied separately, so an r that sets only one of them leaves
        // the other one from this instance.
        if (r.locationLat != null)
            locationLat = r.locationLat;
        if (r.locationLng != null)
            locationLng = r.locationLng;

        if (r.transportTypes != null)
            transportTypes = r.transportTypes;
        if (r.transportCardMaskNumber != null)
            transportCardMaskNumber = r.transportCardMaskNumber;
        if (r.transportCardMaskCode != null)
            transportCardMaskCode = r.transportCardMaskCode;
        if (r.transportCardMaskChar != null)
            transportCardMaskChar = r.transportCardMaskChar;
        if (r.transportCardPredefinedCode != null)
            transportCardPredefinedCode = r.transportCardPredefinedCode;

        if (r.colorPrimaryDark != null)
            colorPrimaryDark = r.colorPrimaryDark;
        if (r.colorPrimaryDarkNight != null)
            colorPrimaryDarkNight = r.colorPrimaryDarkNight;
        if (r.colorAccent != null)
            colorAccent = r.colorAccent;
        if (r.colorAccentNight != null)
            colorAccentNight = r.colorAccentNight;

        if (r.routeColorsOld != null)
            routeColorsOld = r.routeColorsOld;
        if (r.routeColors != null)
            routeColors = r.routeColors;

        if (r.demoUsers != null)
            demoUsers = r.demoUsers;

        if (r.menuContent != null)
            menuContent = r.menuContent;

        if (r.socialLinks != null)
            socialLinks = r.socialLinks;
        if (r.socialLinksColored != null)
            socialLinksColored = r.socialLinksColored;

        if (r.dialogMessages != null)
            dialogMessages = r.dialogMessages;
        if (r.stickyMessages != null)
            stickyMessages = r.stickyMessages;
        if (r.altLayout != null)
            altLayout = r.altLayout;
        if (r.altLayoutForced != null)
            altLayoutForced = r.altLayoutForced;
        if (r.nfcRestricted != null)
            nfcRestricted = r.nfcRestricted;
        if (r.subscriptionCount != null)
            subscriptionCount = r.subscriptionCount;
        if (r.allowAccountBalance != null)
            allowAccountBalance = r.allowAccountBalance;
        if (r.hideBalance != null)
            hideBalance = r.hideBalance;
        if (r.disableCustomAmount != null)
            disableCustomAmount = r.disableCustomAmount;

        if (r.disablePayFromEmpty != null)
            disablePayFromEmpty = r.disablePayFromEmpty;

        if (r.amountPayFromEmpty != null)
            amountPayFromEmpty = r.amountPayFromEmpty;

        if (r.payment3dsSeconds != null)
            payment3dsSeconds = r.payment3dsSeconds;

        if (r.distanceBetweenFakePoints != null)
            distanceBetweenFakePoints = r.distanceBetweenFakePoints;

        if (r.countOfFakePoint != null)
            countOfFakePoint = r.countOfFakePoint;

        if (r.disablePaymentSystemSelectHyperPay != null)
            disablePaymentSystemSelectHyperPay = r.disablePaymentSystemSelectHyperPay;

        if (r.override_external_ENR_OBS_NO_SEATS != null)
            override_external_ENR_OBS_NO_SEATS = r.override_external_ENR_OBS_NO_SEATS;

        if (r.minimalVersion != null)
            minimalVersion = r.minimalVersion;

        if (r.minimalVersionBlock != null)
            minimalVersionBlock = r.minimalVersionBlock;

        if (r.bottomMenuContent != null)
            bottomMenuContent = r.bottomMenuContent;

        if (r.menuFirstItem != null)
            menuFirstItem = r.menuFirstItem;

        if (r.mapSettings != null)
            mapSettings = r.mapSettings;

        if (r.allowDeleteAccount != null)
            allowDeleteAccount = r.allowDeleteAccount;

        if (r.smsTimer != null)
            smsTimer = r.smsTimer;

        if (r.smsTimerEnforce != null)
            smsTimerEnforce = r.smsTimerEnforce;

        if (r.checkTamperedDevice != null)
            checkTamperedDevice = r.checkTamperedDevice;

        if (r.integrityProtection != null)
            integrityProtection = r.integrityProtection;

        if (r.integrityProtection1 != null)
            integrityProtection1 = r.integrityProtection1;

        if (r.integrityProtection2 != null)
            integrityProtection2 = r.integrityProtection2;

        if (r.createPinCheck != null)
            createPinCheck = r.createPinCheck;

        if (r.validatePinTimeout != null)
            validatePinTimeout = r.validatePinTimeout;

        if (r.validatePinRetries != null)
            validatePinRetries = r.validatePinRetries;

        if (r.maskAppThumbnail != null)
            maskAppThumbnail = r.maskAppThumbnail;

        if (r.allowQrPay533830 != null)
            allowQrPay533830 = r.allowQrPay533830;

        if (r.allowQrPayForQrCard != null)
            allowQrPayForQrCard = r.allowQrPayForQrCard;

        if (r.allowNfcPayForQrCard != null)
            allowNfcPayForQrCard = r.allowNfcPayForQrCard;

        if (r.showTagBalanceInfo != null)
            showTagBalanceInfo = r.showTagBalanceInfo;

        if (r.hideAddAccount != null)
            hideAddAccount = r.hideAddAccount;

        if (r.sessionsEnabled != null)
            sessionsEnabled = r.sessionsEnabled;

        if (r.codeWasSentEnabled != null)
            codeWasSentEnabled = r.codeWasSentEnabled;

        if (r.changeContactDetailsCodeEnabled != null)
            changeContactDetailsCodeEnabled = r.changeContactDetailsCodeEnabled;

        if (r.tmpYemenWithdrawCutCode != null)
            tmpYemenWithdrawCutCode = r.tmpYemenWithdrawCutCode;

        if (r.allowCursorAccess != null)
            allowCursorAccess = r.allowCursorAccess;

        if (r.usePutDelete != null)
            usePutDelete = r.usePutDelete;

        if (r.feedbackMoreUrl != null)
            feedbackMoreUrl = r.feedbackMoreUrl;

        if (r.qrReceiptBarWidth != null)
            qrReceiptBarWidth = r.qrReceiptBarWidth;

        if (r.disableBankCardNfcRead != null)
            disableBankCardNfcRead = r.disableBankCardNfcRead;

        if (r.actualTicketStatusEnr != null)
            actualTicketStatusEnr = r.actualTicketStatusEnr;

        // Returning this lets calls chain, as in base.overrideBy(a).overrideBy(b); on any field
        // that both a and b set, b wins.
        return this;
    }

}
