/*
 * Record for one worker in the company directory. CompanyInfo fills it with Gson from each
 * "all_worker" element, so the field names must match that JSON's keys; group_id is the value used
 * to place the worker under its department. A key absent from the JSON leaves its field null, or 0
 * for resign_type.
 */
package com.kf.companycontact.entity;

public class WorkerInfo {

    private String group_id;
    private String wname;
    private String birthday;
    private String worker_id;
    private String id6d;
    private int resign_type;

    public String getGroup_id() {
        return group_id;
    }

    public void setGroup_id(String group_id) {
        this.group_id = group_id;
    }

    public String getId6d() {
        return id6d;
    }

    public void setId6d(String id6d) {
        this.id6d = id6d;
    }

    public String getWname() {
        return wname;
    }

    public void setWname(String wname) {
        this.wname = wname;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public int getResign_type() {
        return resign_type;
    }

    public void setResign_type(int resign_type) {
        this.resign_type = resign_type;
    }

    public String getWorker_id() {
        return worker_id;
    }

    public void setWorker_id(String worker_id) {
        this.worker_id = worker_id;
    }
}
