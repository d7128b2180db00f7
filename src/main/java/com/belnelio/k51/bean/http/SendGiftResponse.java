/*
 * Adds no fields or methods to HttpBaseResponse; it is only a distinct type.
 */
package com.belnelio.k51.bean.http;

public class SendGiftResponse extends HttpBaseResponse {
}
