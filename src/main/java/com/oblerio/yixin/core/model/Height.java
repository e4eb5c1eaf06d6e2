/*
 * Height log entry: BaseHealthLog plus an inner model holding the height. OrmLite persists the
 * model as one serialized column.
 */
package com.oblerio.yixin.core.model;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;

import java.io.Serializable;

/**
 * 身高
 */
public class Height extends BaseHealthLog {
    private static final long serialVersionUID = -7539259194981668028L;

    @DatabaseField(dataType = DataType.SERIALIZABLE)
    private HeightModel metricsAttributeMap;

    /**
     * A non-static inner class like Glycemia's model; it needs an enclosing Height and keeps a
     * reference to it.
     */
    public class HeightModel implements Serializable {

        private static final long serialVersionUID = 2639801685918697148L;
        /**
         * Kept as text; no unit or number parsing happens here.
         */
        @DatabaseField
        private String height;

        public String getHeight() {
            return height;
        }

        public void setHeight(String height) {
            this.height = height;
        }

    }

    public HeightModel getMetricsAttributeMap() {
        return metricsAttributeMap;
    }

    public void setMetricsAttributeMap(HeightModel metricsAttributeMap) {
        this.metricsAttributeMap = metricsAttributeMap;
    }

}
