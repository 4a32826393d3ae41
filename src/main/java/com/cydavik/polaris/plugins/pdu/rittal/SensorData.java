/*
 * Mutable holder for one sensor's reading, filled field by field by the collector and kept only
 * when its type suits the unit's device type.
 */
package com.cydavik.polaris.plugins.pdu.rittal;

import java.util.Date;

public class SensorData {

	private String sensorName;
	/**
	 * The 1-based sensor index that was appended to the table OIDs to read this sensor.
	 */
	private Integer sensorIdentifier; 
	private Integer sensorType; 
	/**
	 * Raw integer reading as the agent returned it, with no scaling.
	 */
	private Integer sensorValue;
	private Integer sensorStatus; 
	/**
	 * Time the collector received this sensor's reply, not a time reported by the device.
	 */
	private Date readingTime;
	
	public void setReadingTime(Date date) {
		readingTime = date;
	}
	
	public Date getReadingTime() {
		return readingTime;
	}
	
	public String getSensorName() {
		return sensorName;
	}

	public void setSensorName(final String sensorName) {
		this.sensorName = sensorName;
	}
	
	public Integer getIdentifier() {
		return sensorIdentifier;
	}
	
	public void setIdentifier(Integer sensorId) {
		sensorIdentifier = sensorId;
	}
	
	public Integer getSensorStatus() {
		return sensorStatus;
	}
	
	public void setSensorStatus(Integer sensorStat) {
		sensorStatus = sensorStat;
	}
	
	public Integer getSensorType() {
		return sensorType;
	}
	
	public void setSensorType(Integer sensorType) {
		this.sensorType = sensorType;
	}

	public Integer getSensorValue() {
		return sensorValue;
	}
	
	public void setSensorValue(Integer sensorValue) {
		this.sensorValue = sensorValue;
	}
}
