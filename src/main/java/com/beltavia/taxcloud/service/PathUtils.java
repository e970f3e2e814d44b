/*
 * Static helpers for slash-separated paths, plus a deprecated scope adjustment. normalizePath
 * prefixes a slash and then relies on collapsePath to resolve ".." segments and drop empty ones.
 * lastSegment extracts the final name. adjustScope asks a Repository for the entity at a path and
 * moves a ScopeContext to the scope that entity yields, keeping the old context when nothing
 * changes.
 */
package com.beltavia.taxcloud.service;

import com.beltavia.core.datamodel.ScopeId;
import com.beltavia.core.datamodel.scope.ScopeTree;
import com.beltavia.core.domain.CollectionEntity;
import com.beltavia.core.domain.Entity;
import com.beltavia.core.domain.Repository;
import com.beltavia.core.domain.context.ScopeContext;
import com.beltavia.taxcloud.model.NamedItem;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;

public class PathUtils {
	
	/** make path absolute */
	public static final String normalizePath(String path) {
		// trimToEmpty turns null into "", so a null or blank path ends up as "/".
		path = StringUtils.trimToEmpty(path);
		if (!path.startsWith("/")) {
			path = "/" + path;
		}
		return collapsePath(path);
	}

	/** collapse path */
	public static final String collapsePath(String path) {
		// A leading slash or a doubled slash yields empty segments; the loop drops them.
		String[] segs = path.split("/");
		List<String> effSegments = new ArrayList<>();
		int skip = 0;
		// Walks from the end so each ".." counts up a pending skip that cancels the next real
		// segment to its left. For example, "/a/b/../c" keeps c, skips b, keeps a, giving "/a/c".
		// Surplus ".." above the root is dropped, so "/../x" gives "/x". "." is kept as an
		// ordinary segment.
		for (int i = segs.length-1; i >= 0; i--) {
			String s = segs[i];
			if ("..".equals(s)) { // skip one more
				skip++;
				continue;
			} else if (!StringUtils.isEmpty(s)) {
				if (skip > 0) {
					skip--;
				} else {
					// Inserting at index 0 restores left-to-right order while iterating backwards.
					effSegments.add(0, s);
				}
			}
		}
		if (effSegments.isEmpty()) {
			return "/";
		} else {
			StringBuilder b = new StringBuilder();
			for (String s : effSegments) {
				b.append("/").append(s);
			}
			return b.toString();
		}
	}

	/** returns the item's name */
	public static final String getItemName(NamedItem item) {
		return item.getName();
	}

	public static String lastSegment(String path) {
		// Null or empty input gives null.
		if (StringUtils.isEmpty(path)) return null;
		// String.split drops trailing empty strings, so "/a/b/" gives "b". "/" gives an empty
		// array and so null.
		String[] res = path.split("/");
		if (res.length == 0) return null;
		String r = res[res.length-1];
		if (res.length > 1 && StringUtils.isEmpty(r)) {
			r = res[res.length-2];
		}
		return r;
	}

	/** scope adjustment method */
	@Deprecated
	public static final ScopeContext adjustScope(
		Repository repo, 
		ScopeContext context,
		String fqEntityPath) {
		ScopeId scope;
		// The root path resolves the scope id "/" on the context's tree and skips the repository
		// lookup.
		if ("/".equals(fqEntityPath)) {
			scope = ((ScopeTree) context.getTree()).resolveScopeId("/");
		} else {
			scope = resolveScope(repo, context.getScopeId(), fqEntityPath);
		}
		// An unknown entity gives null, and an unchanged scope keeps the same context, so the
		// method never creates a new context in either case.
		if (scope == null || scope.equals(context.getScopeId())) {
			return context;
		}
		return context.withScopeId(scope);
		
	}
	
	/**
	 * Returns null when the repository has no entity at the path. Collection entities at a parent
	 * entity path adjust the element scope; every other entity adjusts its own scope.
	 */
	private static final ScopeId resolveScope(Repository repo, ScopeId current, String fqEntityPath) {
		Entity e = repo.findEntity(fqEntityPath);
		if (e == null) {
			return null;
		}
		if (repo.isParentEntityPath(fqEntityPath) && e instanceof CollectionEntity) {
			// call to adjust element scope id for collections
			return ((CollectionEntity)e).adjustElementScopeId(current);
		} else {
			return e.adjustScopeId(current);
		}
	}
	
	

}
