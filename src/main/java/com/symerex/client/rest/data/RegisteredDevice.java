/*
 * Names one device of the account by native id, type and name; the three-argument constructor
 * fills all of them, the no-arg one leaves them null.
 */
package com.symerex.client.rest.data;

/** A device registered to the account. */
public class RegisteredDevice {
    public String native_device_id;
    public String device_type;
    public String device_name;

    public RegisteredDevice() {
    }

    public RegisteredDevice(String nativeDeviceId, String deviceType, String deviceName) {
        native_device_id = nativeDeviceId;
        device_type = deviceType;
        device_name = deviceName;
    }
}
