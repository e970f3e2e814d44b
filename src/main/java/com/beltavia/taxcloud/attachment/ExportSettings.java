/*
 * Mutable bean bundling an export configuration with a start and end date; nothing checks that the
 * dates are set or that start precedes end.
 */
package com.beltavia.taxcloud.attachment;

import com.beltavia.core.datamodel.export.config.jaxb.Config;

import java.util.Date;

public class ExportSettings {
	
	private Config config;
	private Date startDate;
	private Date endDate;
	public Config getConfig() {
		return config;
	}
	public void setConfig(Config config) {
		this.config = config;
	}
	public Date getStartDate() {
		return startDate;
	}
	public void setStartDate(Date startDate) {
		this.startDate = startDate;
	}
	public Date getEndDate() {
		return endDate;
	}
	public void setEndDate(Date endDate) {
		this.endDate = endDate;
	}

}
