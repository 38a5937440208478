package com.lordavia.userdatacollection.core.consent;

/**
 * The user's ad-personalisation consent, and whether the region asks for it at all.
 */
public class ConsentSettingStatus {
    private final boolean consentRequired;
    private final Status status;

    public enum Status {
        PERSONALIZED, NON_PERSONALIZED
    }

    public ConsentSettingStatus(boolean consentRequired, Status status) {
        this.consentRequired = consentRequired;
        this.status = status;
    }

    public boolean isConsentRequired() {
        return consentRequired;
    }

    public Status getStatus() {
        return status;
    }
}
