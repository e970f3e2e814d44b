/*
 * Maps one row of Data_Model_Session, linking a user to a data model by their uuid ids, with
 * start, end and last-activity timestamps and a status. The class only stores values; nothing here
 * keeps the status and the end date in step.
 */
package com.beltavia.taxcloud.persistence.entity;

import java.util.Date;
import java.util.UUID;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.Id;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

/** a session of a user on a data model; open while it has no end date */
@Entity(name = "DataModelSession")
@Table(name = "Data_Model_Session")
public class DataModelSessionEntity {

	@Id
	@Column(columnDefinition = "uuid")
	private UUID id;

	/**
	 * Plain uuid columns, not JPA relations; nothing here checks that the data model or the user
	 * exists.
	 */
	@Column(name = "data_model_id", columnDefinition = "uuid")
	private UUID dataModelId;

	@Column(name = "user_id", columnDefinition = "uuid")
	private UUID userId;

	/**
	 * TIMESTAMP keeps both the date and the time of day.
	 */
	@Column(name = "start_date")
	@Temporal(TemporalType.TIMESTAMP)
	private Date startDate;

	@Column(name = "end_date")
	@Temporal(TemporalType.TIMESTAMP)
	private Date endDate;

	@Column(name = "last_activity")
	@Temporal(TemporalType.TIMESTAMP)
	private Date lastActivity;

	/**
	 * Stored as the constant's name, so renaming a SessionStatus constant leaves existing rows
	 * unreadable.
	 */
	@Enumerated(EnumType.STRING)
	private SessionStatus status;

	public UUID getId() {
		return id;
	}

	public void setId(UUID id) {
		this.id = id;
	}

	public UUID getDataModelId() {
		return dataModelId;
	}

	public void setDataModelId(UUID dataModelId) {
		this.dataModelId = dataModelId;
	}

	public UUID getUserId() {
		return userId;
	}

	public void setUserId(UUID userId) {
		this.userId = userId;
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

	public Date getLastActivity() {
		return lastActivity;
	}

	public void setLastActivity(Date lastActivity) {
		this.lastActivity = lastActivity;
	}

	public SessionStatus getStatus() {
		return status;
	}

	public void setStatus(SessionStatus status) {
		this.status = status;
	}
}
