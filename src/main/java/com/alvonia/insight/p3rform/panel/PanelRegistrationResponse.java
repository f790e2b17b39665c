package com.alvonia.insight.p3rform.panel;

/**
 * This class is used to deserialize the response to a panel registration request from the API
 * If the value of the success field is true then we know the registration request was successful.
 */
public class PanelRegistrationResponse {
    /**
     * Only true clears the cached guid; any other outcome keeps it.
     */
    public boolean success;
}
