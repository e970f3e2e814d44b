/*
 * Creates sessions as AttachmentModelFacade objects from a domain model package, data model
 * option, consistency mode and options, with the shorter create overloads filling in a
 * DefaultConsistencyMode and then null options. createQuery looks up the package through the
 * license service by domain model id, so setLicenseService must run first.
 */
package com.beltavia.taxcloud.attachment;

import com.beltavia.core.consistency.model.ConsistencyMode;
import com.beltavia.core.consistency.model.impl.DefaultConsistencyMode;
import com.beltavia.core.datamodel.DataModel;
import com.beltavia.core.domain.DomainModel;
import com.beltavia.module.domain.api.DomainModelPackage;
import com.beltavia.taxcloud.service.DataModelFactory;
import com.beltavia.taxcloud.service.DomainContext;
import com.beltavia.taxcloud.service.LicenseService;
import com.beltavia.taxcloud.session.SessionFactory;
import com.beltavia.taxcloud.session.Session;

public class SessionProviderImpl implements SessionFactory, DataModelFactory {
  public Session create (DomainModelPackage pkg, DataModel.Option option) {
    return create(pkg, option, new DefaultConsistencyMode());
  }
  
  public Session create (DomainModelPackage pkg, DataModel.Option option, ConsistencyMode mode) {
	  return create(pkg, option, mode, null);
  }

  public Session create (DomainModelPackage pkg, DataModel.Option option, ConsistencyMode mode, Options options) {
    return new AttachmentModelFacade(pkg, option, mode, options);
  }

  /**
   * Null until setLicenseService sets it.
   */
  private LicenseService licenseService;

  public void setLicenseService(LicenseService licenseService) {
    this.licenseService = licenseService;
  }

  /** a session on the data model, made with the package the domain model's module handed in */
  public DomainContext createQuery(DomainModel domainModel, DataModel dataModel) {
    // dataModel must itself be a DataModel.Option, or the cast throws ClassCastException. Mode and
    // options go through as null, not as the default mode.
    return create(licenseService.getModel(domainModel.getId()), (DataModel.Option) dataModel, null, null);
  }
}
