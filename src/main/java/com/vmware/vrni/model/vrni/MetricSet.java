/*
 * Holds one metric reading: timestamp, value and unit, all kept as strings.
 */
package com.vmware.vrni.model.vrni;

public class MetricSet {
	public String timestamp;
	public String value;
	public String unit;
	
	public MetricSet(String timestamp, String value, String unit){
		this.timestamp = timestamp;
		this.value = value;
		this.unit = unit;
	}
}
