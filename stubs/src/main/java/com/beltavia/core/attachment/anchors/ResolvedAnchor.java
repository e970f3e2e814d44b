// Stand-in for the maker's domain-model engine: an anchor resolved for one language.
package com.beltavia.core.attachment.anchors;

public class ResolvedAnchor {
}
