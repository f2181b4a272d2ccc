package com.welmerix.concurrentflows;

/*
 * This class provides methods for manipulation of an arbitrary bit string. It also provides methods for bit by bit
 * reading and writing of a bit string.
 */
class BitArray {

    private byte[] data;
    /**
     * Index of the next bit setNextBit writes; bit 0 is the most significant bit of data[0].
     */
    private int writePos;
    private boolean readOnly;
    
    /*
     * constructor to make an array of given size
     */
    public BitArray(int givenBufferSize) {
        data = new byte[givenBufferSize];
        writePos = 0;
        readOnly = false;
    }
    
    /*
     * constructor to use the given byte buffer as data
     */
    public BitArray(byte[] givenData) {
        // Wrapped arrays are read-only, so setNextBit returns false and never changes the caller's
        // bytes.
        data = givenData;
        readOnly = true;
    }
    
    /*
     * constructor to convert the hexadecimal representation of an array to a byte array
     */
    public BitArray(String hexString) {
        data = BufferUtility.hexStringAsByteArray(hexString);
        readOnly = true;
    }
    
    /*
     * Given a number n, return the number of bits required to represent n distinct objects
     */
    public static int computeRequiredBits(int uniqueValues) {
        // One value still needs one bit; for example 5 values give ceil(log2 5) = 3 bits.
        int bits = 1;
        if (uniqueValues != 1)
            bits = (int) Math.ceil(Math.log(uniqueValues) / Math.log(2));
        return bits;
    }
    
    /*
     * Add a given value at the end of the existing bit array. Return true if the value was added successfully, false
     * otherwise.
     */
    public boolean setNextBit(boolean bit) {
        if (readOnly)
            return false;
        
        int val = bit ? 1 : 0;
        int posByte = writePos / 8;
        int posBit = writePos % 8;
        // Bits past data.length * 8 throw ArrayIndexOutOfBoundsException here.
        byte oldByte = data[posByte];
        // The mask clears only the target bit; for posBit 2, (byte) (0xFF7F >> 2) = 0xDF clears
        // 0x20.
        oldByte = (byte) (((byte) (0xFF7F >> posBit)) & oldByte & 0x000000FF);
        byte newByte = (byte) ((val << (8 - (posBit + 1))) | oldByte);
        data[posByte] = newByte;
        ++writePos;
        return true;
    }
    
    /*
     * Return the bit stored at position 'pos' in the array
     */
    public boolean getBit(int pos) {
        // Sign extension of the byte does not matter, because the shift is at most 7 and only the
        // lowest bit is kept.
        int valInt = (data[pos / 8] >> (8 - ((pos % 8) + 1)) ) & 1;
        return valInt == 1;
    }
    
    /*
     * Return the byte array representing the bit array
     */
    public byte[] getData() {
        return data;
    }
    
    /*
     * Return a hexadecimal string representation of the byte array
     */
    @Override
    public String toString() {
        return BufferUtility.byteArrayToHexString(data);
    }
    
    /*
     * Return a bit string as a sequence of 1s and 0s
     */
    public String toBitString() {
        StringBuilder result = new StringBuilder();
        // Every byte is printed in full, so unwritten bits show as 0.
        for (int i = 0; i < data.length * 8; i++)
            if (this.getBit(i))
                result.append("1");
            else
                result.append("0");
        return result.toString();
    }
}
