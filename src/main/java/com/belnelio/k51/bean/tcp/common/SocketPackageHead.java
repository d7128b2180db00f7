/*
 * Encodes and decodes a 6-byte packet head of three unsigned shorts (message id, body length and a
 * fixed code); encodePackageHead writes them little-endian and returns the buffer ready for
 * reading.
 */
package com.belnelio.k51.bean.tcp.common;

import com.belnelio.k51.util.Unsigned;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class SocketPackageHead
{
	/** 消息id
     */
	public  int msgID;
	/** 包体长度
     */
	public  int bodyLenth;
	/** 固定编码
     */
	public  int fixedCode;
	
	public  ByteBuffer encodePackageHead(
    		int msgId,
    		int bodyLen)
    {
    	//分配内存空间
        ByteBuffer buffer = ByteBuffer.allocate(6);   
        //修改字节存储顺序
        buffer = buffer.order(ByteOrder.LITTLE_ENDIAN);     
        //存数据
        Unsigned.putUnsignedShort(buffer, msgId);// 协议标识
        Unsigned.putUnsignedShort(buffer, bodyLen); //原始数据长度
        Unsigned.putUnsignedShort(buffer, 0xA8E2);
        //重设此缓冲区，以便后续调用相对 get() 方法以及相对 write 操作
        buffer.flip();
        return buffer;
    }
	
	/**
	 * Reads offsets 0, 2 and 4, so the head must start at index 0 of buffer; the fixed code is
	 * copied as read.
	 */
	public  static SocketPackageHead decodePackageHead(ByteBuffer buffer)
	{
		SocketPackageHead head = new SocketPackageHead();
		head.msgID = Unsigned.getUnsignedShort(buffer, 0);
		head.bodyLenth = Unsigned.getUnsignedShort(buffer, 2);
		head.fixedCode = Unsigned.getUnsignedShort(buffer, 4);
		return head;
	}
	
}
