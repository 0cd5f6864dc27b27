/*
 * Holds the settings that AirplayModule copies into Properties before native init. The three
 * constructors fill the same fields but differ in defaults: password falls back to "" and
 * preferResolution to Resolution_1080P when omitted. All of them leave secretkey null until
 * setSecretkey is called. The fields are public, so getters and direct field access see the same
 * values.
 */
package com.ixtavik.cbox.module;

public class AirplayModulePara {

    /**
     * Values for preferResolution; initModule passes the chosen one on as a decimal string.
     */
    public static final int Resolution_1080P = 0;
    public static final int Resolution_720P = 1;

    /**
     * name and keyPath go through their setters and the rest are assigned directly; both paths
     * only store the value.
     */
    public AirplayModulePara(String name, String password
            ,String ethname, String keyPath, String cant
            ,int preferResolution ){
        this.setName(name);
        this.password = password;
        this.ethname = ethname;
        this.setKeyPath(keyPath);
        this.cant = cant;
        this.preferResolution = preferResolution;
    }

    /**
     * With no password argument, password becomes "" rather than null, which keeps
     * Properties.setProperty in AirplayModule from throwing.
     */
    public AirplayModulePara(String name, String ethname, String keyPath
                                ,String cant) {
        this.setName(name);
        this.password = "";
        this.ethname = ethname;
        this.setKeyPath(keyPath);
        this.cant = cant;
        this.preferResolution = Resolution_1080P;
    }

    public AirplayModulePara(String name, String password, String ethname, String keyPath
                            ,String cant) {
        this.setName(name);
        this.password = password;
        this.ethname = ethname;
        this.setKeyPath(keyPath);
        this.cant = cant;
        this.preferResolution = Resolution_1080P;
    }

    public String getName() {
        return name;
    }

    public String getPassword() {
        return password;
    }

    public String getEthname() {
        return ethname;
    }

    public String getKeyPath() {
        return keyPath;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setEthname(String ethname) {
        this.ethname = ethname;
    }

    public void setKeyPath(String keyPath) {
        this.keyPath = keyPath;
    }

    public String getCant() {
        return cant;
    }

    public void setCant(String cant) {
        this.cant = cant;
    }

    public void setPreferResolution(int preferResolution) {
        this.preferResolution = preferResolution;
    }

    public int getPreferResolution() {
        return preferResolution;
    }

    public String getSecretkey() {
        return secretkey;
    }

    public void setSecretkey(String secretkey) {
        this.secretkey = secretkey;
    }

    public String name;
    public String password;
    public String ethname;
    public String keyPath;
    public String cant;
    public int preferResolution;
    public String secretkey;
}
