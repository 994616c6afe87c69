package com.torrabex.vehicle;

/**
 * Why a vehicle could not be set: a message and a code. Success is a null result.
 */
public class VehicleResult {

    public final String message;
    public final int code;
    public final Object detail;

    /**
     * Nothing is checked here; any field may be null or zero.
     */
    public VehicleResult(String message, int code, Object detail) {
        this.message = message;
        this.code = code;
        this.detail = detail;
    }
}
