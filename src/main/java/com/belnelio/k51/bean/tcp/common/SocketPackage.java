package com.belnelio.k51.bean.tcp.common;

/**
 * socket数据包
 *
 */

public class SocketPackage
{
    /** 包头内容
     */
    public SocketPackageHead packageHead;
    /** 包体内容
     */
    public  SocketPackageBody packageBody;
}
