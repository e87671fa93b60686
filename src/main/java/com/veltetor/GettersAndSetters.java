package com.veltetor;

/**
 * One row of any of the app's lists; the screens read the fields directly and fill them through
 * the setters.
 */
public class GettersAndSetters {
	int num, image;
	String title, content, name, jsonString, id, date, assurance, position, pic_url, comment;

	public void setNum(int num) {
		this.num = num;
	}

	public void setImage(int image) {
		this.image = image;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setJsonString(String jsonString) {
		this.jsonString = jsonString;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public void setAssurance(String assurance) {
		this.assurance = assurance;
	}

	public void setPosition(String position) {
		this.position = position;
	}

	public void setPic_url(String pic_url) {
		this.pic_url = pic_url;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}
}
