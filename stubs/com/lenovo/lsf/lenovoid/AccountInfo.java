/*
 * Plain holder: each field is null until its setter runs.
 */
package com.lenovo.lsf.lenovoid;

/**
 * Stand-in for the sign-in SDK's account lookup result (see LenovoIDApi).
 */
public class AccountInfo {
    private String userId;
    private String phoneNumber;
    private String errorMessage;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }
}
