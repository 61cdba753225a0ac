/*
 * Carries one work: id, title, tag and sendTime as text, a long createTime, two int counts, and
 * ten numbered content slots beside ten numbered image slots. Every member is an unchecked getter
 * or setter with no logic between fields.
 */
package com.quatevia.client.bean;

import java.io.Serializable;

/**
 * Sent in a broadcast as the Intent extra "worksBean", so it is Serializable.
 * sendTime is text (EngineerParser) and createTime a number (GetWorksInfoParser).
 */
public class WorkBean implements Serializable {
	/**
	 * Every field is a String, long or int, all serializable, so the bean rides in the broadcast
	 * Intent as is. No serialVersionUID is declared, so Java derives one from the class shape, and
	 * it changes whenever fields are added or removed.
	 */
	private String worksId;
	private String title;
	/**
	 * sendTime and createTime are independent: setting one never fills the other, so whichever was
	 * not set stays null or 0.
	 */
	private String sendTime;
	private String tag;
	private long createTime;
	/**
	 * worksMessage and worksPraise are ints, 0 until set; the bean does not update them itself.
	 */
	private int worksMessage;
	private int worksPraise;
	/**
	 * Ten fixed content slots, content1 to content10, with no list or count; a reader has to check
	 * each slot for null, and an eleventh entry has no field.
	 */
	private String content1;
	private String content2;
	private String content3;
	private String content4;
	private String content5;
	private String content6;
	private String content7;
	private String content8;
	private String content9;
	private String content10;
	/**
	 * Ten image slots numbered like the content slots; nothing here ties imageN to contentN, so
	 * any pairing by number is up to the code that fills and reads them.
	 */
	private String image1;
	private String image2;
	private String image3;
	private String image4;
	private String image5;
	private String image6;
	private String image7;
	private String image8;
	private String image9;
	/**
	 * The last slot; a new image10 value replaces any earlier one, since each setter simply
	 * overwrites its field.
	 */
	private String image10;

	public String getWorksId() {
		return worksId;
	}

	public void setWorksId(String worksId) {
		this.worksId = worksId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getSendTime() {
		return sendTime;
	}

	public void setSendTime(String sendTime) {
		this.sendTime = sendTime;
	}

	public String getTag() {
		return tag;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

	public long getCreateTime() {
		return createTime;
	}

	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}

	public int getWorksMessage() {
		return worksMessage;
	}

	public void setWorksMessage(int worksMessage) {
		this.worksMessage = worksMessage;
	}

	public int getWorksPraise() {
		return worksPraise;
	}

	public void setWorksPraise(int worksPraise) {
		this.worksPraise = worksPraise;
	}

	public String getContent1() {
		return content1;
	}

	public void setContent1(String content1) {
		this.content1 = content1;
	}

	public String getContent2() {
		return content2;
	}

	public void setContent2(String content2) {
		this.content2 = content2;
	}

	public String getContent3() {
		return content3;
	}

	public void setContent3(String content3) {
		this.content3 = content3;
	}

	public String getContent4() {
		return content4;
	}

	public void setContent4(String content4) {
		this.content4 = content4;
	}

	public String getContent5() {
		return content5;
	}

	public void setContent5(String content5) {
		this.content5 = content5;
	}

	public String getContent6() {
		return content6;
	}

	public void setContent6(String content6) {
		this.content6 = content6;
	}

	public String getContent7() {
		return content7;
	}

	public void setContent7(String content7) {
		this.content7 = content7;
	}

	public String getContent8() {
		return content8;
	}

	public void setContent8(String content8) {
		this.content8 = content8;
	}

	public String getContent9() {
		return content9;
	}

	public void setContent9(String content9) {
		this.content9 = content9;
	}

	public String getContent10() {
		return content10;
	}

	public void setContent10(String content10) {
		this.content10 = content10;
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

	public String getImage5() {
		return image5;
	}

	public void setImage5(String image5) {
		this.image5 = image5;
	}

	public String getImage6() {
		return image6;
	}

	public void setImage6(String image6) {
		this.image6 = image6;
	}

	public String getImage7() {
		return image7;
	}

	public void setImage7(String image7) {
		this.image7 = image7;
	}

	public String getImage8() {
		return image8;
	}

	public void setImage8(String image8) {
		this.image8 = image8;
	}

	public String getImage9() {
		return image9;
	}

	public void setImage9(String image9) {
		this.image9 = image9;
	}

	public String getImage10() {
		return image10;
	}

	public void setImage10(String image10) {
		this.image10 = image10;
	}
}
