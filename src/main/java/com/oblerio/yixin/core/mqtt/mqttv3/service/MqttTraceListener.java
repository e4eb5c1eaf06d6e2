/*
 * Receives the push client's debug lines, errors and caught exceptions, each with the sender's
 * tag.
 */
package com.oblerio.yixin.core.mqtt.mqttv3.service;

/**
 * 推送连接的跟踪日志
 */
public interface MqttTraceListener {

    void traceDebug(String tag, String message);

    void traceError(String tag, String message);

    void traceException(String tag, String message, Exception e);
}
