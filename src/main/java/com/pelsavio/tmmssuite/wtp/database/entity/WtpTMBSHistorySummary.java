/*
 * A mutable holder for an owner, a category string and a count. The fields are public and also
 * exposed through getters and setters, so both paths read and write the same values.
 */
package com.pelsavio.tmmssuite.wtp.database.entity;

public class WtpTMBSHistorySummary {

	public WtpTMBSHistorySummary(String owner, String category, int count) {
		this.owner = owner;
		this.tmbs_category = category;
		this.count = count;
	}
	
	public int getCount() {
		return count;
	}
	
	public String getOwner() {
		return owner;
	}
	
	public String getTmbs_category() {
		return tmbs_category;
	}
	
	public void setCount(int count) {
		this.count = count;
	}
	
	public void setOwner(String owner) {
		this.owner = owner;
	}
	
	public void setTmbs_category(String category) {
		this.tmbs_category = category;
	}
	
	public int count;
	public String owner;
	public String tmbs_category;
	
}
