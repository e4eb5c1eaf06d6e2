/*
 * Health-log entry for step counts. BaseHealthLog supplies the common record fields, and the count
 * itself sits in a nested StepModel stored as a single serialized column.
 */
package com.oblerio.yixin.core.model;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;

import java.io.Serializable;

public class Step extends BaseHealthLog {
    @DatabaseField(dataType = DataType.SERIALIZABLE)
    private StepModel metricsAttributeMap;

    public StepModel getMetricsAttributeMap() {
        return this.metricsAttributeMap;
    }

    public void setMetricsAttributeMap(StepModel metricsAttributeMap) {
        this.metricsAttributeMap = metricsAttributeMap;
    }

    /**
     * A non-static inner class, so each StepModel needs an enclosing Step (step.new StepModel()).
     */
    public class StepModel implements Serializable{
        @DatabaseField
        private String count;

        //步数
        public String getCount() {
            return count;
        }
        public void setCount(String count) {
            this.count = count;
        }
    }
}
