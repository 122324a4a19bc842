/*
 * Mutable bean pairing a model key with a VM name and a weight; the no-argument constructor leaves
 * all three null until the setters run.
 */
package com.vmware.vrni.model.vrni;

public class ModelKey {

	private String modelKey;
	private String vmName;
	private Long weight;
	
	
	public ModelKey(){}
	
	public String getModelKey() {
		return modelKey;
	}
	public void setModelKey(String modelKey) {
		this.modelKey = modelKey;
	}
	public String getVmName() {
		return vmName;
	}
	public void setVmName(String vmName) {
		this.vmName = vmName;
	}
	public Long getWeight() {
		return weight;
	}
	public void setWeight(Long weight) {
		this.weight = weight;
	}
	
	
	
}
