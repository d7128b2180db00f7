/*
 * Builds the packet that asks for the online list length. A JSON object holding num becomes one
 * 'A' body segment after a header encoded with 204, in one buffer sized header plus body.
 */
package com.belnelio.k51.bean.tcp.send;

import com.belnelio.k51.bean.tcp.common.SocketPackage;
import com.belnelio.k51.bean.tcp.common.SocketPackageBody;
import com.belnelio.k51.bean.tcp.common.SocketPackageHead;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取在线列表长度数据包
 */
public class OnlineListLenPacket {
    private static final int PACKAGE_HEADER_LENGTH = 6;//数据包头长度


    public static byte[] encodeOnlineListLen( int num) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("num",num);
        } catch (JSONException e) {
            // If put throws, the trace is printed and the packet carries an empty JSON object.
            e.printStackTrace();
        }
        String jsonString = jsonObject.toString();
        byte[] jsonBytes = jsonString.getBytes();
        //创建数据包体(只发一个就好了)
        int bodyLength = jsonBytes.length + 3;
        //创建 ByteBuffer(盛放一个完整的包)
        ByteBuffer buf = ByteBuffer.allocate(bodyLength + PACKAGE_HEADER_LENGTH);
        buf = buf.order(ByteOrder.LITTLE_ENDIAN);
        SocketPackage pac = new SocketPackage();
        pac.packageHead = new SocketPackageHead();
        pac.packageBody = new SocketPackageBody();
        // The body length is the JSON bytes plus 3; e.g. {"num":50} is 10 bytes, so 13, and the
        // packet is 19 bytes long.
        ByteBuffer bufHead = pac.packageHead.encodePackageHead(204, bodyLength);
        //放到ByteBuffer(只含有包头数据)
        buf.put(bufHead);
        //创建数据包体
        ByteBuffer bufBody = pac.packageBody.encodePacketBody((byte) 'A', jsonString);
        //放到ByteBuffer(含有包头数据与包体数据)
        buf.put(bufBody);
        //转换成实际的数据包
        byte[] onlineListLenPac = buf.array();
        return onlineListLenPac;
    }
}
