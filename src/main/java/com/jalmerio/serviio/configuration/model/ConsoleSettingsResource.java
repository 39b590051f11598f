/*
 * Holds console preferences and the security PIN, where a null PIN means none has been set up and
 * 0000 means one exists but is switched off.
 */
package com.jalmerio.serviio.configuration.model;

public class ConsoleSettingsResource extends Resource {

    public String language;
    public boolean checkForUpdates;
    public String securityPin;

    public ConsoleSettingsResource() {
    }

    public ConsoleSettingsResource(ConsoleSettingsResource settings) {

        this.language = settings.language;
        this.securityPin = settings.securityPin;
        this.checkForUpdates = settings.checkForUpdates;
    }

    /**
     * Keeps the PIN set up but marks it off, so isSecurityPinSetup stays true while
     * isSecurityPinEnabled turns false.
     */
    public void disableSecurityPin() {
        securityPin = "0000";
    }

    @Override
    public ResourceType getResourceType() {
        return ResourceType.CONSOLE_SETTINGS;
    }

    public boolean isSecurityPinEnabled() {
        return isSecurityPinSetup() && !securityPin.equals("0000");
    }

    public boolean isSecurityPinSetup() {
        return securityPin != null;
    }
}
