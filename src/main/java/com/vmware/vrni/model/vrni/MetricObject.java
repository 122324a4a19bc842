/*
 * One entity's model key, VM name, weight and list of MetricSet series, as an element of
 * MetricResultSet's list. Its JSON comes only through the wrapping set, since it is not a
 * JsonModel itself.
 */
package com.vmware.vrni.model.vrni;

import java.util.List;

/**
 * One entity's VM, weight and scaled metric series.
 */
public class MetricObject {

	private String modelKey;
	private String vm;
	/**
	 * Boxed, so the weight stays null until set rather than reading as 0.
	 */
	private Long weight;
	private List<MetricSet> metricValues;

	public String getModelKey() {
		return modelKey;
	}

	public void setModelKey(String modelKey) {
		this.modelKey = modelKey;
	}

	public String getVm() {
		return vm;
	}

	public void setVm(String vm) {
		this.vm = vm;
	}

	public Long getWeight() {
		return weight;
	}

	public void setWeight(Long weight) {
		this.weight = weight;
	}

	public List<MetricSet> getMetricValues() {
		return metricValues;
	}

	public void setMetricValues(List<MetricSet> metricValues) {
		this.metricValues = metricValues;
	}
}
