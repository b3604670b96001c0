/*
 * Encodes and decodes the 14-byte frame header: two command bytes, then packageLength,
 * packageCount and packageNumber as four-byte integers, each stored least significant byte first.
 * toBytes and fromBytes put the fields in the same order, which differs from the constructor's
 * argument order.
 */
package fentalia.commonmodule.oksocket_helper;

import com.google.common.primitives.Bytes;

import java.io.UnsupportedEncodingException;

public class SocketHeader {
    private String command;
    private int packageCount;
    private int packageLength;
    private int packageNumber;

    public SocketHeader(String command, int packageCount, int packageLength, int packageNumber) {
        this.command = command;
        this.packageCount = packageCount;
        this.packageLength = packageLength;
        this.packageNumber = packageNumber;
    }

    public String getCommand() {
        return command;
    }

    public int getPackageCount() {
        return packageCount;
    }

    public int getPackageLength() {
        return packageLength;
    }

    public int getPackageNumber() {
        return packageNumber;
    }

    /**
     * Least significant byte first: 300 (0x12C) becomes 2C 01 00 00, and bytesToInt reverses this.
     */
    public byte[] intToBytes(int value) {
        byte[] src = new byte[4];
        src[3] = (byte) (((value) & 0xFF000000) >> 24);
        src[2] = (byte) (((value) & 0x00FF0000) >> 16);
        src[1] = (byte) (((value) & 0x0000FF00) >> 8);
        src[0] = (byte) ((value) & 0x000000FF);
        return src;
    }

    public byte[] toBytes() throws UnsupportedEncodingException {
        // The command must encode to exactly two bytes, since fromBytes reads only the first two;
        // a longer or shorter command shifts every field after it.
        byte[] commandBytes = command.getBytes("UTF-8");
        byte[] packageLengthBytes = intToBytes(packageLength);
        byte[] packageCountBytes = intToBytes(packageCount);
        byte[] packageNumberBytes = intToBytes(packageNumber);
        return concatBytes(commandBytes, packageLengthBytes, packageCountBytes, packageNumberBytes);
    }

    public static byte[] concatBytes(byte[]... bytes) {
        return Bytes.concat(bytes);
    }

    /**
     * Needs at least 14 bytes, or the copy throws; the command is decoded with the platform
     * default charset. For the heartbeat header 30 32 00 00 00 00 01 00 00 00 01 00 00 00, this
     * gives command 02, length 0, count 1 and number 1.
     */
    public static SocketHeader fromBytes(byte[] headerBytes) {
        byte[] lengthBytes = new byte[14];
        System.arraycopy(headerBytes, 0, lengthBytes, 0, 14);
        String command = new String(headerBytes, 0, 2);
        byte[] packageLengthBytes = new byte[4];
        System.arraycopy(headerBytes, 2, packageLengthBytes, 0, 4);
        byte[] packageCountBytes = new byte[4];
        System.arraycopy(headerBytes, 6, packageCountBytes, 0, 4);
        byte[] packageNumberBytes = new byte[4];
        System.arraycopy(headerBytes, 10, packageNumberBytes, 0, 4);
        int packageCount = bytesToInt(packageCountBytes);
        int packageLength = bytesToInt(packageLengthBytes);
        int packageNumber = bytesToInt(packageNumberBytes);
        SocketHeader socketHeader = new SocketHeader(command, packageCount, packageLength, packageNumber);
        return socketHeader;
    }

    /**
     * Masking with 0xFF stops sign extension, so byte 0xFF adds 255, not -1; a set top bit in
     * src[3] gives a negative int.
     */
    public static int bytesToInt(byte[] src) {
        int value;
        value = ((src[0] & 0xFF)
                | ((src[1] & 0xFF) << 8)
                | ((src[2] & 0xFF) << 16)
                | ((src[3] & 0xFF) << 24));
        return value;
    }
}
