/*
 * Maps one row of the Users table as the entity named User, holding a uuid id, a username and a
 * first name.
 */
package com.beltavia.taxcloud.persistence.entity;

import java.util.UUID;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

/** a user of the cloud */
@Entity(name = "User")
@Table(name = "Users")
public class UserEntity {

	@Id
	@Column(columnDefinition = "uuid")
	private UUID id;

	/**
	 * No unique constraint is declared on it in this mapping.
	 */
	private String username;

	@Column(name = "first_name")
	private String firstName;

	public UUID getId() {
		return id;
	}

	public void setId(UUID id) {
		this.id = id;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getFirstName() {
		return firstName;
	}

	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}
}
