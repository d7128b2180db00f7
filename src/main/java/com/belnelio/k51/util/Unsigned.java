/*
 * Widens signed ByteBuffer values by masking: a stored byte of -1 reads as 255 and a short of -1
 * as 65535.
 */
package com.belnelio.k51.util;

import java.nio.ByteBuffer;

/**
 * 无符号数读写(按缓冲区自身的字节序)
 */
public class Unsigned {

	public static short getUnsignedByte(ByteBuffer bb, int position) {
		return (short) (bb.get(position) & 0xff);
	}

	public static int getUnsignedShort(ByteBuffer bb, int position) {
		return bb.getShort(position) & 0xffff;
	}

	public static void putUnsignedShort(ByteBuffer bb, int value) {
		bb.putShort((short) (value & 0xffff));
	}
}
