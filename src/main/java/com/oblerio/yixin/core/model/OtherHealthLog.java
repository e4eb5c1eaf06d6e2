/*
 * Extends BaseHealthLog with a single serialized holder whose only field is a string value.
 */
package com.oblerio.yixin.core.model;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;

import java.io.Serializable;

/**
 * 其他指标
 */
public class OtherHealthLog extends BaseHealthLog {

    private static final long serialVersionUID = 1L;

    /**
     * ORMLite stores the whole holder as serialized bytes in one column. Changing the holder's
     * fields or its serialVersionUID can make stored rows unreadable.
     */
    @DatabaseField(dataType = DataType.SERIALIZABLE)
    private OtherHealthLogModel metricsAttributeMap;

    public OtherHealthLogModel getMetricsAttributeMap() {
        return metricsAttributeMap;
    }

    public void setMetricsAttributeMap(OtherHealthLogModel metricsAttributeMap) {
        this.metricsAttributeMap = metricsAttributeMap;
    }

    public static class OtherHealthLogModel implements Serializable {

        /**
         * Must stay the same for rows already written to be read back.
         */
        private static final long serialVersionUID = 1L;

        private String value;

        public String getValue() {
            return value;
        }

        public void setValue(String value) {
            this.value = value;
        }
    }
}
