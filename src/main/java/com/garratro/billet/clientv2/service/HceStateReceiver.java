/*
 * Turns payment-event broadcasts from an NFC library into UI results. onReceive handles two intent
 * actions and ignores all others. A debug action's text goes to AuditEvent.importJson. A
 * payment-event action's integer code is labelled by describeEvent, logged to debug output and the
 * "nfc" audit log, converted by toPaymentResult into an NfcResult, and posted on the default
 * EventBus. The receiver keeps no state between broadcasts.
 */
package com.garratro.billet.clientv2.service;

import org.greenrobot.eventbus.EventBus;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.util.AppUtils;

import com.garratro.billet.commonlib.data.dto.AuditEvent;

import enr.transit.maf.R;

import nfc.NfcResult;

public class HceStateReceiver extends BroadcastReceiver {
	public HceStateReceiver() {
		AppUtils.logDebug("HceStateReceiver CREATED");
	}

	/**
	 * Builds a label used only in the log and audit text. Any unmapped code, including the -1 that
	 * onReceive uses when the extra is missing, yields "unknown code: -1".
	 */
	private String describeEvent(int code) {
		switch (code) {
			case 0:
				return  "_OK / EVENT_ALLOWED";
			case 1:
				return "EVENT_FORBIDDEN_ACL_BLACKLIST";
			case 2:
				return "EVENT_FORBIDDEN_BIN_BLACKLIST";
			case 3:
				return "EVENT_FORBIDDEN_REPEATED_TOUCH";
			case 4:
				return "EVENT_EXPIRED";
			case 5:
				return "EVENT_ANTICOLLISION";
			case 7:
				return "EVENT_FORBIDDEN_ERR_READING_CARD";
			case 300:
				return "EVENT_PASSED_REVERSAL";
			case 301:
				return "EVENT_FORBIDDEN_REVERSAL";
			case 302:
				return "EVENT_INSPECTION_PASSED";
			case 303:
				return "EVENT_INSPECTION_FAILED";
			case 304:
				return "EVENT_TICKET_FORBIDDEN_BY_TIMEOUT";
			case 305:
				return "EVENT_TRANSACTION_CANCELED";
			case 306:
				return "EVENT_TAP_OUT";
			case 116:
				return "EVENT_NOT_ENOUGH_MONEY";
			case 665:
				return "EVENT_FORBIDDEN_VALIDATION_CONDITIONS_NOT_PASSED";
			case 666:
				return "EVENT_FORBIDDEN_CARD_LOST";
			case 514:
				return "EVENT_ERROR_CRYPTO_DATA_ERROR";
			case 19:
				return "TOKEN_DEACTIVATED";
			case 20:
				return "PAYMENT_DETECTED";
			case 21:
				return "PAYMENT_FAILED";
			case 23:
				return "PAYMENT_SECURITY_CONDITION_NOT_SATISFIED";
			case 24:
				return "PAYMENT_SECURITY_KEYGUARD_LOCKED";
			case 25:
				return "PAYMENT_DATA_MUST_BE_UPDATED_AGAIN";
			case 16:
				return "PAYMENT_READ_DATA_OK";
			default:
				return "unknown code: " + code;
		}
	}



	/**
	 * The second NfcResult argument is true for a success, false for a failure, and null for codes
	 * 20 (processing) and 19 (deactivated), which are neither.
	 */
	private NfcResult toPaymentResult(int code) {
		switch (code) {
			case 0:
				return new NfcResult(R.string.nfc_payment_success, true);
			case 1:
			case 2:
				return new NfcResult(R.string.item_tag_blocked_system, false);
			case 3:
				return new NfcResult(R.string.nfc_payment_err_repeated_touch, false);
			case 4:
				return new NfcResult(R.string.nfc_payment_err_need_reload, false);
			case 300:
				return new NfcResult(R.string.nfc_payment_success_reversal, true);
			case 301:
				return new NfcResult(R.string.nfc_payment_err_reversal_forbidden, false);
			case 19:
				return new NfcResult(R.string.nfc_payment_err_deactivated, null);
			case 116:
			case 665:
			case 666:
			case 514:
			case 21:
			// A Java switch matches labels regardless of where they sit, so codes 20, 306, 16, 23,
			// 24 and 25 below still reach their own cases. Only unlisted codes, such as -1, fall
			// into this generic failure group.
			default:
				return new NfcResult(R.string.nfc_payment_err_fail, false);
			case 20:
				return new NfcResult(R.string.nfc_payment_processing, null);
			case 306:
				return new NfcResult(R.string.nfc_payment_tap_out, true);
			case 16:
				return new NfcResult(R.string.nfc_payment_success, true);
			case 23:
				return new NfcResult(R.string.nfc_payment_err_device_security_bad, false);
			case 24:
				return new NfcResult(R.string.nfc_payment_err_device_locked, false);
			case 25:
				return new NfcResult(R.string.nfc_payment_err_need_reload, false);
		}
	}



	@Override
	public void onReceive(Context context, Intent intent) {
		// The debug action is checked first and returns early, so it never posts an NfcResult.
		if ("bpc.billet.transport.bpclibrary.nfclibrary.action.DEBUG".equals(intent.getAction())) {
			String text = intent.getStringExtra("PAYMENT_EVENT_DEBUG");
			// A placeholder string is passed when the broadcast carries no debug text.
			AuditEvent.importJson(text != null? text : "no debug text");
			return;
		}
		if (!"bpc.billet.transport.bpclibrary.nfclibrary.action.PAYMENT_EVENT".equals(intent.getAction()))
			return;

		// A missing extra gives -1, which ends as "unknown code: -1" and a generic failure result.
		int code = intent.getIntExtra("PAYMENT_EVENT_DATA_KEY", -1);
		String desc = describeEvent(code);

		String text = "BROADCAST ACTION: " + intent.getAction()
				+ ", DESC: " + desc + ", CODE: " + code;
		AppUtils.logDebug("----- " + text);
		AuditEvent.log("nfc", text);

		NfcResult paymentResult = toPaymentResult(code);

		// Every NfcResult subscriber registered on the default bus receives this result.
		EventBus.getDefault().post(paymentResult);
	}
}
