/*
 * Declares three overloads that open a Session on a domain model package, each adding one
 * parameter in turn: the data model option, then a consistency mode, then Options. Options holds a
 * single flag.
 */
package com.beltavia.taxcloud.session;

import com.beltavia.core.consistency.model.ConsistencyMode;
import com.beltavia.core.datamodel.DataModel;
import com.beltavia.module.domain.api.DomainModelPackage;

/**
 * Makes sessions on a data model of a domain model package.
 */
public interface SessionFactory
{
    Session create(DomainModelPackage pkg, DataModel.Option option);

    Session create(DomainModelPackage pkg, DataModel.Option option, ConsistencyMode mode);

    Session create(DomainModelPackage pkg, DataModel.Option option, ConsistencyMode mode, Options options);

    /**
     * Options of a session.
     */
    class Options
    {
        /**
         * Starts false, so a new Options leaves imported values off until the flag is set.
         */
        private boolean importedValueEnabled;

        public boolean isImportedValueEnabled()
        {
            return importedValueEnabled;
        }

        public void setImportedValueEnabled(boolean importedValueEnabled)
        {
            this.importedValueEnabled = importedValueEnabled;
        }
    }
}
