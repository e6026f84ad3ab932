/*
 * Read-only Gson target for the patient of a case: name, age, sex code, SOS way and type, device
 * serial and hospital id, plus the error fields inherited from ResponseInfo.
 */
package com.galsadex.emergency.bean;

/**
 * The patient of a case as the server replies it.
 */
public class PatientInfoEntity extends ResponseInfo {
    private String patientname;
    private int age;
    private int sex;
    private String sosway;
    private int sostype;
    private String deviceserial;
    /**
     * There are no setters, so these values are filled only by parsing; hospitalid arrives as a
     * String.
     */
    private String hospitalid;

    public String getPatientname() {
        return patientname;
    }

    public int getAge() {
        return age;
    }

    public int getSex() {
        return sex;
    }

    public String getSosway() {
        return sosway;
    }

    public int getSostype() {
        return sostype;
    }

    public String getDeviceserial() {
        return deviceserial;
    }

    public String getHospitalid() {
        return hospitalid;
    }
}
