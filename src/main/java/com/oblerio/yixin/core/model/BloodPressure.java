/*
 * Holds a blood pressure log entry whose readings live in a nested model of four text fields: high
 * pressure, low pressure, heart beat and mood. The entry keeps the model in one field that ORMLite
 * writes as a Java-serialized value, so the whole model is read and saved together with its owning
 * entry.
 */
package com.oblerio.yixin.core.model;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;

import java.io.Serializable;

/**
 * 血压
 *
 */
public class BloodPressure extends BaseHealthLog {

	private static final long serialVersionUID = -8079329896973798807L;

	/**
	 * ORMLite stores the whole model as serialized bytes in one column, so its four readings are
	 * saved and loaded together.
	 */
	@DatabaseField(dataType = DataType.SERIALIZABLE)
	private BloodPressureModel metricsAttributeMap;

	public BloodPressureModel getMetricsAttributeMap() {
		return metricsAttributeMap;
	}

	public void setMetricsAttributeMap(BloodPressureModel metricsAttributeMap) {
		this.metricsAttributeMap = metricsAttributeMap;
	}

	public class BloodPressureModel implements Serializable {

		private static final long serialVersionUID = -3449630902762413597L;

		/**
		 * 高压
		 */
		@DatabaseField
		private String highPressure;
		/**
		 * 低压
		 */
		@DatabaseField
		private String lowPressure;
		/**
		 * 心跳
		 */
		@DatabaseField
		private String heartHit;
		/**
		 * 心情
		 */
		@DatabaseField
		private String mood;

		/**
		 * @return 高压
		 */
		public String getHighPressure() {
			return highPressure;
		}

		/**
		 * @param highPressure
		 *            高压
		 */
		public void setHighPressure(String highPressure) {
			this.highPressure = highPressure;
		}

		/**
		 * @return 低压
		 */
		public String getLowPressure() {
			return lowPressure;
		}

		/**
		 * @param lowPressure
		 *            低压
		 */
		public void setLowPressure(String lowPressure) {
			this.lowPressure = lowPressure;
		}

		/**
		 * @return 心跳
		 */
		public String getHeartHit() {
			return heartHit;
		}

		/**
		 * @param heartHit
		 *            心跳
		 */
		public void setHeartHit(String heartHit) {
			this.heartHit = heartHit;
		}

		/**
		 * @return 心情
		 */
		public String getMood() {
			return mood;
		}

		/**
		 * @param mood
		 *            心情
		 */
		public void setMood(String mood) {
			this.mood = mood;
		}
	}

}
