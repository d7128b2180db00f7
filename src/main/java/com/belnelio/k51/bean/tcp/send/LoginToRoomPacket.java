/*
 * Builds the room-login packet from a user id and a room id. A timestamp and an MD5 sign form the
 * first JSON segment, tagged 'A', and a platform object forms the second, tagged 'B'. Both follow
 * a header encoded with 1 and their combined length, all in one exactly sized buffer.
 */
package com.belnelio.k51.bean.tcp.send;

import com.belnelio.k51.bean.tcp.common.SocketPackage;
import com.belnelio.k51.bean.tcp.common.SocketPackageBody;
import com.belnelio.k51.bean.tcp.common.SocketPackageHead;
import com.belnelio.k51.util.Util;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录房间数据包
 */
public class LoginToRoomPacket {
    private static final int PACKAGE_HEADER_LENGTH = 6;//数据包头长度


    public static byte[] encodeLoginToRoomPacket(int uid, int roomid) {

        //对字符串进行MD5签名
        String timestamp = Util.getTimestamp();
        // The sign joins decimal strings with no separator, e.g. uid 12 and roomid 345 give
        // "12345" then the timestamp and a fixed suffix; the same timestamp string is sent in the
        // JSON below.
        String sign = Util.getMd5(String.valueOf(uid) + String.valueOf(roomid) + timestamp + "123456789");
        //数据包体登录信息json对象
        JSONObject loginJson = new JSONObject();
        try {
            loginJson.put("sign", sign);
            // Integer.parseInt throws NumberFormatException if the timestamp string is not a plain
            // int, aborting the whole encode.
            loginJson.put("timestamp", Integer.parseInt(timestamp));
            loginJson.put("roomid", roomid);
            loginJson.put("uid", uid);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String loginJsonString = loginJson.toString();
        //数据包体登录信息json字节数组
        byte[] loginJsonBytes = loginJsonString.getBytes();

        //数据包体plat字段json对象
        JSONObject platJson = new JSONObject();
        try {
            platJson.put("plat", "android");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String platJsonString = platJson.toString();
        byte[] platJsonBytes = platJsonString.getBytes();
        //创建数据包体(两段包体各有3字节的附加数据)
        int bodyLength = loginJsonBytes.length + platJsonBytes.length + 6;
        //创建 ByteBuffer(盛放一个完整的包)
        ByteBuffer buf = ByteBuffer.allocate(bodyLength + PACKAGE_HEADER_LENGTH);
        buf = buf.order(ByteOrder.LITTLE_ENDIAN);
        SocketPackage pac = new SocketPackage();
        pac.packageHead = new SocketPackageHead();
        pac.packageBody = new SocketPackageBody();
        // The body length is both JSON byte counts plus 3 per segment, so 6 for two; it must equal
        // what the two encodePacketBody calls write, or put overflows or zero bytes stay at the
        // end.
        ByteBuffer bufHead = pac.packageHead.encodePackageHead(1, bodyLength);
        //放到ByteBuffer(只含有包头数据)
        buf.put(bufHead);
        //创建登录信息包体
        ByteBuffer bufLoginBody = pac.packageBody.encodePacketBody((byte) 'A', loginJsonString);
        //放到ByteBuffer(含有包头数据与登录信息包体)
        buf.put(bufLoginBody);
        //创建平台信息包体
        ByteBuffer bufPlatBody = pac.packageBody.encodePacketBody((byte) 'B', platJsonString);
        //放到ByteBuffer(含有包头数据与全部包体)
        buf.put(bufPlatBody);
        //转换成实际的数据包
        byte[] loginPackage = buf.array();
        return loginPackage;
    }
}
