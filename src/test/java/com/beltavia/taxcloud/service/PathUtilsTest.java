/*
 * Checks PathUtils' string helpers on slash paths with parent segments and trailing slashes. Also
 * checks that adjustScope returns the given context itself when the repository knows no entity for
 * the path.
 */
package com.beltavia.taxcloud.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.beltavia.core.datamodel.ElementScope;
import com.beltavia.core.datamodel.ScopeId;
import com.beltavia.core.domain.Entity;
import com.beltavia.core.domain.Repository;
import com.beltavia.core.domain.context.ScopeContext;

import org.junit.jupiter.api.Test;

class PathUtilsTest {

	@Test
	void paths() {
		// normalizePath adds the leading slash and resolves "..". Blank input becomes the root
		// "/".
		assertEquals("/a/c", PathUtils.normalizePath("a/b/../c"));
		assertEquals("/", PathUtils.normalizePath(" "));
		assertEquals("/x/z", PathUtils.collapsePath("/x/y/../z/"));
		assertEquals("/a/d", PathUtils.collapsePath("/a/b/c/../../d"));
		assertEquals("b", PathUtils.lastSegment("/a/b/"));
		assertEquals("b", PathUtils.lastSegment("/a/b"));
		// The root has no last segment, so the result is null rather than an empty string.
		assertNull(PathUtils.lastSegment("/"));
		assertEquals("item", PathUtils.getItemName(() -> "item"));
	}

	@Test
	void unknownEntityPathKeepsTheScope() {
		ScopeId root = new ElementScope("/", null, null);
		// withScopeId throws, so the test also fails if adjustScope tries to switch scope for an
		// unknown path.
		ScopeContext context = new ScopeContext() {
			public Object getTree() {
				return null;
			}

			public ScopeId getScopeId() {
				return root;
			}

			public ScopeContext withScopeId(ScopeId scopeId) {
				throw new IllegalStateException("scope changed to " + scopeId);
			}
		};
		Repository repository = new Repository() {
			public Entity findEntity(String path) {
				return null;
			}

			public boolean isParentEntityPath(String path) {
				return false;
			}
		};
		assertSame(context, PathUtils.adjustScope(repository, context, "/unknown"));
	}

}
