/*
 * Describes one industry type by id, name and int status, with its tags as a nested list of
 * IndustryTagBean.
 */
package com.quatevia.client.bean;

import java.util.List;

public class IndustryBean {
	private String typeId;
	private String typeName;
	private int status;
	/**
	 * The list is stored and returned by reference, not copied, and stays null until set, so
	 * callers iterating it must handle null.
	 */
	private List<IndustryTagBean> tagList;

	public String getTypeId() {
		return typeId;
	}

	public void setTypeId(String typeId) {
		this.typeId = typeId;
	}

	public String getTypeName() {
		return typeName;
	}

	public void setTypeName(String typeName) {
		this.typeName = typeName;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public List<IndustryTagBean> getTagList() {
		return tagList;
	}

	public void setTagList(List<IndustryTagBean> tagList) {
		this.tagList = tagList;
	}
}
