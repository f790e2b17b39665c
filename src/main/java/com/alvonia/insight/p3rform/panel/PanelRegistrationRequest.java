package com.alvonia.insight.p3rform.panel;

/**
 * This class is used to wrap a panel registration request to send it to the API for deserialization.
 */
public class PanelRegistrationRequest {
    /**
     * Both fields are filled from settings, and the request is sent only when neither is empty.
     */
    public String guid;
    public String code;
}
