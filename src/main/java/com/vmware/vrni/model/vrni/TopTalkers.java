/*
 * Holds four lists of top-talker entries, one for each measure: flow volume, traffic rate, session
 * count and flow count, each set and read through its bean accessors.
 */
package com.vmware.vrni.model.vrni;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.List;

public class TopTalkers {

	List<TopTalkerEntry> flowVolume;
	List<TopTalkerEntry> trafficRate;
	List<TopTalkerEntry> sessionCount;
	List<TopTalkerEntry> flowCount;

	public void setFlowVolume(List<TopTalkerEntry> flowVolume) {
		this.flowVolume = flowVolume;
	}

	public List<TopTalkerEntry> getFlowVolume() {
		return flowVolume;
	}

	public void setTrafficRate(List<TopTalkerEntry> trafficRate) {
		this.trafficRate = trafficRate;
	}

	public List<TopTalkerEntry> getTrafficRate() {
		return trafficRate;
	}

	public void setSessionCount(List<TopTalkerEntry> sessionCount) {
		this.sessionCount = sessionCount;
	}

	public List<TopTalkerEntry> getSessionCount() {
		return sessionCount;
	}

	public void setFlowCount(List<TopTalkerEntry> flowCount) {
		this.flowCount = flowCount;
	}

	public List<TopTalkerEntry> getFlowCount() {
		return flowCount;
	}
	
	/**
	 * Serializes this object to JSON with a fresh Jackson ObjectMapper, which finds the lists
	 * through the public getters; on a JsonProcessingException the trace is printed and null is
	 * returned instead of text.
	 */
	@Override
	public String toString(){
		try {
			return new ObjectMapper().writeValueAsString(this);
		} catch (JsonProcessingException e) {
			e.printStackTrace();
		}
		return null;
	}
}
