// Stand-in for the maker's consistency io: reads consistency findings back onto the scopes of a data model.
package com.beltavia.core.consistency.io;

import com.beltavia.core.consistency.io.binary.ConsistencyData;
import com.beltavia.core.datamodel.DataModel;

import java.io.IOException;

public interface ConsistencyReader {

    void read(ConsistencyData data, DataModel model) throws IOException;
}
