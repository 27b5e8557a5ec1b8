/*
 * A plain mutable bean for one result: an int id, a name and three icon urls of different sizes,
 * each read and written through its own getter and setter. Every string starts as null and the id
 * starts at zero until a setter runs. In SearchTest the HulkShare results give 648, 120 and 78 in
 * the l, m and s urls.
 */
package com.rentedex.mp3lib.model;

/**
 * One search result as the SDK's caller sees it.
 */
public class Tracks {
	private int id;
	private String name;
	private String sIconUrl;
	private String mIconUrl;
	private String lIconUrl;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getsIconUrl() {
		return sIconUrl;
	}

	public void setsIconUrl(String sIconUrl) {
		this.sIconUrl = sIconUrl;
	}

	public String getmIconUrl() {
		return mIconUrl;
	}

	public void setmIconUrl(String mIconUrl) {
		this.mIconUrl = mIconUrl;
	}

	public String getlIconUrl() {
		return lIconUrl;
	}

	public void setlIconUrl(String lIconUrl) {
		this.lIconUrl = lIconUrl;
	}
}
