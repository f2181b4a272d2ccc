package com.welmerix.concurrentflows;

/**
 * A 16-bit decimal format: 1 sign bit, 5 exponent bits with a bias of 16, and a 10-bit mantissa.
 * The value is mantissa * 10^(exponent - 16).
 */
class HalfPrecisionFloat {

    private static final int NUM_SIGNIFICAND_BITS = 10;
    /**
     * The masks are 0x03FF for the mantissa, 0x7C00 for the exponent and 0x8000 for the sign.
     */
    private static final int SIGNIFICAND_MASK = (1 << NUM_SIGNIFICAND_BITS) - 1;
    private static final int MAX_SIGNIFICAND_NUM = (int) Math.pow(2, NUM_SIGNIFICAND_BITS) - 1;
    private static final double LOG10_MAX_SIGNIFICAND = Math.log10(MAX_SIGNIFICAND_NUM);

    private static final int NUM_EXPONENT_BITS = 5;
    private static final int EXPONENT_MASK = (1 << (NUM_SIGNIFICAND_BITS + NUM_EXPONENT_BITS)) - (1 << NUM_SIGNIFICAND_BITS);
    private static final int EXPONENT_BIAS = (int) Math.pow(2, NUM_EXPONENT_BITS - 1);
    private static final int MIN_EXPONENT_NUM = -EXPONENT_BIAS;
    private static final int MAX_EXPONENT_NUM = (int) Math.pow(2, (NUM_EXPONENT_BITS - 1))
            - 1;

    private static final int SIGNBIT_MASK = 1 << (NUM_SIGNIFICAND_BITS + NUM_EXPONENT_BITS);

    private static final int BASE = 10;

    /**
     * The limits are plus and minus 1023e15; 1e-16 is the smallest positive value kept.
     */
    private static final float MIN_FLOAT_VALUE = (float) (-MAX_SIGNIFICAND_NUM * Math.pow(
            BASE, MAX_EXPONENT_NUM));
    private static final float MAX_FLOAT_VALUE = (float) (MAX_SIGNIFICAND_NUM * Math.pow(
            BASE, MAX_EXPONENT_NUM));
    private static final float MIN_NORMAL_VALUE = (float) Math.pow(BASE, MIN_EXPONENT_NUM);

    // indexed by (EXPONENT_BIAS - delta), where delta ranges from -EXPONENT_BIAS to EXPONENT_BIAS
    private static final float[] POWER_OF_TENS = new float[2 * EXPONENT_BIAS + 1];

    static {
        // Entry i holds 10^(i - 16), so there are 33 entries from 1e-16 to 1e16.
        for (int i = 0; i < POWER_OF_TENS.length; i++)
            POWER_OF_TENS[i] = (float) Math.pow(BASE, MIN_EXPONENT_NUM + i);
    }

    private float number;
    private short compressedNumber;

    /*
     * A no-argument constructor for internal use only
     */
    protected HalfPrecisionFloat() {
    }

    /*
     * Initialize the number field to the given value, and compress that value and store
     * the compressed value in the compressedNumber field.
     */
    HalfPrecisionFloat(float number) {
        setNumber(number);
    }

    /*
     * Return the 16-bit compressed representation of the given number, after clamping it
     * to the range supported by the HalfPrecisionFloat class.
     */
    static short floatToIntBits(float number) {
        HalfPrecisionFloat hpf = new HalfPrecisionFloat(number);
        return hpf.compressedNumber;
    }

    static float intBitsToFloat(short compressed) {
        HalfPrecisionFloat hpf = new HalfPrecisionFloat();
        hpf.setCompressed(compressed);
        return hpf.getNumber();
    }

    /*
     * Return the bit string corresponding to the compressed number
     */
    @Override
    public String toString() {
            String str = "";
            for (int i = 0; i < 16; i++) 
                str += ((compressedNumber >> (15 - i) & 1) == 1 ? "1" : "0");
            return str;
    }

    /*
     * Initialize the compressedNumber field to the given bit string and then update the 
     * number field
     */
    public void fromBitString(String bitString) {
        compressedNumber = 0;
        // The string needs at least 16 characters; any character other than '1' counts as 0.
        for (int i = 0; i < 16; i++)
            if (bitString.charAt(i) == '1')
                compressedNumber |= 1 << (15 - i);
        this.uncompress();
    }

