/*
 * Paths of the admin group of the URL config.
 */
package com.selvolin.cijian.live.entity;

public class URL_admin_config {

    private String feedback;
    private String report;

    public String getFeedback() {
        return feedback;
    }

    public void setFeedback(String feedback) {
        this.feedback = feedback;
    }

    public String getReport() {
        return report;
    }

    public void setReport(String report) {
        this.report = report;
    }
}
