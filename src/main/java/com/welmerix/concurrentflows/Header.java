/*
 * Holds the fixed 8-byte header of a compressed buffer and copies it to and from a ByteBuffer
 * using absolute offsets, so the buffer's position is not moved. write always stamps
 * CURRENT_VERSION and read rejects any other version, so headers pass only between code using the
 * same version. Fields are single bytes or shorts, matching the widths noted beside each offset.
 */
package com.welmerix.concurrentflows;

import java.nio.ByteBuffer;

class Header {
    // serialization constants
    public static final int VERSION_POS = 0; // 1
    public static final int TYPE_POS = 1; // 1
    public static final int SIZE_POS = 2; // 2
    public static final int LEVEL_POS = 4; // 1
    public static final int FLOAT_POS = 5; // 1
    public static final int SERIESLENGTH_POS = 6; // 2

    /**
     * Equals the last offset, 6, plus the 2-byte width of the series length field.
     */
    public static final byte CURRENT_HEADER_SIZE = 8;
    public static final byte CURRENT_VERSION = 21;

    public static final byte ALGO_NONE = 0;
    public static final byte ALGO_KMEAN = 1;
    public static final byte ALGO_KMEAN_W = 2;

    private byte version; // 1 byte
    private byte type; // 1 byte
    private short actualSize; // 2 bytes
    private byte levelCount;
    private byte floatSize;
    private short seriesLength;
    
    /**
     * Narrowing casts keep only the low bits: a level count of 300 is stored as 44, and a budget
     * above 32767 becomes negative; type is always set to ALGO_KMEAN.
     */
    Header(int givenLevelCount, int givenSeriesLength, int givenBudget, int givenFloatSize) {
        version = CURRENT_VERSION;
        type = ALGO_KMEAN;
        levelCount = (byte) givenLevelCount;
        floatSize = (byte) givenFloatSize;
        seriesLength = (short) givenSeriesLength;
        actualSize = (short) givenBudget;
    }

    public Header() {
    }

    public byte getVersion() {
        return version;
    }

    public void setVersion(byte version) {
        this.version = version;
    }

    public byte getType() {
        return type;
    }

    public void setType(byte type) {
        this.type = type;
    }

    public short getActualSize() {
        return actualSize;
    }

    public void setActualSize(short actualSize) {
        this.actualSize = actualSize;
    }

    /**
     * The stored byte is sign-extended on widening, so a level count set from 200 reads back as
     * -56.
     */
    public short getLevelCount() {
        return levelCount;
    }

    public void setLevelCount(byte levelCount) {
        this.levelCount = levelCount;
    }

    public byte getFloatSize() {
        return floatSize;
    }

    public void setFloatSize(byte floatSize) {
        this.floatSize = floatSize;
    }

    public short getSeriesLength() {
        return seriesLength;
    }

    public void setSeriesLength(short seriesLength) {
        this.seriesLength = seriesLength;
    }
    
    public static Header read(ByteBuffer bb) {
        Header header = new Header();
        header.version = bb.get(VERSION_POS);
        // Version is checked before any other field is read, so a mismatching buffer yields no
        // partial header.
        if (header.version == CURRENT_VERSION) {
            header.type = bb.get(TYPE_POS);
            // Shorts use the buffer's byte order, big-endian unless the caller changed it, so
            // writer and reader buffers must share the same order.
            header.actualSize = bb.getShort(SIZE_POS);
            header.levelCount = bb.get(LEVEL_POS);
            header.floatSize = bb.get(FLOAT_POS);
            header.seriesLength = bb.getShort(SERIESLENGTH_POS);
            return header;
        } else
            throw new RuntimeException("Unsupported version " +
                header.version);
    }
    
    public void write(ByteBuffer bb) {
        // Writes the constant rather than the version field, so a value changed through setVersion
        // is not written out.
        bb.put(VERSION_POS, CURRENT_VERSION);
        bb.put(TYPE_POS, type);
        bb.putShort(SIZE_POS, actualSize);
        bb.put(LEVEL_POS, levelCount);
        bb.put(FLOAT_POS, floatSize);
        bb.putShort(SERIESLENGTH_POS, seriesLength);
    }

    /**
     * Returns the constant 8 whatever the field values are.
     */
    public int size() {
        return CURRENT_HEADER_SIZE;
    }

    @Override
    public String toString() {
        return "\tVersion=" + version + "\tType=" + type
                + "\tactualSize=" + actualSize + "\tlevelCount=" + levelCount
                + "\tfloatSize=" + floatSize + "\tseriesLength=" + seriesLength;
    }
}
