package com.galtenor.kxqp.ui.data.model;

/**
 * Plain holder for one connection configuration made of id, ip, key, port, pwd and user, all
 * stored as strings. The fields are set through the six-argument constructor or the setters and
 * read back through the getters.
 */
public class ConfigBean {
    private String id;
    private String ip;
    private String key;
    private String port;
    private String pwd;
    private String user;

    public String getId() {
        return this.id;
    }

    public String getIp() {
        return this.ip;
    }

    public String getKey() {
        return this.key;
    }

    public String getPort() {
        return this.port;
    }

    public String getPwd() {
        return this.pwd;
    }

    public String getUser() {
        return this.user;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setPort(String port) {
        this.port = port;
    }

    public void setPwd(String pwd) {
        this.pwd = pwd;
    }

    public void setUser(String user) {
        this.user = user;
    }

    @Override
    public String toString() {
        return "ConfigBean{id='" + this.id + "', ip='" + this.ip + "', key='" + this.key + "', port='" + this.port + "', pwd='" + this.pwd + "', user='" + this.user + "'}";
    }

    public ConfigBean() {
    }

    /**
     * The arguments come in the order id, ip, key, port, pwd, user. All of them are strings, so
     * swapped arguments still compile and end up in the wrong fields.
     */
    public ConfigBean(String id, String ip, String key, String port, String pwd, String user) {
        this.id = id;
        this.ip = ip;
        this.key = key;
        this.port = port;
        this.pwd = pwd;
        this.user = user;
    }
}
