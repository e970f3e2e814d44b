package com.beltavia.taxcloud.attachment;

import com.beltavia.core.consistency.model.ConsistencyMode;
import com.beltavia.core.consistency.model.impl.DefaultConsistencyMode;
import com.beltavia.core.datamodel.DataModel;
import com.beltavia.module.domain.api.DomainModelPackage;
import com.beltavia.taxcloud.session.SessionFactory;
import com.beltavia.taxcloud.session.Session;

public class SessionProviderImpl implements SessionFactory {
  public Session create (DomainModelPackage pkg, DataModel.Option option) {
    return create(pkg, option, new DefaultConsistencyMode());
  }
  
  public Session create (DomainModelPackage pkg, DataModel.Option option, ConsistencyMode mode) {
	  return create(pkg, option, mode, null);
  }

  public Session create (DomainModelPackage pkg, DataModel.Option option, ConsistencyMode mode, Options options) {
    return new AttachmentModelFacade(pkg, option, mode, options);
  }
}
