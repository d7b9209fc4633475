/*
 * A holder with a getter and setter for each field and no validation, so any value, null included,
 * is stored and returned unchanged. Being Serializable, it keeps every field when sent as an
 * extra. All fields are strings, ints or a boolean.
 */
package com.kf.visitors.entity;

import java.io.Serializable;

/**
 * One website visitor as listed on the visitor screens. Serializable because it travels to
 * ShowViestorsInfoActivity as the "entity" extra.
 */
public class VistorsEntity implements Serializable {

	/**
	 * Fields stay null, 0 or false until a setter runs; the getters supply no defaults.
	 */
	private String address;
	private String currentPage;
	private String formUrl;
	private String keyWord;
	/** "yyyy-MM-dd HH:mm:ss", the form VistorsEntityCompartor parses */
	private String loadTime;
	private String searchType;
	private int pageCount;
	private String khid;
	private String vistorsName;
	private String ip;
	/** 1 浏览中, 2 排队中, 3 已邀请, 4 已拒绝, 5 对话中, 6 对话已结束 */
	private int status;
	/** picked in multi-select mode */
	private boolean checked;

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getCurrentPage() {
		return currentPage;
	}

	public void setCurrentPage(String currentPage) {
		this.currentPage = currentPage;
	}

	public String getFormUrl() {
		return formUrl;
	}

	public void setFormUrl(String formUrl) {
		this.formUrl = formUrl;
	}

	public String getKeyWord() {
		return keyWord;
	}

	public void setKeyWord(String keyWord) {
		this.keyWord = keyWord;
	}

	public String getLoadTime() {
		return loadTime;
	}

	public void setLoadTime(String loadTime) {
		this.loadTime = loadTime;
	}

	public String getSearchType() {
		return searchType;
	}

	public void setSearchType(String searchType) {
		this.searchType = searchType;
	}

	public int getPageCount() {
		return pageCount;
	}

	public void setPageCount(int pageCount) {
		this.pageCount = pageCount;
	}

	public String getKhid() {
		return khid;
	}

	public void setKhid(String khid) {
		this.khid = khid;
	}

	public String getVistorsName() {
		return vistorsName;
	}

	public void setVistorsName(String vistorsName) {
		this.vistorsName = vistorsName;
	}

	public String getIp() {
		return ip;
	}

	public void setIp(String ip) {
		this.ip = ip;
	}

	public int getStatus() {
		return status;
	}

	/**
	 * Any int is accepted; nothing limits it to the six codes listed on the field. An entity that
	 * was never set reads 0, which is none of them.
	 */
	public void setStatus(int status) {
		this.status = status;
	}

	public boolean isChecked() {
		return checked;
	}

	/**
	 * The flag is not transient, so a visitor picked in multi-select mode still arrives marked
	 * after serialization.
	 */
	public void setChecked(boolean checked) {
		this.checked = checked;
	}
}
