/*
 * Holds one hot-spot entry's id, name and image as text and an int type, with unchecked getters
 * and setters; type reads 0 until set.
 */
package com.quatevia.client.bean;

public class HotSpotBean {
	private String hotSpotId;
	private String name;
	private String image;
	private int type;

	public String getHotSpotId() {
		return hotSpotId;
	}

	public void setHotSpotId(String hotSpotId) {
		this.hotSpotId = hotSpotId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}
}
