// Stand-in for ui-definitions: rounding of an amount input.
package com.beltavia.ui.definitions.domain.jaxb;

public enum EnumRounding {
    NO_ROUNDING, ROUND_0001, ROUND_001, ROUND_01, ROUND_05, ROUND_0, ROUND_1, ROUND_INTEGER
}
