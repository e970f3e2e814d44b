package com.beltavia.taxcloud.service;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class PathUtilsTest {

	@Test
	void paths() {
		assertEquals("/a/c", PathUtils.normalizePath("a/b/../c"));
		assertEquals("/", PathUtils.normalizePath(" "));
		assertEquals("/x/z", PathUtils.collapsePath("/x/y/../z/"));
		assertEquals("b", PathUtils.lastSegment("/a/b/"));
		assertEquals("b", PathUtils.lastSegment("/a/b"));
		assertEquals("item", PathUtils.getItemName(() -> "item"));
	}

}
