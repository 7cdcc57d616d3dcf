/*
 * Byte-array helpers for reading the data field of incoming commands. indexOfBytes finds a byte
 * sequence, extractTlvValue uses it to locate a tag and copy the value that follows, and padLeft
 * zero-pads hex strings for length fields built elsewhere.
 */
package bpc.billet.transport.bpclibrary.nfclibrary;

final class ByteUtils {

    /**
     * Naive search that returns the first index where smaller occurs in outer. It returns -1 when
     * either array is empty, when smaller is longer, or when nothing matches. A candidate that
     * would run past the end of outer is rejected by the bounds check in the inner loop.
     */
    static int indexOfBytes(byte[] outer, byte[] smaller) {
        int iMax = outer.length - 1;
        int aMax = smaller.length - 1;

        if (aMax == -1 || iMax == -1) {
            return -1;
        }

        if (aMax > iMax) {
            return -1;
        }

        for (int i = 0; i < outer.length; i++) {
            if (outer[i] == smaller[0]) {
                boolean found = true;
                for (int a = 0; a < smaller.length; a++) {
                    if (outer.length <= i + a || smaller[a] != outer[i + a]) {
                        found = false;
                        break;
                    }
                }
                if (found) {
                    return i;
                }
            }
        }
        return -1;
    }

    // tag (2 bytes) | value length (2 bytes) | value
    static byte[] extractTlvValue(byte[] commandDataBuf, byte[] tagBuf) {
        // The tag is found by searching the raw bytes, so the first match wins even if those bytes
        // sit inside an earlier value. The two length bytes are read big-endian through hex, e.g.
        // 00 02 → "0002" → 2, and that many bytes are copied. A value running past the buffer
        // throws from arraycopy, which the callers catch.
        int tagStartIndex = ByteUtils.indexOfBytes(commandDataBuf, tagBuf);
        if (tagStartIndex == -1) {
            return null;
        }

        // Assumes a two-byte tag whatever tagBuf's length.
        int tagEndIndex = tagStartIndex + 2;
        logTlv("TAG => tagStartIndex: " + tagStartIndex + ", tagEndIndex: " + tagEndIndex + ", LEN: 2");

        byte[] valueLenBuf = new byte[2];
        System.arraycopy(commandDataBuf, tagEndIndex, valueLenBuf, 0, 2);
        int valueLen = Integer.parseInt(HexUtils.bytesToHex(valueLenBuf), 16);

        logTlv("TAG => valueLenBuf: " + HexUtils.bytesToHex(valueLenBuf) + ", valueLen: " + valueLen);

        int valueStartIndex = tagEndIndex + 2;
        int valueEndIndex = valueStartIndex + valueLen;
        logTlv("VALUE => valueStartIndex: " + valueStartIndex + ", valueEndIndex: " + valueEndIndex + ", LEN: " + valueLen);

        byte[] valBuf = new byte[valueLen];
        System.arraycopy(commandDataBuf, valueStartIndex, valBuf, 0, valueLen);
        logTlv("VALUE => valBuf: " + HexUtils.bytesToHex(valBuf) + ", valueLen: " + valueLen);

        return valBuf;
    }

    /**
     * Empty, so the TLV trace messages are built and then discarded.
     */
    static void logTlv(String log) {
    }

    /**
     * Prepends '0' until val reaches size, e.g. ("1a", 4) → "001a". A longer val is returned
     * unchanged, not truncated.
     */
    static String padLeft(String val, int size) {
        if (val.length() >= size) return val;

        StringBuilder newVal = new StringBuilder();
        while (newVal.length() < size - val.length()) {
            newVal.append("0");
        }
        newVal.append(val);
        return newVal.toString();
    }
}
