/*
 * Describes one consistency problem found in a data model: a message, the scope and path it
 * concerns, a numeric severity, a validity flag, a sort key and named constraint values. The class
 * only stores these and gives none of them a meaning.
 */
package com.beltavia.taxcloud.dto;

/** a consistency problem of a data model */
public class ConsistencyProblem {

	private String message;
	private String scope;
	private String path;
	/**
	 * Plain int; this class defines no range, order or meaning for its values.
	 */
	private int severity;
	private boolean valid;
	private String sortKey;
	/**
	 * The array is stored and returned as is, so the caller and this object share it and changes
	 * to elements show on both sides.
	 */
	private NamedValue[] constraints;

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getScope() {
		return scope;
	}

	public void setScope(String scope) {
		this.scope = scope;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public int getSeverity() {
		return severity;
	}

	public void setSeverity(int severity) {
		this.severity = severity;
	}

	public boolean isValid() {
		return valid;
	}

	public void setValid(boolean valid) {
		this.valid = valid;
	}

	public String getSortKey() {
		return sortKey;
	}

	public void setSortKey(String sortKey) {
		this.sortKey = sortKey;
	}

	public NamedValue[] getConstraints() {
		return constraints;
	}

	public void setConstraints(NamedValue[] constraints) {
		this.constraints = constraints;
	}
}
