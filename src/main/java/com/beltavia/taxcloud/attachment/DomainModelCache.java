/*
 * Holds domain models by id, with every map access synchronized on the map itself.
 */
package com.beltavia.taxcloud.attachment;

import com.beltavia.core.domain.DomainModel;
import com.beltavia.taxcloud.service.DomainModelStore;

import java.util.HashMap;
import java.util.Map;

public class DomainModelCache implements DomainModelStore {

	private Map<String, DomainModel> models = new HashMap<>();
	
	public DomainModelCache() {
	}

	public DomainModel findModel(String id) {
		DomainModel model = null;
		synchronized(models) {
			model = models.get(id);
		}
		return model;
	}

	/**
	 * A model whose id is already present replaces the earlier one. removeModel likewise drops
	 * whatever model has that id.
	 */
	public void addModel(DomainModel m) {
		if(m == null) return;
		synchronized(models){
			models.put(m.getId(), m);
		}
	}

	public void removeModel(DomainModel m) {
		if(m == null) return;
		synchronized(models){
			models.remove(m.getId());
		}
	}
}
