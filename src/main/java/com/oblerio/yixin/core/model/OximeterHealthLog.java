/*
 * Extends BaseHealthLog with a serialized holder of a maximum and a minimum reading, both kept as
 * strings.
 */
package com.oblerio.yixin.core.model;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;

import java.io.Serializable;

/**
 * 血氧
 */
public class OximeterHealthLog extends BaseHealthLog {

    private static final long serialVersionUID = 1L;

    /**
     * ORMLite persists this as one column of serialized bytes. OximeterModel must stay
     * Serializable and keep its serialVersionUID for existing rows to load.
     */
    @DatabaseField(dataType = DataType.SERIALIZABLE)
    private OximeterModel metricsAttributeMap;

    public OximeterModel getMetricsAttributeMap() {
        return metricsAttributeMap;
    }

    public void setMetricsAttributeMap(OximeterModel metricsAttributeMap) {
        this.metricsAttributeMap = metricsAttributeMap;
    }

    public static class OximeterModel implements Serializable {

        private static final long serialVersionUID = 1L;

        /**
         * Text as given. Nothing here parses it or checks that it is not below minValue.
         */
        private String maxValue;

        private String minValue;

        public String getMaxValue() {
            return maxValue;
        }

        public void setMaxValue(String maxValue) {
            this.maxValue = maxValue;
        }

        public String getMinValue() {
            return minValue;
        }

        public void setMinValue(String minValue) {
            this.minValue = minValue;
        }
    }
}
