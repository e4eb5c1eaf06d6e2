package com.ralrilia.eventsource;

import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLEngine;

/**
 * Creates a TLS SSLEngine with the default key and trust managers, or null if that fails.
 */
public class d {
    SSLEngine a() {
        SSLEngine result = null;
        try {
            SSLContext context = SSLContext.getInstance("TLS");
            try {
                // Null arguments select the platform's default key managers, trust managers and
                // random source.
                context.init(null, null, null);
                result = context.createSSLEngine();
            } catch (KeyManagementException e) {
                // Failed to initialize the SSLContext
            }
        } catch (NoSuchAlgorithmException e) {
            // Unknown TLS algorithm
        }
        // Null when either step fails, so callers must check before using the engine.
        return result;
    }
}
