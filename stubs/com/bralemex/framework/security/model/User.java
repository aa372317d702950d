/*
 * 替身：代替框架中的用户实体，BaseDAO.buildOpUserFilterHqlPart 读取其用户表。
 */
package com.bralemex.framework.security.model;

import java.util.UUID;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.NamedQuery;
import javax.persistence.Table;

@Entity
@Table(name = "t_user")
@NamedQuery(name = "User.getByName", query = "from User where name = ?")
public class User implements ISecurityUser {

	@Id
	@Column(name = "f_id")
	private String id = UUID.randomUUID().toString();

	@Column(name = "f_name", unique = true)
	private String name;

	@Column(name = "f_caption")
	private String caption;

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getCaption() {
		return caption;
	}

	public void setCaption(String caption) {
		this.caption = caption;
	}
}
