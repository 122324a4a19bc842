package com.vmware.vrni.model.vrni;

/**
 * One talker, or pair of talkers, with its value as display text.
 */
public class TopTalkerEntry {

	private String name;
	private String count;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getCount() {
		return count;
	}

	public void setCount(String count) {
		this.count = count;
	}
}
