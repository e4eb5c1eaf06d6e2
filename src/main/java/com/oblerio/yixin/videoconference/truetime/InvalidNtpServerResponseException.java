/*
 * An IOException for an unacceptable NTP server reply, carrying which property failed along with
 * its actual and expected values.
 */
package com.oblerio.yixin.videoconference.truetime;

import java.io.IOException;
import java.util.Locale;

public class InvalidNtpServerResponseException extends IOException {

    public final String property;
    public final float actualValue;
    public final float expectedValue;

    /**
     * Message-only form, where the fields fall back to "na" and zero.
     */
    InvalidNtpServerResponseException(String errorMessage) {
        super(errorMessage);
        this.property = "na";
        this.expectedValue = 0;
        this.actualValue = 0;
    }

    /**
     * The message is a format pattern filled with property, actualValue and expectedValue in that
     * order, under the device's default locale.
     */
    InvalidNtpServerResponseException(String message, String property, float actualValue, float expectedValue) {
        super(String.format(Locale.getDefault(), message, property, actualValue, expectedValue));
        this.property = property;
        this.actualValue = actualValue;
        this.expectedValue = expectedValue;
    }

}
