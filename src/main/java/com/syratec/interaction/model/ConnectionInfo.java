/*
 * Holds five independent string fields with plain getters and setters; nothing validates them, so
 * any value, including null, is stored as given. PASSED and FAILED are declared alongside, but the
 * class itself never assigns or compares against them.
 */
package com.syratec.interaction.model;

public class ConnectionInfo {

    public static final String PASSED = "PASSED";
    public static final String FAILED = "FAILED";

    /**
     * All five fields start as null until their setter is called.
     */
    private String ivrConnInfo;
    private String sccDBInfo;
    private String vccDBInfo;
    private String rmqConnInfo;
    private String kafkaConnInfo;


    public String getIvrConnInfo() {
        return ivrConnInfo;
    }

    public void setIvrConnInfo(String ivrConnInfo) {
        this.ivrConnInfo = ivrConnInfo;
    }

    public String getSccDBInfo() {
        return sccDBInfo;
    }

    public void setSccDBInfo(String sccDBInfo) {
        this.sccDBInfo = sccDBInfo;
    }

    public String getVccDBInfo() {
        return vccDBInfo;
    }

    public void setVccDBInfo(String vccDBInfo) {
        this.vccDBInfo = vccDBInfo;
    }

    public String getRmqConnInfo() {
        return rmqConnInfo;
    }

    public void setRmqConnInfo(String rmqConnInfo) {
        this.rmqConnInfo = rmqConnInfo;
    }

    public String getKafkaConnInfo() {
        return kafkaConnInfo;
    }

    public void setKafkaConnInfo(String kafkaConnInfo) {
        this.kafkaConnInfo = kafkaConnInfo;
    }
}
