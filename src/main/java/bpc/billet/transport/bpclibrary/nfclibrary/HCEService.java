/*
 * Card-emulation service that answers NFC reader commands with a payment token in a fixed
 * sequence. processCommandApdu first runs checkPrecondition, parses the bytes into an ApduCommand,
 * then dispatches on state: SELECT_APP expects a select of a configured AID, SELECT_DATA returns
 * TLV data built from the stored token, and GET_RESPONSE reads status and event tags sent back by
 * the reader. Each step moves state forward or back to SELECT_APP or WAIT_DEACTIVATION, and
 * onDeactivated resets it for the next tap. Outcomes are reported through sendPaymentEvent, and an
 * expired token is renewed over the network with the answer sent later via sendResponseApdu.
 */
package bpc.billet.transport.bpclibrary.nfclibrary;

import android.content.Context;
import android.nfc.cardemulation.HostApduService;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Сервис для проведения платежа по NFC
 */
public final class HCEService extends HostApduService {

    /**
     * Current step of the exchange. It starts at SELECT_APP and is reset there on each
     * deactivation. WAIT_DEACTIVATION has no case in the dispatch, so any command in that state
     * gets the default failure answer.
     */
    private State state = State.SELECT_APP;

    /**
     * Holds the error answer from verifyCommand; it is only read right after being assigned, and
     * the failure paths clear it.
     */
    private byte[] lastResponse = null;
    private NfcSettings settings;

    /**
     * Cached on the first debugLog call from isServiceWorking, so later changes to that setting do
     * not reach an existing service instance.
     */
    private Boolean debugEnabled = null;

    @Override
    public byte[] processCommandApdu(final byte[] commandApdu, final Bundle extras) {

        debugLog("commandApdu: " + (commandApdu == null ? "null" : HexUtils.bytesToHex(commandApdu)), "processCommandApdu");

        // A null command, a device without security set, a locked screen or a setting that forbids
        // work all produce an answer here, before any parsing.
        byte[] precondition = checkPrecondition(commandApdu);
        if (precondition != null) {
            return precondition;
        }

        // A parse failure, e.g. fewer than five bytes, ends the exchange until deactivation.
        ApduCommand apduCommand = parseCommand(commandApdu);
        if (apduCommand == null) {
            state = State.WAIT_DEACTIVATION;
            sendPaymentEvent(21, false);
            return makeResponse("6981");
        }
        switch (state) {
            case SELECT_APP:
                // A null minimum length skips the length check.
                lastResponse = verifyCommand(apduCommand, "00", "A4", null);
                if (lastResponse != null) {
                    return lastResponse;
                }
                return processSelectApp(apduCommand);
            case SELECT_DATA:
                // Requires CLA 00, INS CA and at least 11 data bytes before the token data is
                // sent.
                lastResponse = verifyCommand(apduCommand, "00", "CA", 11);
                if (lastResponse != null) {
                    return lastResponse;
                }
                // May return null when a token refresh has started; HostApduService then waits for
                // the later sendResponseApdu.
                return getSelectDataResponse(false);
            case GET_RESPONSE:
                lastResponse = verifyCommand(apduCommand, "00", "C0", 4);
                if (lastResponse != null) {
                    return lastResponse;
                }
                debugLog("GET_RESPONSE P2: " + apduCommand.getP2(), "processCommandApdu");
                // P2 00 carries only the status tag 3F05. Any other P2 is handled as the final
                // message carrying tags 3F03 and 3F04.
                if (apduCommand.getP2().equals("00")) {
                    return processGetResponseP20(apduCommand);
                }
                return processGetResponseP21(apduCommand);
            // Reached in WAIT_DEACTIVATION, so commands after a finished or failed exchange are
            // refused until onDeactivated runs.
            default:
                debugLog("sent state PAYMENT_FAILED", "processCommandApdu");
                sendPaymentEvent(21, false);
                return makeResponse("6F00");
        }
    }

