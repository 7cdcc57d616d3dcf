package com.garratro.billet.commonlib.data.common;

import androidx.annotation.Keep;

/**
 * Reply to v2/qr: the QR code (or payment token) text.
 */
@Keep
public class QrResponse {
    public String qr;
}
