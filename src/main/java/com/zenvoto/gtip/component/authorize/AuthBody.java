/*
 * Holds one process-wide licence record in a static field. buildAuthBody replaces it and get
 * returns the last one built, or null before any build.
 */
package com.zenvoto.gtip.component.authorize;

import java.util.Date;

public class AuthBody {
    private final String authBody;
    private final String licenseCode;
    private final Date validDate;
    /**
     * The only mutable field; it is set after construction, unlike the final licence values.
     */
    private String errorMessage;
    private static AuthBody auth;


    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }


    public String getAuthBody() {
        return authBody;
    }

    public String getLicenseCode() {
        return licenseCode;
    }

    public Date getValidDate() {
        // Returns a copy so callers cannot change the stored date through the returned object.
        return validDate == null ? null : new Date(validDate.getTime());
    }

    private AuthBody(String authBody, String licenseCode, Date validDate) {
        this.authBody = authBody;
        this.licenseCode = licenseCode;
        this.validDate = validDate;
    }

    public static void buildAuthBody(String authBody, String licenseCode, Date validDate) {
        auth = new AuthBody(authBody, licenseCode, validDate);
    }

    public static AuthBody get() {
        return auth;
    }
}
