/*
 * Describes one project: title, description, tags and four image fields, all text, with unchecked
 * getters and setters.
 */
package com.quatevia.client.bean;

public class ProjectBean {
	private String title;
	private String description;
	/**
	 * Four fixed image slots, image1 to image4, instead of a list; an unused slot is simply null,
	 * and a fifth image has nowhere to go without a new field.
	 */
	private String image1;
	private String image2;
	private String image3;
	private String image4;
	private String tags;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getImage1() {
		return image1;
	}

	public void setImage1(String image1) {
		this.image1 = image1;
	}

	public String getImage2() {
		return image2;
	}

	public void setImage2(String image2) {
		this.image2 = image2;
	}

	public String getImage3() {
		return image3;
	}

	public void setImage3(String image3) {
		this.image3 = image3;
	}

	public String getImage4() {
		return image4;
	}

	public void setImage4(String image4) {
		this.image4 = image4;
	}

	public String getTags() {
		return tags;
	}

	public void setTags(String tags) {
		this.tags = tags;
	}
}
