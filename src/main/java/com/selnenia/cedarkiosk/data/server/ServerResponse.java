/*
 * Reply envelope for every endpoint: Identity 1 marks success, Msg holds refusal text, and Data
 * holds the payload string.
 */
package com.selnenia.cedarkiosk.data.server;

public class ServerResponse {
    public int Identity;
    public String Msg;
    public String Data;
}
