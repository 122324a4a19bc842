package com.vmware.vrni.model.vrni;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The entities of a search, and each one's VM name and weight by model key. Entities is an empty
 * list until set.
 */
public class EntitySet {

	private List<EntityObject> entities = new ArrayList<EntityObject>();
	private Map<String, ModelKey> modelKeyMap;

	public List<EntityObject> getEntities() {
		return entities;
	}

	public void setEntities(List<EntityObject> entities) {
		this.entities = entities;
	}

	public Map<String, ModelKey> getModelKeyMap() {
		return modelKeyMap;
	}

	public void setModelKeyMap(Map<String, ModelKey> modelKeyMap) {
		this.modelKeyMap = modelKeyMap;
	}
}