    @Override
    public void onDeactivated(final int reason) {
        // Resets state to SELECT_APP and clears lastResponse so the next tap starts from the
        // select step, then reports event 19 whatever the reason was.
        final String debug = "DEACTIVATED: "
                + (reason == DEACTIVATION_LINK_LOSS ? "0 LINK LOSS"
                : reason == DEACTIVATION_DESELECTED ? "1 OTHER AID SELECTED"
                : reason + " UNKNOWN");

        debugLog(debug, "onDeactivated");
        state = State.SELECT_APP;
        lastResponse = null;
        sendPaymentEvent(19, false);
    }

    /**
     * Every answer passes through here, so each one is logged before being decoded from hex.
     */
    private byte[] makeResponse(String responseHex) {
        debugLog("RESPONSE: " + responseHex, "makeResponse");
        return HexUtils.hexToBytes(responseHex);
    }

    /**
     * Catches any exception from ApduCommand.parse and returns null, which the caller turns into a
     * failure answer.
     */
    private ApduCommand parseCommand(byte[] commandApdu) {
        try {
            ApduCommand cmd = ApduCommand.parse(commandApdu);
            debugLog("STATE: " + state.name() + ", RAW CMD: " + cmd, "parseApduCmd");
            return cmd;
        } catch (Exception ex) {
            debugLog("Exception: " + ex.getMessage(), "parseApduCmd");
            return null;
        }
    }

    /**
     * Returns null when processing may go on, otherwise the answer to send. A null command is
     * answered without an event; the security, lock and settings failures also report events 23,
     * 23 and 21.
     */
    private byte[] checkPrecondition(byte[] commandApdu) {
        byte[] response = null;
        if (commandApdu == null) {
            response = makeResponse("6F00");
        } else if (!DeviceSecurityUtils.isSecure(getApplicationContext())) {
            debugLog("device have not security set", "beforeCommandProcessing");
            sendPaymentEvent(23, false);
            response = makeResponse("6982");
        } else if (DeviceSecurityUtils.isKeyguardLocked(getApplicationContext())) {
            debugLog("device screen locked", "beforeCommandProcessing");
            sendPaymentEvent(23, false);
            response = makeResponse("4B657967756172644C6F636B65646982");
        } else if (!getSettings(getApplicationContext()).isAllowWork()) {
            debugLog("service not allowed to work", "beforeCommandProcessing");
            sendPaymentEvent(21, false);
            response = makeResponse("9789");
        }

        return response;
    }

    /**
     * Only CLA 00 and INS A4 with data equal to a configured AID moves to SELECT_DATA and reports
     * event 20. Anything else reports 21 and waits for deactivation.
     */
    private byte[] processSelectApp(final ApduCommand apduCommand) {
        String responseHex;
        if (apduCommand.getCla().equals("00")
                && apduCommand.getIns().equals("A4")
                && isPaymentAid(apduCommand.getDataHex())) {
            state = State.SELECT_DATA;
            lastResponse = null;
            sendPaymentEvent(20, null);
            debugLog("sent state PAYMENT_DETECTED", "beforeCommandProcessing");
            responseHex = "6F6B9000";
        } else {
            state = State.WAIT_DEACTIVATION;
            lastResponse = null;
            sendPaymentEvent(21, false);
            responseHex = "6981";
        }
        return makeResponse(responseHex);
    }

    /**
     * Starts an asynchronous QR token request and returns null so the service defers its answer,
     * leaving state at SELECT_DATA. Without a stored user id it fails at once and waits for
     * deactivation.
     */
    private byte[] requestQrToken() {
        Long userId = getSettings(getApplicationContext()).getUserId();
        if (userId == null) {
            state = State.WAIT_DEACTIVATION;
            return makeResponse("9789");
        }

        // the response is sent asynchronously from onQrReloaded
        NetSvcLite.getInstance(getApplicationContext()).requestQrToken(userId, this::onQrReloaded);

        return null;
    }

