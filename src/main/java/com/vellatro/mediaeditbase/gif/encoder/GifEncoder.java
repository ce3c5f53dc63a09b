/*
 * Streams GIF bytes straight to the caller's OutputStream as frames arrive. start writes the
 * signature; the first addFrame also writes the screen descriptor, the global palette and the
 * looping extension; each addFrame writes a control block, an image descriptor and LZW data;
 * finish writes the trailer and drops the stream. The size, when unset, is fixed by the first
 * frame, and the bit-packing fields are reset for each frame.
 */
package com.vellatro.mediaeditbase.gif.encoder;

import android.graphics.Bitmap;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes an animated GIF89a: setSize, setDelay and setQuality, then start(stream), addFrame for
 * each picture and finish. Each frame is scaled to the set size, mapped to a fixed 256-colour
 * palette (3 bits red, 3 green, 2 blue) and LZW-compressed.
 */
public class GifEncoder {

    private int width;
    private int height;
    private int delayMs;
    private int quality = 10;
    private OutputStream out;
    /**
     * Reset by start, so a reused encoder writes the header again for a new stream.
     */
    private boolean firstFrame = true;

    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public void setDelay(int delayMs) {
        this.delayMs = delayMs;
    }

    /** Kept for callers; the fixed palette needs no sampling quality. */
    public void setQuality(int quality) {
        this.quality = Math.max(1, quality);
    }

    public boolean start(OutputStream os) {
        if (os == null) {
            return false;
        }
        out = os;
        firstFrame = true;
        try {
            writeString("GIF89a");
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    public boolean addFrame(Bitmap image) {
        if (out == null || image == null) {
            return false;
        }
        try {
            // With no size set, the first frame's size becomes the GIF's size and later frames are
            // scaled to it.
            if (width <= 0 || height <= 0) {
                width = image.getWidth();
                height = image.getHeight();
            }
            Bitmap frame = image.getWidth() == width && image.getHeight() == height ? image
                    : Bitmap.createScaledBitmap(image, width, height, true);
            int[] pixels = new int[width * height];
            frame.getPixels(pixels, 0, width, 0, 0, width, height);
            byte[] indexed = new byte[pixels.length];
            for (int i = 0; i < pixels.length; i++) {
                int p = pixels[i];
                // Packs the top 3 bits of red, 3 of green and 2 of blue as RRRGGGBB: pure red
                // 0xFFFF0000 maps to index 224.
                indexed[i] = (byte) ((((p >> 16) & 0xE0)) | (((p >> 8) & 0xE0) >> 3) | ((p & 0xC0) >> 6));
            }
            if (firstFrame) {
                writeShort(width);
                writeShort(height);
                out.write(0x80 | 0x70 | 7); // global colour table of 256 entries, 8 bits per colour
                out.write(0);
                out.write(0);
                for (int i = 0; i < 256; i++) {
                    // Expands each index back to 0-255 in the same layout: index 224 gives red
                    // 7*255/7 = 255, green 0, blue 0.
                    out.write(((i >> 5) & 7) * 255 / 7);
                    out.write(((i >> 2) & 7) * 255 / 7);
                    out.write((i & 3) * 255 / 3);
                }
                // loop forever
                out.write(new byte[]{0x21, (byte) 0xFF, 11});
                writeString("NETSCAPE2.0");
                // Three-byte sub-block: id 1, then a little-endian loop count of 0, meaning repeat
                // without end, then the terminator.
                out.write(new byte[]{3, 1, 0, 0, 0});
                firstFrame = false;
            }
            // No disposal or transparency flags; the delay is in hundredths of a second, so 125 ms
            // rounds to 13.
            out.write(new byte[]{0x21, (byte) 0xF9, 4, 0});
            writeShort(Math.round(delayMs / 10.0F));
            out.write(0);
            out.write(0);
            out.write(0x2C);
            writeShort(0);
            writeShort(0);
            writeShort(width);
            writeShort(height);
            out.write(0);
            writeLzw(indexed);
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    public boolean finish() {
        if (out == null) {
            return false;
        }
        try {
            out.write(0x3B);
            out.flush();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            out = null;
        }
    }

    private void writeString(String s) throws IOException {
        for (int i = 0; i < s.length(); i++) {
            out.write((byte) s.charAt(i));
        }
    }

    private void writeShort(int value) throws IOException {
        out.write(value & 0xFF);
        out.write((value >> 8) & 0xFF);
    }

    private byte[] block = new byte[255];
    private int blockLength;
    private int bitBuffer;
    private int bitCount;

    /**
     * Packs codes least significant bit first into sub-blocks of up to 255 bytes, each written
     * after its length; leftover bits wait in bitBuffer.
     */
    private void writeCode(int code, int codeSize) throws IOException {
        bitBuffer |= code << bitCount;
        bitCount += codeSize;
        while (bitCount >= 8) {
            block[blockLength++] = (byte) bitBuffer;
            if (blockLength == 255) {
                out.write(255);
                out.write(block, 0, 255);
                blockLength = 0;
            }
            bitBuffer >>>= 8;
            bitCount -= 8;
        }
    }

    /** Variable-width LZW with an 8-bit minimum code size, as GIF image data. */
    private void writeLzw(byte[] indexed) throws IOException {
        final int clear = 256;
        final int end = 257;
        out.write(8);
        blockLength = 0;
        bitBuffer = 0;
        bitCount = 0;
        java.util.HashMap<Integer, Integer> table = new java.util.HashMap<>();
        int codeSize = 9;
        int nextCode = 258;
        writeCode(clear, codeSize);
        // An empty frame leaves prefix at -1, so only the clear and end codes are written.
        int prefix = indexed.length > 0 ? indexed[0] & 0xFF : -1;
        for (int i = 1; i < indexed.length; i++) {
            int c = indexed[i] & 0xFF;
            // Key is prefix*256+c; codes stay below 4096, so it fits an int.
            int key = (prefix << 8) | c;
            Integer code = table.get(key);
            if (code != null) {
                prefix = code;
                continue;
            }
            writeCode(prefix, codeSize);
            if (nextCode < 4096) {
                table.put(key, nextCode++);
                // Adding code 511 makes nextCode 512, not yet above 512; adding 512 moves the
                // following codes to 10 bits.
                if (nextCode > (1 << codeSize) && codeSize < 12) {
                    codeSize++;
                }
            } else {
                writeCode(clear, codeSize);
                table.clear();
                codeSize = 9;
                nextCode = 258;
            }
            prefix = c;
        }
        if (prefix >= 0) {
            writeCode(prefix, codeSize);
        }
        writeCode(end, codeSize);
        // Flushes the last partial byte, zero-padded above its bits, then the unfinished sub-block
        // and the zero-length block ending the image data.
        if (bitCount > 0) {
            block[blockLength++] = (byte) bitBuffer;
            if (blockLength == 255) {
                out.write(255);
                out.write(block, 0, 255);
                blockLength = 0;
            }
        }
        if (blockLength > 0) {
            out.write(blockLength);
            out.write(block, 0, blockLength);
        }
        out.write(0);
    }
}
