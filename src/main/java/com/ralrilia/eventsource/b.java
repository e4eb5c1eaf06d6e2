/*
 * Declares five callbacks taking nothing, an event string, an event with a MessageEvent, a
 * Throwable, or a boolean.
 */
package com.ralrilia.eventsource;

public interface b {
    void c() throws Exception;

    void a(String event) throws Exception;

    void a(String event, MessageEvent messageEvent) throws Exception;

    void a(Throwable t);

    void a(boolean stateCode);
}
