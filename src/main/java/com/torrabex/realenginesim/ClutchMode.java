/*
 * Lists the three clutch choices: cancel, manual clutch and automatic clutch.
 */
package com.torrabex.realenginesim;

public enum ClutchMode {
    CANCEL, MANUAL_CLUTCH, AUTOMATIC_CLUTCH;
}
