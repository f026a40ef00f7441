/*
 * Mutable holder that a contact source fills through the add and set methods and the UI reads
 * through the getters. Each number type and the presence ids live in separate lists. Every add
 * goes through one helper that drops null, empty and repeated values.
 */
package com.jalreto.mcclient.service;

import java.util.ArrayList;
import java.util.List;

/**
 * The details of one contact: its names, numbers by type, presence ids and organisation. A
 * number or presence id is kept once; null and empty values are left out.
 */
public class ContactData {

	private final String fullName;
	private final String name;
	private final List<String> homeNumbers = new ArrayList<String>();
	private final List<String> cellNumbers = new ArrayList<String>();
	private final List<String> workNumbers = new ArrayList<String>();
	private final List<String> faxNumbers = new ArrayList<String>();
	private final List<String> otherNumbers = new ArrayList<String>();
	private final List<String> corporateNumbers = new ArrayList<String>();
	private final List<String> presenceIds = new ArrayList<String>();
	private String organization;
	private String jobTitle;
	private String postalAddress;
	private String video;

	/**
	 * @param fullName the name shown
	 * @param name the family name that the contact is sorted by, may be null
	 */
	public ContactData(String fullName, String name) {
		this.fullName = fullName;
		this.name = name;
	}

	/**
	 * contains uses equals, so only exact repeats are dropped: "123" and "0123" are both kept.
	 */
	private static void add(List<String> list, String value) {
		if (value != null && value.length() > 0 && !list.contains(value)) {
			list.add(value);
		}
	}

	public void addCellNumber(String number) {
		add(cellNumbers, number);
	}

	public void addFaxNumber(String number) {
		add(faxNumbers, number);
	}

	public void addHomeNumber(String number) {
		add(homeNumbers, number);
	}

	public void addOtherNumber(String number) {
		add(otherNumbers, number);
	}

	public void addPresenceId(String presenceId) {
		add(presenceIds, presenceId);
	}

	public void addWorkNumber(String number) {
		add(workNumbers, number);
	}

	/**
	 * The getters return the live lists, so changes made through them skip the add rules.
	 */
	public List<String> getCellNumbers() {
		return cellNumbers;
	}

	public List<String> getCorporateNumbers() {
		return corporateNumbers;
	}

	public List<String> getFaxNumbers() {
		return faxNumbers;
	}

	/** Never null: falls back to the family name, then to "". */
	public String getFullName() {
		// Example: with fullName null and name "Lee" this gives "Lee"; with both null it gives "".
		return fullName != null ? fullName : name != null ? name : "";
	}

	public List<String> getHomeNumbers() {
		return homeNumbers;
	}

	/** The first presence id, or null. */
	public String getImAddress() {
		// The first presence id in the order they were added.
		return presenceIds.isEmpty() ? null : presenceIds.get(0);
	}

	public String getJobTitle() {
		return jobTitle;
	}

	/** Never null: falls back to the full name. */
	public String getName() {
		// Example: with name null and fullName "Ann Lee" this gives "Ann Lee".
		return name != null ? name : getFullName();
	}

	public String getOrganization() {
		return organization;
	}

	public List<String> getOtherNumbers() {
		return otherNumbers;
	}

	public String getPostalAddress() {
		return postalAddress;
	}

	public List<String> getPresenceIds() {
		return presenceIds;
	}

	public String getVideo() {
		return video;
	}

	public List<String> getWorkNumbers() {
		return workNumbers;
	}

	/**
	 * Setters store the value as given, null included.
	 */
	public void setJobTitle(String jobTitle) {
		this.jobTitle = jobTitle;
	}

	public void setOrganization(String organization) {
		this.organization = organization;
	}

	public void setPostalAddress(String postalAddress) {
		this.postalAddress = postalAddress;
	}

	public void setVideo(String video) {
		this.video = video;
	}
}
