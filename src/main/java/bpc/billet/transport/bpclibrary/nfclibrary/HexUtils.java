/*
 * Converts between byte arrays and uppercase hexadecimal text at two characters per byte, using
 * one shared lookup table.
 */
package bpc.billet.transport.bpclibrary.nfclibrary;

final class HexUtils {

    private final static char[] hexArray = "0123456789ABCDEF".toCharArray();

    static byte[] hexToBytes(final String s) {
        int len = s.length();
        byte[] data = new byte[len / 2];
        // The loop stops before the last index, so an odd trailing character is dropped; for
        // example, "ABC" gives the single byte 0xAB.
        for (int i = 0; i < len-1; i += 2) {
            data[i / 2] = (byte) ((Character.digit(s.charAt(i), 16) << 4)
                    + Character.digit(s.charAt(i+1), 16));
        }
        return data;
    }

    static String byteToHex(byte b) {
        char[] hexChars = new char[2];
        // Masking with 0xFF maps a negative byte into 0..255, so -1 becomes "FF" and never indexes
        // out of range.
        int v = b & 0xFF;
        hexChars[0] = hexArray[v >>> 4];
        hexChars[1] = hexArray[v & 0x0F];
        return new String(hexChars);
    }

    static String bytesToHex(final byte[] bytes) {
        final char[] hexChars = new char[bytes.length * 2];
        for (int j = 0; j < bytes.length; j++) {
            final int v = bytes[j] & 0xFF;
            hexChars[j * 2] = HexUtils.hexArray[v >>> 4];
            hexChars[j * 2 + 1] = HexUtils.hexArray[v & 0x0F];
        }
        return new String(hexChars);
    }

}
