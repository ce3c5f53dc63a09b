/*
 * Round-trips a long with eight distinct bytes, so any byte reordering changes the result.
 */
package com.vellatro.mediaeditbase.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ByteUtilTest {

    @Test
    public void aLongComesBackFromItsBytes() {
        assertEquals(0x0102030405060708L, ByteUtil.bytesToLong(ByteUtil.longToBytes(0x0102030405060708L)));
    }
}