    /**
     * Runs when the network call completes and answers the pending command with sendResponseApdu.
     * On success it stores the new qr as the login and rebuilds the data with tokenRequested true,
     * so a token that is still expired gets 6F00 instead of another request. The error path
     * answers without changing state.
     */
    private void onQrReloaded(NetSvcLite.QrResponse data, RequestError error) {
        debugLog("data=" + data + ", error=" + error, "reloadPaymentToken");

        if (error != null || data == null || data.qr == null) {
            // error
            byte[] responseBytes = makeResponse("9789");
            sendResponseApdu(responseBytes);
            return;
        }

        NfcSettings settings = getSettings(getApplicationContext());

        settings.setLogin(data.qr);

        byte[] selectDataResponse = getSelectDataResponse(true);
        sendResponseApdu(selectDataResponse);
    }

    /**
     * The data field's hex must equal one of the two string resources exactly, so the resources
     * must use the letter case HexUtils produces. An empty resource never matches.
     */
    private boolean isPaymentAid(String apdu) {
        String resId1 = getApplicationContext().getString(ResourceIdsC.firstResId);
        if (!TextUtils.isEmpty(resId1) && resId1.equals(apdu)) {
            return true;
        }
        String resId2 = getApplicationContext().getString(ResourceIdsC.secondResId);
        return !TextUtils.isEmpty(resId2) && resId2.equals(apdu);
    }

    /**
     * Returns the data answer and moves to GET_RESPONSE only for a present, unexpired token. An
     * expired token triggers one refresh, with a null return, when tokenRequested is false and a
     * user id exists. Otherwise 6F00 is returned and state stays unchanged.
     */
    private byte[] getSelectDataResponse(boolean tokenRequested) {
        final NfcSettings settings = getSettings(getApplicationContext());
        String token = settings.getLogin();
        Long userId = settings.getUserId();
        if (TextUtils.isEmpty(token)) {
            return makeResponse("6F00");
        }

        // payment token expired
        if (!isTokenActual(token)) {
            if (!tokenRequested && userId != null) {
                return requestQrToken();
            } else {
                return makeResponse("6F00");
            }
        }
        String dataResponseHex = buildDataPayload(token);
        debugLog("DATA: " + dataResponseHex, "getSelectDataCommand");
        state = State.GET_RESPONSE;
        return makeResponse(dataResponseHex + "9000");
    }

    /**
     * Returns null when the command passes. Otherwise it resets to SELECT_APP, reports event 21
     * and returns an error. Checks run length, then CLA, then INS, so a short command gets 917E
     * even if its CLA is also wrong.
     */
    private byte[] verifyCommand(ApduCommand apduCommand, String requiredCla, String requiredIns, Integer minDataLength) {
        String responseHex;
        if (minDataLength == null) {
            debugLog("do not check len", "verifyCommand");
        } else if (apduCommand.getDataLength() < minDataLength) {
            state = State.SELECT_APP;
            lastResponse = null;
            sendPaymentEvent(21, false);
            responseHex = "917E";
            return makeResponse(responseHex);
        }

        if (!apduCommand.getCla().equals(requiredCla)) {
            state = State.SELECT_APP;
            lastResponse = null;
            sendPaymentEvent(21, false);
            responseHex = "6E00";
        } else {
            debugLog("apduCommand.getHexINS(): " + apduCommand.getIns() + ", expectedIns: " + requiredIns, "verifyCommand");
            if (!apduCommand.getIns().equals(requiredIns)) {
                state = State.SELECT_APP;
                lastResponse = null;
                sendPaymentEvent(21, false);
                responseHex = "6D00";
            } else {
                return null;
            }
        }

        return makeResponse(responseHex);
    }

