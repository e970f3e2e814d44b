/*
 * Keeps domain model packages keyed by their domain model id. bindModel and unbindModel change the
 * map, while getModel, getModelIds and getDomainModel read it, and every access synchronizes on
 * the map itself.
 */
package com.beltavia.taxcloud.attachment;

import com.beltavia.core.domain.DomainException;
import com.beltavia.core.domain.DomainModel;
import com.beltavia.core.domain.DomainException.ErrorCode;
import com.beltavia.module.domain.api.DomainModelPackage;
import com.beltavia.taxcloud.service.DomainModelService;
import com.beltavia.taxcloud.service.LicenseService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DomainModelRegistry implements LicenseService, DomainModelService {
  private static final Logger logger = LoggerFactory.getLogger(LicenseService.class);

  private Map<String, DomainModelPackage> modelsById;

  public DomainModelRegistry() {
    modelsById = new HashMap<String, DomainModelPackage>();
  }

  @Override
  public DomainModelPackage getModel(String modelId) {
    // Unknown ids throw a DomainException with UNKNOWN_DOMAIN_MODEL instead of returning null, so
    // callers such as getDomainModel never see null.
    synchronized (modelsById) {
      DomainModelPackage domainModel = modelsById.get(modelId);
      if (domainModel == null) {
        throw new DomainException(ErrorCode.UNKNOWN_DOMAIN_MODEL, "Unknown DomainModel", new Object[] { modelId });
      }
      return domainModel;
    }
  }
  
  /**
   * Returns a copy of the ids of all registered domain models.
   */
  public List<String> getModelIds() {
    synchronized (modelsById) {
      List<String> list = new ArrayList<String>(modelsById.size());
      for (String key : modelsById.keySet()) {
        list.add(key);
      }
      return list;
    }
  }


  /**
   * The package and its domain model must be non-null. Binding an id that is already present
   * replaces the earlier package.
   */
  public void bindModel(DomainModelPackage module) {
    final String modelId = module.getDomainModel().getId();
    logger.debug("bind model {}", modelId);
    synchronized (modelsById) {
      modelsById.put(modelId, module);
    }
  }

  /**
   * Removal is by id, so unbinding any package with the same model id removes whichever package is
   * currently bound. A null package or domain model is ignored.
   */
  public void unbindModel(DomainModelPackage module) {
    if (module == null || module.getDomainModel() == null) {
      return;
    }
    final String modelId = module.getDomainModel().getId();
    logger.debug("unbind model {}", modelId);
    synchronized (modelsById) {
      modelsById.remove(modelId);
    }
  }

  @Override
  public DomainModel getDomainModel(String modelId) {
    return getModel(modelId).getDomainModel();
  }

}
