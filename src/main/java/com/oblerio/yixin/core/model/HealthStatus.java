/*
 * Health status log entry: BaseHealthLog plus a model carrying the status text and a URL to open.
 * No field here carries an OrmLite annotation. Serial warnings are suppressed instead of declaring
 * a serialVersionUID.
 */
package com.oblerio.yixin.core.model;

import java.io.Serializable;

/**
 * 健康状态
 */
@SuppressWarnings("serial")
public class HealthStatus extends BaseHealthLog {

    private HealthStatusModel metricsAttributeMap;

    /**
     * A non-static inner class, so an instance needs an enclosing HealthStatus and keeps a
     * reference to it.
     */
    public class HealthStatusModel implements Serializable {

        /**
         * 健康状态
         */
        private String content;

        /**
         * 跳转地址
         */
        private String forwordUrl;

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public String getForwordUrl() {
            return forwordUrl;
        }

        public void setForwordUrl(String forwordUrl) {
            this.forwordUrl = forwordUrl;
        }
    }

    public HealthStatusModel getMetricsAttributeMap() {
        return metricsAttributeMap;
    }

    public void setMetricsAttributeMap(HealthStatusModel metricsAttributeMap) {
        this.metricsAttributeMap = metricsAttributeMap;
    }

}
