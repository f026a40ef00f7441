package com.jalreto.mcclient.service;

import java.util.List;

public class ContactData {

	public ContactData(String text, String text2) {
		throw new UnsupportedOperationException("Contacts: loading, favourites, presence, details, name look-up, MTC placeholder contacts");
	}

	public void addCellNumber(String text) {
		throw new UnsupportedOperationException("Contacts: loading, favourites, presence, details, name look-up, MTC placeholder contacts");
	}

	public void addFaxNumber(String text) {
		throw new UnsupportedOperationException("Contacts: loading, favourites, presence, details, name look-up, MTC placeholder contacts");
	}

	public void addHomeNumber(String text) {
		throw new UnsupportedOperationException("Contacts: loading, favourites, presence, details, name look-up, MTC placeholder contacts");
	}

	public void addImAddress(String text) {
		throw new UnsupportedOperationException("Contacts: loading, favourites, presence, details, name look-up, MTC placeholder contacts");
	}

	public void addMobileNumber(String text) {
		throw new UnsupportedOperationException("Contacts: loading, favourites, presence, details, name look-up, MTC placeholder contacts");
	}

	public void addOtherNumber(String text) {
		throw new UnsupportedOperationException("Contacts: loading, favourites, presence, details, name look-up, MTC placeholder contacts");
	}

	public void addPresenceAddress(String text) {
		throw new UnsupportedOperationException("Contacts: loading, favourites, presence, details, name look-up, MTC placeholder contacts");
	}

	public void addPresenceId(String text) {
		throw new UnsupportedOperationException("Contacts: loading, favourites, presence, details, name look-up, MTC placeholder contacts");
	}

	public void addWorkNumber(String text) {
		throw new UnsupportedOperationException("Contacts: loading, favourites, presence, details, name look-up, MTC placeholder contacts");
	}

	public List<String> getCellNumbers() {
		throw new UnsupportedOperationException("Contacts: loading, favourites, presence, details, name look-up, MTC placeholder contacts");
	}

	public List<String> getCorporateNumbers() {
		throw new UnsupportedOperationException("Contacts: loading, favourites, presence, details, name look-up, MTC placeholder contacts");
	}

	public List<String> getFaxNumbers() {
		throw new UnsupportedOperationException("Contacts: loading, favourites, presence, details, name look-up, MTC placeholder contacts");
	}

	public String getFullName() {
		throw new UnsupportedOperationException("Contacts: loading, favourites, presence, details, name look-up, MTC placeholder contacts");
	}

	public List<String> getHomeNumbers() {
		throw new UnsupportedOperationException("Contacts: loading, favourites, presence, details, name look-up, MTC placeholder contacts");
	}

	public String getImAddress() {
		throw new UnsupportedOperationException("Contacts: loading, favourites, presence, details, name look-up, MTC placeholder contacts");
	}

	public List<String> getImAddresses() {
		throw new UnsupportedOperationException("Contacts: loading, favourites, presence, details, name look-up, MTC placeholder contacts");
	}

	public String getJobTitle() {
		throw new UnsupportedOperationException("Contacts: loading, favourites, presence, details, name look-up, MTC placeholder contacts");
	}

	public List<String> getMobileNumbers() {
		throw new UnsupportedOperationException("Contacts: loading, favourites, presence, details, name look-up, MTC placeholder contacts");
	}

	public String getName() {
		throw new UnsupportedOperationException("Contacts: loading, favourites, presence, details, name look-up, MTC placeholder contacts");
	}

	public String getOrganization() {
		throw new UnsupportedOperationException("Contacts: loading, favourites, presence, details, name look-up, MTC placeholder contacts");
	}

	public List<String> getOtherNumbers() {
		throw new UnsupportedOperationException("Contacts: loading, favourites, presence, details, name look-up, MTC placeholder contacts");
	}

	public String getPostalAddress() {
		throw new UnsupportedOperationException("Contacts: loading, favourites, presence, details, name look-up, MTC placeholder contacts");
	}

	public List<String> getPresenceIds() {
		throw new UnsupportedOperationException("Contacts: loading, favourites, presence, details, name look-up, MTC placeholder contacts");
	}

	public String getVideo() {
		throw new UnsupportedOperationException("Contacts: loading, favourites, presence, details, name look-up, MTC placeholder contacts");
	}

	public List<String> getWorkNumbers() {
		throw new UnsupportedOperationException("Contacts: loading, favourites, presence, details, name look-up, MTC placeholder contacts");
	}

	public void setCompany(String text) {
		throw new UnsupportedOperationException("Contacts: loading, favourites, presence, details, name look-up, MTC placeholder contacts");
	}

	public void setJobTitle(String text) {
		throw new UnsupportedOperationException("Contacts: loading, favourites, presence, details, name look-up, MTC placeholder contacts");
	}

	public void setOrganization(String text) {
		throw new UnsupportedOperationException("Contacts: loading, favourites, presence, details, name look-up, MTC placeholder contacts");
	}

	public void setPostalAddress(String text) {
		throw new UnsupportedOperationException("Contacts: loading, favourites, presence, details, name look-up, MTC placeholder contacts");
	}

	public void setTitle(String text) {
		throw new UnsupportedOperationException("Contacts: loading, favourites, presence, details, name look-up, MTC placeholder contacts");
	}

	public void setVideo(String text) {
		throw new UnsupportedOperationException("Contacts: loading, favourites, presence, details, name look-up, MTC placeholder contacts");
	}
}
