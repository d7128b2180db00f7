/*
 * Builds and parses a packet body of a 1-byte key, a 2-byte length and that many JSON bytes;
 * encodePacketBody writes it little-endian and returns it ready to read, and decodePackageBodyItem
 * reads that layout back into a SocketPackageBodyItem.
 */
package com.belnelio.k51.bean.tcp.common;

import com.belnelio.k51.util.Unsigned;
import com.belnelio.k51.util.Util;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class SocketPackageBody
{
	public  ByteBuffer encodePacketBody(
				Byte jsonkey,
				String jsonstr)
		{
			// The length field counts bytes in the platform default charset, not characters: "abc"
			// makes a 6-byte body.
			byte[] jsonBytes = jsonstr.getBytes();
			//分配内存空间
			/** socket数据包包体长度 
	    	 * body长度 = 字段一长度 + 字段二长度 + 字段二的值
	    	 */
	    	int len = 1 + 2 + jsonBytes.length;
			ByteBuffer buffer = ByteBuffer.allocate(len);
			//修改字节存储顺序
			buffer = buffer.order(ByteOrder.LITTLE_ENDIAN);
			buffer.put(jsonkey);
			Unsigned.putUnsignedShort(buffer, jsonBytes.length);
			buffer.put(jsonBytes);
			buffer.flip();// 缓冲区初始在写模式下，flip()该转换为读模式。
			return buffer;
		}
	
	public  static SocketPackageBodyItem decodePackageBodyItem(ByteBuffer itemBuffer)
	{
			SocketPackageBodyItem bodyItem = new SocketPackageBodyItem();
			// Offsets are absolute, so the item must start at index 0 of itemBuffer; a zero length
			// gives an empty string without reading further.
			bodyItem.jsonKey = Unsigned.getUnsignedByte(itemBuffer,0);
			bodyItem.jsonLen = Unsigned.getUnsignedShort(itemBuffer, 1);
			//解析jsonstr
			if ( bodyItem.jsonLen > 0)
			{
				itemBuffer.position(3);
				byte[] jsonvalue = new byte[bodyItem.jsonLen];
				itemBuffer.get(jsonvalue, 0, bodyItem.jsonLen);
				char[] bodyStr = Util.getChars(jsonvalue);
				bodyItem.jsonString = new String(bodyStr);
				bodyItem.jsonString = bodyItem.jsonString.replace("\0", "");
			}
			else
			{
				bodyItem.jsonString = "";
			}
			return bodyItem;
	}
	
	public static class SocketPackageBodyItem
    {
    	/* JSON KEY */
    	public short jsonKey;
    	/*JSON数据长度*/
    	public int jsonLen;
    	/*JSON字符串*/
    	public String jsonString;
    }
}