    /*
     * Convert and return compressedNumber as an array of two bytes
     */
    public byte[] numToBytes() {
        byte[] bytes = new byte[2];
        bytes[0] = (byte) (compressedNumber & 0xFF);
        bytes[1] = (byte) ((compressedNumber >> 8) & 0xFF);
        return bytes;
    }

    /*
     * Given an array of two bytes, convert and store that data in the compressedNumber
     * field. Then update the number field.
     */
    public void bytesToNum(byte[] bytes) {
        // The masks stop the sign extension of bytes[0] from filling the high byte.
        compressedNumber = (short) ((0x00FF & bytes[0]) | (0x00FF & bytes[1]) << 8);
        this.uncompress();
    }

    /*
     * Return the float value of the number field
     */
    public float getNumber() {
        return number;
    }

    /*
     * Given a floating point number, set the number field to that number if the number falls within
     * the ranges supported by this class. Otherwise, store the closest supported number in the number field
     */
    public void setNumber(float number) {
        // Positive values below 1e-16 are raised to 1e-16. Negative values are only clamped at
        // -1023e15.
        if (number > MAX_FLOAT_VALUE)
            this.number = MAX_FLOAT_VALUE;
        else if (number < MIN_NORMAL_VALUE && number > 0)
            this.number = MIN_NORMAL_VALUE;
        else if (number < MIN_FLOAT_VALUE)
            this.number = MIN_FLOAT_VALUE;
        else
            this.number = number;
        // The round trip leaves in number the value the 16 bits actually hold; for example 1234.5
        // becomes 1230.
        this.compress();
        this.uncompress();
    }

    /*
     * Return the short value of the compressedNumber field
     */
    public short getCompressed() {
        return compressedNumber;
    }

    /*
     * Given a compressed number, store that value in the compressedNumber field and then update
     * the number field.
     */
    public void setCompressed(short compressed) {
        compressedNumber = compressed;
        this.uncompress();
    }

    /*
     * Compress the decimal number stored in the number field and store the 16-bit representation
     * in the compressedNumber field.
     */
    private void compress() {
        if (number == 0) {
            compressedNumber = 0;
            return;
        }
        int sign = 0;
        int exponent = 0;
        int mantissa = 0;

        float tempnumber = number;
        if (tempnumber < 0) {
            sign = 1;
            tempnumber = -tempnumber;
        }
        // delta is the smallest power of ten that brings the magnitude to at most 1023; for 1234.5
        // it is ceil(3.09 - 3.01) = 1.
        float delta = (float) Math.ceil(Math.log10(tempnumber) - LOG10_MAX_SIGNIFICAND);
        // delta is already whole, so this raises it exactly to -16; tiny values then keep fewer
        // digits.
        if (delta < MIN_EXPONENT_NUM) {
            float diff = MIN_EXPONENT_NUM - delta;
            int add;
            if (diff == ((int) diff))
                add = (int) diff;
            else
                add = 1 + (int) diff;
            delta += add;
        }
        exponent = (int) (delta + EXPONENT_BIAS);
        // The index EXPONENT_BIAS - delta selects 10^(-delta); for 1234.5 that is 0.1, giving
        // 123.45.
        tempnumber *= POWER_OF_TENS[(int) (EXPONENT_BIAS - delta)];
        // The cast truncates rather than rounds.
        mantissa = (int) tempnumber;
        // & binds tighter than |, so each field is masked before the fields are combined.
        compressedNumber = (short) ((sign << NUM_EXPONENT_BITS + NUM_SIGNIFICAND_BITS)
                & SIGNBIT_MASK | (exponent << NUM_SIGNIFICAND_BITS) & EXPONENT_MASK | mantissa
                & SIGNIFICAND_MASK);
    }

    /*
     * Uncompress the given 16-bit number and store the corresponding decimal number in the number field.
     */
    private void uncompress() {
        // Masking the sign-extended short keeps only the bits of each field.
        float mantissa = compressedNumber & SIGNIFICAND_MASK;
        float exponent = ((compressedNumber & EXPONENT_MASK) >> NUM_SIGNIFICAND_BITS)
                - EXPONENT_BIAS;
        float sign = ((compressedNumber & SIGNBIT_MASK) >> (NUM_EXPONENT_BITS + NUM_SIGNIFICAND_BITS)) == 1 ? -1
                : 1;
        // A code of 0 decodes to 0, and -0f also compresses to 0.
        number = (float) (sign * mantissa * Math.pow(BASE, exponent));
    }
}
