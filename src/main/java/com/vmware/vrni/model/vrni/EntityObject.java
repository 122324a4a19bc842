/*
 * Holds one entity of a metrics request: the metric names, a start and end date, the
 * indicativeValues and defaultValue settings and a model key. Because it extends JsonModel,
 * toString() writes the Jackson JSON of its getter-exposed properties, so renaming a getter
 * renames that property in the JSON. It is listed under EntitySet's entities, and its modelKey
 * matches a key of that set's modelKeyMap.
 */
package com.vmware.vrni.model.vrni;

import com.vmware.vrni.model.JsonModel;

import java.util.List;

/**
 * One entity of a metrics request: the metrics asked for over a time range.
 */
public class EntityObject extends JsonModel {

	private List<String> metricNames;
	private long startDate;
	private long endDate;
	private boolean indicativeValues;
	private long defaultValue;
	/**
	 * Same key that EntitySet's modelKeyMap uses for the entity's VM name and weight.
	 */
	private String modelKey;

	public List<String> getMetricNames() {
		return metricNames;
	}

	public void setMetricNames(List<String> metricNames) {
		this.metricNames = metricNames;
	}

	public long getStartDate() {
		return startDate;
	}

	public void setStartDate(long startDate) {
		this.startDate = startDate;
	}

	public long getEndDate() {
		return endDate;
	}

	public void setEndDate(long endDate) {
		this.endDate = endDate;
	}

	public boolean isIndicativeValues() {
		return indicativeValues;
	}

	public void setIndicativeValues(boolean indicativeValues) {
		this.indicativeValues = indicativeValues;
	}

	public long getDefaultValue() {
		return defaultValue;
	}

	public void setDefaultValue(long defaultValue) {
		this.defaultValue = defaultValue;
	}

	public String getModelKey() {
		return modelKey;
	}

	public void setModelKey(String modelKey) {
		this.modelKey = modelKey;
	}
}
