package com.belnelio.k51.bean.http;

import java.io.Serializable;

/**
 * One of a room's latest messages (Poster.latest_10); nothing reads its members.
 */
public class LatestMsgBean implements Serializable {
}
