/*
 * Holds one command APDU split into its header bytes CLA, INS, P1 and P2, the Lc length byte, the
 * data field and the trailing Le byte. The static parse builds an instance from raw bytes and
 * fills it through the setters. The getters then return each header byte as a hex string via
 * HexUtils, which is how callers compare them with literals such as "00" and "A4".
 */
package bpc.billet.transport.bpclibrary.nfclibrary;

final class ApduCommand {
    private byte cla;
    private byte ins;
    private byte p1;
    private byte p2;
    private byte lc;
    private byte[] data;
    private byte le;

    /**
     * Reads five header bytes, then Lc data bytes from offset 5, and always takes Le from the
     * final array byte, so with exactly 5 + Lc bytes Le repeats the last data byte. Fewer than
     * five bytes, or an Lc larger than what remains, throws an index exception; e.g. Lc 0x0B needs
     * at least 16 bytes.
     */
    public static ApduCommand parse(byte[] apduBytesArray) {

        ApduCommand command = new ApduCommand();
        command.setCla(apduBytesArray[0]);
        command.setIns(apduBytesArray[1]);
        command.setP1(apduBytesArray[2]);
        command.setP2(apduBytesArray[3]);
        command.setLc(apduBytesArray[4]);

        // Lc is read unsigned, so 0x80–0xFF give 128–255 rather than a negative array size.
        int dataLen = command.getLcUnsigned();
        byte[] data = new byte[dataLen];
        System.arraycopy(apduBytesArray, 5, data, 0, dataLen);
        command.setData(data);

        command.setLe(apduBytesArray[apduBytesArray.length - 1]);
        return command;
    }

    private int unsigned(byte value) {
        return value & 0xFF;
    }

    public int getDataLength() {
        return data.length;
    }

    public byte[] getData() {
        return data;
    }

    public String getCla() {
        return HexUtils.byteToHex(cla);
    }

    public String getDataHex() {
        return HexUtils.bytesToHex(data);
    }

    public String getIns() {
        return HexUtils.byteToHex(ins);
    }

    public String getLc() {
        return HexUtils.byteToHex(lc);
    }

    public String getLe() {
        return HexUtils.byteToHex(le);
    }

    public String getP1() {
        return HexUtils.byteToHex(p1);
    }

    public String getP2() {
        return HexUtils.byteToHex(p2);
    }

    public int getLcUnsigned() {
        return unsigned(lc);
    }

    public void setCla(byte cla) {
        this.cla = cla;
    }

    public void setData(byte[] data) {
        this.data = data;
    }

    public void setIns(byte ins) {
        this.ins = ins;
    }

    public void setLc(byte len) {
        this.lc = len;
    }

    public void setLe(byte le) {
        this.le = le;
    }

    public void setP1(byte p1) {
        this.p1 = p1;
    }

    public void setP2(byte p2) {
        this.p2 = p2;
    }

    @Override
    public String toString() {
        // Every field goes through its hex getter, so the output shows the same strings that
        // HCEService compares against.
        return "CLA: " + getCla() + ", INS: " + getIns() + ", P1: " + getP1() + ", P2: " + getP2()
                + ", LC: " + getLc() + ", DATA: " + getDataHex() + ", LE: " + getLe() + '.';
    }

}
