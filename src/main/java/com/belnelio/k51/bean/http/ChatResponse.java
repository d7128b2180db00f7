/*
 * Adds nothing to HttpBaseResponse; it only gives this reply its own type.
 */
package com.belnelio.k51.bean.http;

public class ChatResponse extends HttpBaseResponse {
}
