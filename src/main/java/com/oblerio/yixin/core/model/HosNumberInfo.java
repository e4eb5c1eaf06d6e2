/*
 * Serializable holder for a patient account id, a list of summary URL strings and a diagnosis
 * name, read and written only through plain getters and setters.
 */
package com.oblerio.yixin.core.model;

import java.io.Serializable;
import java.util.ArrayList;

public class HosNumberInfo implements Serializable{

    private String patientAccountId;
    /**
     * 出院小结
     */
    private ArrayList<String> hospitalSummaryUrl;
    private String outdiagnosename;//诊断

    /**
     * Fixed stream identifier; if it changes, previously serialized instances will no longer
     * deserialize into this class.
     */
    private static final long serialVersionUID = 747601717297763216L;

    public String getPatientAccountId() {
        return patientAccountId;
    }

    public void setPatientAccountId(String patientAccountId) {
        this.patientAccountId = patientAccountId;
    }

    /**
     * Returns the stored list itself rather than a copy, so a caller's changes show up here; it is
     * null until set.
     */
    public ArrayList<String> getHospitalSummaryUrl() {
        return hospitalSummaryUrl;
    }

    public void setHospitalSummaryUrl(ArrayList<String> hospitalSummaryUrl) {
        this.hospitalSummaryUrl = hospitalSummaryUrl;
    }

    public String getOutdiagnosename() {
        return outdiagnosename;
    }

    public void setOutdiagnosename(String outdiagnosename) {
        this.outdiagnosename = outdiagnosename;
    }
}