    /**
     * Treats the token as "value;expiry". A missing or empty expiry, or one that fails to parse,
     * counts as actual. Otherwise the expiry must be more than 30 seconds away, e.g. an expiry at
     * 12:00:20 checked at 12:00:00 is stale.
     */
    private boolean isTokenActual(final String token) {
        debugLog("token: " + token, "isPaymentTokenActual");
        if (token == null) {
            return true;
        }
        String[] parts = token.split(";");
        if (parts.length < 2) {
            return true;
        }
        if ("".equals(parts[1])) {
            return true;
        }
        try {
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.getDefault());
            Date dateExpires = dateFormat.parse(parts[1]);
            return (dateExpires.getTime() > new Date(new Date().getTime() + 30 * 1000).getTime());//добавляем 30 сек
        } catch (Exception e) {
            return true;
        }
    }

    /**
     * Builds two TLVs in hex: 1F01 with length 0001 and value 00, then 1F02 holding the Base64 of
     * the token with a four-hex-digit length. For example, 20 Base64 bytes give 1F02 0014 followed
     * by 40 hex characters. Line breaks inserted by Base64.DEFAULT are counted as part of the
     * value.
     */
    private String buildDataPayload(final String token) {
        byte[] tokenEncoded = Base64.encode(token.getBytes(), Base64.DEFAULT);
        String val = HexUtils.bytesToHex(tokenEncoded);

        String TLV_9F7C = "1F02";
        // Half the hex length is the byte count. A count above 0xFFFF would give more than four
        // digits, because padLeft does not truncate.
        String tokenLenItem = ByteUtils.padLeft(Integer.toHexString(val.length() / 2), 4);

        val = TLV_9F7C + tokenLenItem + val;

        String TLV_9F7B = "1F01";
        String transactionTypeItem = "00";
        String transactionTypeLenItem = "0001";

        val = TLV_9F7B + transactionTypeLenItem + transactionTypeItem + val;
        return val;
    }

    /**
     * Reads tag 3F05 from the data. Value 16 keeps GET_RESPONSE so the reader can send the final
     * command with P2 other than 00; any other value fails back to SELECT_APP.
     */
    private byte[] processGetResponseP20(final ApduCommand apduCommand) {
        byte[] hexStatus = null;
        byte[] receivedApduCmdData;
        try {
            receivedApduCmdData = apduCommand.getData();
            byte[] paymentStatusTag = HexUtils.hexToBytes("3F05");
            hexStatus = ByteUtils.extractTlvValue(receivedApduCmdData, paymentStatusTag);
        } catch (Exception ex) {
            debugLog("Get status exception: " + ex.getMessage(), "processGetResponseCommandP20");
        }
        int intStatus;
        if (hexStatus == null) {
            state = State.SELECT_APP;
            sendPaymentEvent(21, false);
            debugLog("status == null, sent PAYMENT_FAILED", "processGetResponseCommandP20");
            return makeResponse("6981");
        }
        try {
            // Parses the value bytes as one hex number, e.g. 00 10 → "0010" → 16. An empty value
            // gives "" and a NumberFormatException.
            intStatus = Integer.parseInt(HexUtils.bytesToHex(hexStatus), 16);
        } catch (NumberFormatException ex) {
            state = State.SELECT_APP;
            sendPaymentEvent(21, false);
            debugLog("intStatus parse error: " + ex.getMessage() + ", sent PAYMENT_FAILED", "processGetResponseCommandP20");
            return makeResponse("6981");
        }
        debugLog("int status: " + intStatus, "processGetResponseCommandP20");
        if (intStatus == 16) {
            state = State.GET_RESPONSE;
            sendPaymentEvent(16, true);
            debugLog("sent state PAYMENT_READ_DATA_OK, response OK_REP", "processGetResponseCommandP20");
            return makeResponse("6F6B9000");
        } else {
            state = State.SELECT_APP;
            sendPaymentEvent(21, false);
            debugLog("sent state " + intStatus + ", response COMMAND_INCOMPATIBLE_WITH_FILE_STRUCTURE", "processGetResponseCommandP20");
            return makeResponse("6981");
        }
    }

    /**
     * Needs both tag 3F03, holding the status, and tag 3F04, holding the event. Status 0 forwards
     * the reader's event number, flagged true for events 16 or 0. Any other status reports 21.
     * Both outcomes wait for deactivation.
     */
    private byte[] processGetResponseP21(final ApduCommand apduCommand) {

        byte[] hexStatus;
        byte[] receivedGetResponseDataApdu;
        int intStatus;
        try {
            receivedGetResponseDataApdu = apduCommand.getData();
            byte[] paymentStatusTag = HexUtils.hexToBytes("3F03");
            hexStatus = ByteUtils.extractTlvValue(receivedGetResponseDataApdu, paymentStatusTag);
        } catch (Exception ex) {
            hexStatus = null;
            debugLog("Get status exception: " + ex.getMessage(), "processGetResponseCommandP21");
        }
        if (hexStatus == null) {
            state = State.SELECT_APP;
            sendPaymentEvent(21, false);
            debugLog("status is null, sent PAYMENT_FAILED", "processGetResponseCommandP21");
            return makeResponse("6981");
        }

        // A parse failure here reports 21 but leaves state as GET_RESPONSE.
        try {
            intStatus = Integer.parseInt(HexUtils.bytesToHex(hexStatus), 16);
        } catch (Exception ex) {
            sendPaymentEvent(21, false);
            debugLog("Exception parsing intStatus: " + ex.getMessage() + ", sent PAYMENT_FAILED", "processGetResponseCommandP21");
            return makeResponse("6981");
        }

        byte[] hexEvent = null;
        int intEvent;
        try {
            receivedGetResponseDataApdu = apduCommand.getData();
            byte[] paymentEventTag = HexUtils.hexToBytes("3F04");
            hexEvent = ByteUtils.extractTlvValue(receivedGetResponseDataApdu, paymentEventTag);
        } catch (Exception ex) {
            debugLog("Get event exception: " + ex.getMessage(), "processGetResponseCommandP21");
        }
        if (hexEvent == null) {
            state = State.SELECT_APP;
            sendPaymentEvent(21, false);
            debugLog("event is null, sent PAYMENT_FAILED", "processGetResponseCommandP21");
            return makeResponse("6981");
        }

        try {
            intEvent = Integer.parseInt(HexUtils.bytesToHex(hexEvent), 16);
        } catch (Exception ex) {
            sendPaymentEvent(21, false);
            debugLog("Exception parsing intEvent: " + ex.getMessage() + ", sent PAYMENT_FAILED", "processGetResponseCommandP21");
            return makeResponse("6981");
        }

        if (intStatus == 0) {
            state = State.WAIT_DEACTIVATION;
            sendPaymentEvent(intEvent, intEvent == 16 || intEvent == 0);
            debugLog("sent event: " + intEvent, "processGetResponseCommandP21");
            return makeResponse("6F6B9000");
        } else {
            state = State.WAIT_DEACTIVATION;
            sendPaymentEvent(21, false);
            debugLog("sent event PAYMENT_FAILED", "processGetResponseCommandP21");
            return makeResponse("6981");
        }
    }

    /**
     * Fetched once on first use and reused for the lifetime of the service.
     */
    private NfcSettings getSettings(Context context) {
        if (settings == null) {
            settings = NfcSettingsFactory.getInstance(context);
        }
        return settings;
    }

    /**
     * Debug broadcasts go out only when isServiceWorking was true when it was first read.
     */
    private void debugLog(String debug, String method) {
        if (debugEnabled == null) {
            debugEnabled = getSettings(getApplicationContext()).isServiceWorking();
        }

        if (debugEnabled) {
            PaymentEventBroadcaster.sendDebugBroadcast(getApplicationContext(), debug, method);
        }
    }

    private enum State {
        SELECT_APP,
        SELECT_DATA,
        GET_RESPONSE,
        WAIT_DEACTIVATION
    }

    /**
     * Forwards to PaymentEventBroadcaster, where the Boolean named state becomes needDebited.
     */
    public void sendPaymentEvent(int event, Boolean state) {
        PaymentEventBroadcaster.sendPaymentEvent(getApplicationContext(), event, state, getSettings(getApplicationContext()));
    }
}
