/*
 * Carries a set of named values as a plain bean with no logic: 34 private fields, 30 typed String
 * and 4 typed Object, each with one getter that returns it and one setter that replaces it.
 * Nothing is validated, converted or defaulted, so every field starts null and stays null until
 * its setter runs. Every value but the four Object ones is a String, so any numeric or yes-or-no
 * reading of fields such as total_num_sell or is_admin is left to the caller.
 */
package com.kf.visitors.entity;

public class ServerResponse {
    private String company_id;
    private String srvid;
    private String total_num_sell;
    private String id6d;
    private String type;
    private String import_num_sell;
    private String arg;
    private String token;
    /**
     * Typed Object, like all_worker_module, _module_ and all_dept: it accepts any value, and the
     * getter returns that same reference, so callers need a type check or cast before use.
     */
    private Object all_worker;
    private String company_name;
    private String name;
    private Object all_worker_module;
    /**
     * Held as a String like new_is_admin, is_admin and is_stop, so no true or false meaning is
     * fixed here; callers compare the text themselves.
     */
    private String is_super;
    private Object _module_;
    private String real_domain;
    private String member_grade;
    private String host;
    private String company_email;
    private String alias;
    private String group_id;
    private String identity_name;
    private String new_is_admin;
    private Object all_dept;
    private String super_admin_id6d;
    private String ip;
    private String is_admin;
    private String email;
    private String account;
    private String import_num_after;
    private String is_stop;
    private String worker_id;
    /**
     * Named primaty_server as written; getPrimaty_server and setPrimaty_server follow that
     * spelling, so callers must use it too.
     */
    private String primaty_server;
    private String back_server;
    private String total_num_after;

    public String getCompany_id() {
        return company_id;
    }

    public void setCompany_id(String company_id) {
        this.company_id = company_id;
    }

    public String getSrvid() {
        return srvid;
    }

    public void setSrvid(String srvid) {
        this.srvid = srvid;
    }

    /**
     * Returns the raw string; total_num_sell, import_num_sell, import_num_after and
     * total_num_after are parsed, if at all, by the caller, and Integer.parseInt would throw on
     * null or on text that is not a whole number.
     */
    public String getTotal_num_sell() {
        return total_num_sell;
    }

    public void setTotal_num_sell(String total_num_sell) {
        this.total_num_sell = total_num_sell;
    }

    public String getId6d() {
        return id6d;
    }

    public void setId6d(String id6d) {
        this.id6d = id6d;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getImport_num_sell() {
        return import_num_sell;
    }

    public void setImport_num_sell(String import_num_sell) {
        this.import_num_sell = import_num_sell;
    }

    public String getArg() {
        return arg;
    }

    public void setArg(String arg) {
        this.arg = arg;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    /**
     * Returns the stored reference itself, not a copy; if it is a mutable object, changes made
     * through it are seen by every holder of this response.
     */
    public Object getAll_worker() {
        return all_worker;
    }

    /**
     * Stores the reference as given, null included; no type is enforced, so a reader's later cast
     * fails with ClassCastException if the setter received an unexpected type.
     */
    public void setAll_worker(Object all_worker) {
        this.all_worker = all_worker;
    }

    public String getCompany_name() {
        return company_name;
    }

    public void setCompany_name(String company_name) {
        this.company_name = company_name;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Object getAll_worker_module() {
        return all_worker_module;
    }

    public void setAll_worker_module(Object all_worker_module) {
        this.all_worker_module = all_worker_module;
    }

    public String getIs_super() {
        return is_super;
    }

    public void setIs_super(String is_super) {
        this.is_super = is_super;
    }

    /**
     * The accessors for _module_ are built from the field name as it stands, giving get_module_
     * and set_module_ rather than a capitalised form.
     */
    public Object get_module_() {
        return _module_;
    }

    public void set_module_(Object _module_) {
        this._module_ = _module_;
    }

    public String getReal_domain() {
        return real_domain;
    }

    public void setReal_domain(String real_domain) {
        this.real_domain = real_domain;
    }

    public String getMember_grade() {
        return member_grade;
    }

    public void setMember_grade(String member_grade) {
        this.member_grade = member_grade;
    }

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public String getCompany_email() {
        return company_email;
    }

    public void setCompany_email(String company_email) {
        this.company_email = company_email;
    }

    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public String getGroup_id() {
        return group_id;
    }

    public void setGroup_id(String group_id) {
        this.group_id = group_id;
    }

    public String getIdentity_name() {
        return identity_name;
    }

    public void setIdentity_name(String identity_name) {
        this.identity_name = identity_name;
    }

    public String getNew_is_admin() {
        return new_is_admin;
    }

    public void setNew_is_admin(String new_is_admin) {
        this.new_is_admin = new_is_admin;
    }

    public Object getAll_dept() {
        return all_dept;
    }

    public void setAll_dept(Object all_dept) {
        this.all_dept = all_dept;
    }

    public String getSuper_admin_id6d() {
        return super_admin_id6d;
    }

    public void setSuper_admin_id6d(String super_admin_id6d) {
        this.super_admin_id6d = super_admin_id6d;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public String getIs_admin() {
        return is_admin;
    }

    public void setIs_admin(String is_admin) {
        this.is_admin = is_admin;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getImport_num_after() {
        return import_num_after;
    }

    public void setImport_num_after(String import_num_after) {
        this.import_num_after = import_num_after;
    }

    public String getIs_stop() {
        return is_stop;
    }

    public void setIs_stop(String is_stop) {
        this.is_stop = is_stop;
    }

    public String getWorker_id() {
        return worker_id;
    }

    public void setWorker_id(String worker_id) {
        this.worker_id = worker_id;
    }

    public String getPrimaty_server() {
        return primaty_server;
    }

    public void setPrimaty_server(String primaty_server) {
        this.primaty_server = primaty_server;
    }

    public String getBack_server() {
        return back_server;
    }

    public void setBack_server(String back_server) {
        this.back_server = back_server;
    }

    public String getTotal_num_after() {
        return total_num_after;
    }

    public void setTotal_num_after(String total_num_after) {
        this.total_num_after = total_num_after;
    }
}
