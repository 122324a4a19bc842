/*
 * A named count whose natural order is ascending by count alone, with JSON from JsonModel's
 * toString().
 */
package com.vmware.vrni.model.vrni;

import com.vmware.vrni.model.JsonModel;

/**
 * A name and its count, ordered by count.
 */
public class Metric extends JsonModel implements Comparable<Metric> {

	private String name;
	private long count;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public long getCount() {
		return count;
	}

	public void setCount(long count) {
		this.count = count;
	}

	@Override
	public int compareTo(Metric other) {
		// Long.compare cannot overflow as subtraction could; counts 3 and 5 give a negative
		// result, and equal counts compare as 0 whatever the names.
		return Long.compare(count, other.count);
	}
}
