/*
 * Immutable description of one server node: IP address, name, health status, node id and node
 * type. It has no setters, so every field is set once by the constructor. As a JsonModel, its
 * toString() gives these five as JSON properties.
 */
package com.vmware.vrni.model.vrniplugin;

import com.vmware.vrni.model.JsonModel;

public class VRNICollectorNode extends JsonModel {

	private String ipAddress;
	private String name;
	private String healthStatus;
	private String nodeId;
	private String nodeType;

	public VRNICollectorNode(String ipAddress, String name, String healthStatus, String nodeId, String nodeType) {
		this.ipAddress = ipAddress;
		this.name = name;
		this.healthStatus = healthStatus;
		this.nodeId = nodeId;
		this.nodeType = nodeType;
	}

	public String getIpAddress() {
		return ipAddress;
	}

	public String getName() {
		return name;
	}

	public String getHealthStatus() {
		return healthStatus;
	}

	public String getNodeId() {
		return nodeId;
	}

	public String getNodeType() {
		return nodeType;
	}
}
