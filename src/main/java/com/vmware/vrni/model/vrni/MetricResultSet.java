/*
 * Wraps a list of MetricObject; as a JsonModel its JSON is one metricResultSet array, the name the
 * top-N test reads.
 */
package com.vmware.vrni.model.vrni;

import com.vmware.vrni.model.JsonModel;

import java.util.List;

public class MetricResultSet extends JsonModel {

	private List<MetricObject> metricResultSet;

	public List<MetricObject> getMetricResultSet() {
		return metricResultSet;
	}

	public void setMetricResultSet(List<MetricObject> metricResultSet) {
		this.metricResultSet = metricResultSet;
	}
}
