package com.galvatro.android53kf.SqlliteDB.Entities;

/**
 * Plain holder for one group row. Every field is a String that starts as null, so each getter
 * returns null until its setter has run.
 */
public class GroupInfo {
    
    /**分组id*/
    private String group_id = null;
    /** 分组名*/
    private String group_name = null;
    /**分组所属公司id*/
    private String company_id = null;
    /** 分组更新时间*/
    private String group_time = null;  
    /** 是否是临时分组*/
    private String isTemp = null;
    
	
	/**
	 * @return the group_id
	 */
	public String getGroup_id() {
		return group_id;
	}
	/**
	 * @param group_id the group_id to set
	 */
	public void setGroup_id(String group_id) {
		this.group_id = group_id;
	}
	/**
	 * @return the group_name
	 */
	public String getGroup_name() {
		return group_name;
	}
	/**
	 * @param group_name the group_name to set
	 */
	public void setGroup_name(String group_name) {
		this.group_name = group_name;
	}
	/**
	 * @return the company_id
	 */
	public String getCompany_id() {
		return company_id;
	}
	/**
	 * @param company_id the company_id to set
	 */
	public void setCompany_id(String company_id) {
		this.company_id = company_id;
	}
	/**
	 * @return the group_time
	 */
	public String getGroup_time() {
		return group_time;
	}
	/**
	 * @param group_time the group_time to set
	 */
	public void setGroup_time(String group_time) {
		this.group_time = group_time;
	}
	/**
	 * isTemp is kept as text, not a boolean. Nothing here parses it, so callers get back exactly
	 * the string that was set.
	 */
	public String getIsTemp() {
		return isTemp;
	}
	public void setIsTemp(String isTemp) {
		this.isTemp = isTemp;
	}
    
    
}
