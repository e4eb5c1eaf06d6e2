/*
 * Health-log entry for body weight. BaseHealthLog supplies the common fields, and the value sits
 * in a nested WeightModel stored as one serialized column.
 */
package com.oblerio.yixin.core.model;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;

import java.io.Serializable;

public class Weight extends BaseHealthLog {
	private static final long serialVersionUID = -7539259194981668028L;
    @DatabaseField(dataType = DataType.SERIALIZABLE)
    private WeightModel metricsAttributeMap;

    public WeightModel getMetricsAttributeMap() {
        return metricsAttributeMap;
    }

    public void setMetricsAttributeMap(WeightModel metricsAttributeMap) {
        this.metricsAttributeMap = metricsAttributeMap;
    }

    /**
     * A non-static inner class, so it needs an enclosing Weight (weight.new WeightModel()), and
     * Java serialization writes that enclosing Weight along with it.
     */
    public class WeightModel implements Serializable{

		private static final long serialVersionUID = 4826312050939872698L;
		@DatabaseField
        private String weight;
        public WeightModel(){}
        public String getWeight() {
            return weight;
        }
        public void setWeight(String weight) {
            this.weight = weight;
        }
    }
}
