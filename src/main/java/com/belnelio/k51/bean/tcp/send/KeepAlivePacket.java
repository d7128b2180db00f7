/*
 * Builds the heartbeat packet, which is a header alone encoded with 202 and a body length of zero,
 * copied into a buffer exactly the header's size; no body segment is written.
 */
package com.belnelio.k51.bean.tcp.send;

import com.belnelio.k51.bean.tcp.common.SocketPackage;
import com.belnelio.k51.bean.tcp.common.SocketPackageHead;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * 心跳数据包
 */
public class KeepAlivePacket {
    private static final int PACKAGE_HEADER_LENGTH = 6;//数据包头长度


    public static byte[] encodeKeepAlivePacket() {
        //创建数据包头(只发一个就好了)
        int bodyLength = 0;
        //创建 ByteBuffer(盛放一个完整的包)
        ByteBuffer buf = ByteBuffer.allocate(PACKAGE_HEADER_LENGTH);
        buf = buf.order(ByteOrder.LITTLE_ENDIAN);
        SocketPackage pac = new SocketPackage();
        pac.packageHead = new SocketPackageHead();
        // A zero body length keeps the header consistent with the 6-byte allocation; a longer
        // header buffer would make put throw BufferOverflowException.
        ByteBuffer bufHead = pac.packageHead.encodePackageHead(202, bodyLength);
        //放到ByteBuffer(只含有包头数据)
        buf.put(bufHead);
        //转换成实际的数据包
        byte[] keepAlivePackage = buf.array();
        return keepAlivePackage;
    }
}
