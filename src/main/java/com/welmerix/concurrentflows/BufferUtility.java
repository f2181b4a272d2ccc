package com.welmerix.concurrentflows;

import java.nio.Buffer;
import java.nio.ByteBuffer;

public class BufferUtility {
    
    /**
     * 0x80 is the first bit of a byte, so bit index 0 is the most significant bit of byte 0.
     */
    private static final int BIT_MASK = 128;
    
    /*
     * Return a hexadecimal string representation of the given buffer
     */
    public static String bufferToString(Buffer input) {
        // The whole backing array is used, whatever the buffer's position, limit or array offset.
        BitArray bitArray = new BitArray((byte[]) input.array());
        return bitArray.toString();
    }
    
    /*
     * Convert a hexadecimal string representation of a buffer to a Buffer instance and return it
     */
    public static Buffer stringToBuffer(String input) {
        BitArray bitArray = new BitArray(input);
        // The returned buffer wraps the decoded array rather than copying it.
        return ByteBuffer.wrap(bitArray.getData());
    }
    
    /*
     * Return a bit string as a sequence of 1s and 0s
     */
    public static String bufferToBitString(Buffer input) {
        BitArray bitArray = new BitArray((byte[]) input.array());
        return bitArray.toBitString();
    }
    
    /*
     * Outputs a hex string corresponding to the given byte array
     */
    public static String byteArrayToHexString(byte[] buf) {
        StringBuilder strbuf = new StringBuilder(buf.length * 2);
        for (int i = 0; i < buf.length; i++) {
            // Values below 0x10 get a leading zero so every byte is two hex digits; for example
            // 0x0a becomes "0a".
            if ((buf[i] & 0xff) < 0x10) {
                strbuf.append("0");
            }

            strbuf.append(Integer.toString(buf[i] & 0xff, 16));
        }
        return strbuf.toString();
    }

    /*
     * Returns a byte array corresponding to the given hex string
     */
    public static byte[] hexStringAsByteArray(String s) {
        // With an odd length the last character is ignored; a non-hex pair throws
        // NumberFormatException.
        byte[] b = new byte[s.length() / 2];
        String s2;

        for (int i = 0; i < (s.length()) / 2; i++) {
            s2 = s.substring(i * 2, i * 2 + 2);
            b[i] = (byte) (Integer.parseInt(s2, 16) & 0xff);
        }
        return b;
    }
    
    public static byte[] floatArrayToByteArray(float[] inData) {
        return floatArrayToByteArray(inData,4);
    }
    
    /**
     * Little-endian output; a floatSize other than 2 or 4 returns an all-zero array of length *
     * floatSize.
     */
    public static byte[] floatArrayToByteArray(float[] inData,int floatSize)
    {
         int j = 0;
         int length = inData.length;
         byte[] outData = new byte[length * floatSize];
         if(floatSize == 2)
         {
             for (int i = 0; i < length; i++) {
                 // This is HalfPrecisionFloat's decimal 16-bit code, with the clamping and
                 // rounding it applies.
                 short data = HalfPrecisionFloat.floatToIntBits(inData[i]);
                 outData[j++] = (byte)((data >>> 0) & 0xff);
                 outData[j++] = (byte)((data >>> 8 ) & 0xff);
             }     
         }
         else if(floatSize == 4)
         {
             
             for (int i = 0; i < length; i++) {
                 int data = Float.floatToIntBits(inData[i]);
                 outData[j++] = (byte)(data >>> 0);
                 outData[j++] = (byte)(data >>> 8);
                 outData[j++] = (byte)(data >>> 16);
                 outData[j++] = (byte)(data >>> 24);
             }   
         }
         
         return outData;
    }
    
    public static float[] byteArrayToFloatArray(byte[] given)
    {
        return byteArrayToFloatArray(given,4);
    }
    
    /**
     * This is the inverse of floatArrayToByteArray, little-endian; other sizes return zeros.
     */
    public static float[] byteArrayToFloatArray(byte[] given,int floatSize)
    {
         int length = given.length/floatSize;
         float[] result = new float[length];
         if(floatSize == 2)
         {
             for(int i = 0;i< given.length;i+=floatSize) {
                 // Masking each byte with 0xff stops sign extension from overwriting the high
                 // byte.
                 short tempbits = (short) (0xffff & (0xff & given[i] | (0xff & given[i + 1]) << 8 ));
                 result[i/floatSize] = HalfPrecisionFloat.intBitsToFloat(tempbits);
             }
          }
         else if(floatSize == 4)
         {
             for(int i = 0;i< given.length;i+=floatSize) {
                 int tempbits = (0xff & given[i] | (0xff & given[i + 1]) << 8 | (0xff & given[i + 2]) << 16 | (0xff & given[i + 3]) << 24 );
                 result[i/floatSize] = Float.intBitsToFloat(tempbits);
             }
         }
         return result;
    }


    /*
     * Read X bytes from the given byte buffer at the given index and return an int
     */
    public static int readXbyte(ByteBuffer bb, int index, int x) {
        // Reads little-endian at an absolute index, so the buffer position is unchanged; x = 4 is
        // allowed and can give a negative result.
        if (x > 4)
            throw new ConcurrenFlowsException("This method should be used to set less than 4 bytes");
        
        int temp = 0;
        for (int i = 0; i < x; ++i)
            temp |= (0xFF & bb.get(index + i)) << (8 * i);
        return temp;
    }
    
    /*
     * Store the given number in x bytes of the given byte buffer starting at the given index
     */
    public static void putXbyte(ByteBuffer bb, int index, int x, int number) {
        // Only the low x bytes of number are stored; for example x = 2 and 0x12345 store 0x45,
        // then 0x23.
        if (x > 4)
            throw new ConcurrenFlowsException("This method should be used to get less than 4 bytes");
        
        for (int i = 0; i < x; ++i)
            bb.put(index + i, (byte)(0xFF & (number >>> (8 * i))));
    }
    
    /*
     * Read x bits from the given byte buffer starting at the given index and return an int
     */
    public static int readXBits(ByteBuffer bb, int index, int x) {
        // The bit index counts from the most significant bit of byte 0, and the first bit read
        // becomes the most significant bit of the result.
        if (x > 32)
            throw new ConcurrenFlowsException("This method should be used to get less than 32 bits");
        
        int temp = 0;
        for (int i = 0; i < x; ++i)
            if (getBit(bb, index + i))
                temp |= 1 << (x - i - 1);
        return temp;
    }
    
    /*
     * Store the given number in x bits of the given byte buffer starting at the given index
     */
    public static void putXBits(ByteBuffer bb, int index, int x, int number) {
        if (x > 32)
            throw new ConcurrenFlowsException("This method should be used to set less than 32 bits");
        
        // This only sets bits and never clears them, so the target bits must already be zero; bits
        // of number above x are ignored.
        for (int i = 0; i < x; ++i)
            if ((number & (1 << (x - i - 1))) != 0)
                setBit(bb, index + i);
    }

    
     /*
     * Return the boolean value of the bit at the given index
     */
    public static boolean getBit(ByteBuffer bb, int index) {
        return ((bb.get(index / 8) & (BIT_MASK >> (index % 8))) != 0);
    }
    
    /*
     * Set the bit at the given index to 1
     */
    public static void setBit(ByteBuffer bb, int index) {
        bb.put(index / 8, (byte) (bb.get(index / 8) | (BIT_MASK >> (index % 8))));
    }
}
