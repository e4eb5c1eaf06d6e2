/*
 * Extends BaseHealthLog with a serialized holder of one temperature reading kept as a string.
 */
package com.oblerio.yixin.core.model;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;

import java.io.Serializable;

/**
 * 体温
 */
public class Temperature extends BaseHealthLog {

    private static final long serialVersionUID = 1L;

    /**
     * ORMLite stores TemperatureModel as serialized bytes in one column. Its fields and
     * serialVersionUID must stay compatible for old rows to load.
     */
    @DatabaseField(dataType = DataType.SERIALIZABLE)
    private TemperatureModel metricsAttributeMap;

    public TemperatureModel getMetricsAttributeMap() {
        return metricsAttributeMap;
    }

    public void setMetricsAttributeMap(TemperatureModel metricsAttributeMap) {
        this.metricsAttributeMap = metricsAttributeMap;
    }

    public static class TemperatureModel implements Serializable {

        private static final long serialVersionUID = 1L;

        /**
         * Text as given, so callers parse it.
         */
        private String temperature;

        public String getTemperature() {
            return temperature;
        }

        public void setTemperature(String temperature) {
            this.temperature = temperature;
        }
    }
}
