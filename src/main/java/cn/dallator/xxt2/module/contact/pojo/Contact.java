/*
 * Mutable bean for one phone contact. The setters record its id, display name, pinyin sort key and
 * mobile number, and only the display name has a getter.
 */
package cn.dallator.xxt2.module.contact.pojo;

/**
 * A contact of the phone book, filled by ContactHandler from the contacts provider and kept in
 * StaticData by contact id. Not to be confused with CommonContactGroupBean.Contact, which is a
 * contact of the school address book.
 */
public class Contact {

	private String contactId;
	private String displayName;
	/** Sort key of the display name (HanziToPinyin). */
	private String pinyin;
	private String mobile;

	/**
	 * The no-argument constructor leaves every field null until its setter runs.
	 */
	public Contact() {
	}

	public void setContactId(String contactId) {
		this.contactId = contactId;
	}

	public String getDisplayName() {
		return displayName;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public void setPinyin(String pinyin) {
		this.pinyin = pinyin;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}
}
