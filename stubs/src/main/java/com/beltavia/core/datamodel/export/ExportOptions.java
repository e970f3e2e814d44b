// Stand-in for the maker's data-model export: options of one export (none are needed here).
package com.beltavia.core.datamodel.export;

public class ExportOptions {
}
