/*
 * Blood glucose log entry: BaseHealthLog plus a top-level type string and an inner model holding
 * the value, remark, time and time-point type. OrmLite writes the whole model through Java
 * serialization into the single metricsAttributeMap column.
 */
package com.oblerio.yixin.core.model;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;

import java.io.Serializable;

/**
 * 血糖
 */
public class Glycemia extends BaseHealthLog {
    /**
     * Kept fixed so that rows already holding serialized data still load.
     */
    private static final long serialVersionUID = 6438721089245649969L;

    @DatabaseField(dataType = DataType.SERIALIZABLE)
    private GlycemiaModel metricsAttributeMap;

    /**
     * A separate column from the model's own type field. The two are set independently.
     */
    @DatabaseField
    private String type;

    /**
     * A non-static inner class, so creating one needs an enclosing Glycemia (e.g. log.new
     * GlycemiaModel()). It holds a reference to that object, which is part of its serialized form.
     */
    public class GlycemiaModel implements Serializable {
        private static final long serialVersionUID = -2297405134091704944L;
        /**
         * 血糖
         */
        @DatabaseField
        private String glycemia;

        /**
         * 备注
         */
        @DatabaseField
        private String remark;

        /**
         * 时间
         */
        @DatabaseField
        private String time;

        /**
         * 当前血糖时间点
         */
        @DatabaseField
        private String type;

        public String getGlycemia() {
            return glycemia;
        }

        public void setGlycemia(String glycemia) {
            this.glycemia = glycemia;
        }

        public String getRemark() {
            return remark;
        }

        public void setRemark(String remark) {
            this.remark = remark;
        }

        public String getTime() {
            return time;
        }

        public void setTime(String time) {
            this.time = time;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }
    }

    public GlycemiaModel getMetricsAttributeMap() {
        return metricsAttributeMap;
    }

    public void setMetricsAttributeMap(GlycemiaModel metricsAttributeMap) {
        this.metricsAttributeMap = metricsAttributeMap;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

}
