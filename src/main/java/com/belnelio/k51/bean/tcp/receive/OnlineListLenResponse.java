/*
 * Holds an ecode for an online-list-length command; run is empty, so receiving this command
 * publishes nothing and fills no field.
 */
package com.belnelio.k51.bean.tcp.receive;

/**
 * onlineListLen
 *
 */
public class OnlineListLenResponse extends CMDBean{
  public static final String ACTION = "com.belnelio.k51.bean.tcp.receive.OnlineListLenResponse";
  
  private int ecode; //int
  public int getEcode() {
    return ecode;
  }
  public void setEcode(int ecode) {
    this.ecode = ecode;
  }
  
    @Override
    public void run() {
      
    }
}
