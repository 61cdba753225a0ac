/*
 * Response with a fileUrl string. ImageUploadTask also uses it for failures, where fileUrl stays
 * null.
 */
package com.quatevia.client.response;

public class UploadImgRes extends ResponseBase {
	private String fileUrl;

	public String getFileUrl() {
		return fileUrl;
	}

	public void setFileUrl(String fileUrl) {
		this.fileUrl = fileUrl;
	}
}
