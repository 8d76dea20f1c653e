/*
 * Holds the identity strings read from an accessory: protocol, name, firmware and hardware
 * versions, manufacturer, model and serial number. The GATT read callbacks fill it one setter at a
 * time as each characteristic arrives.
 */
package com.brivaza.android.sdk.ble.manager;

import android.os.Parcel;
import android.os.Parcelable;

public final class DeviceInfo implements Parcelable {

    public DeviceInfo() {
    }

    public final void setProtocol(String s) {
        protocol = s;
    }

    public final void setAccessoryName(String s) {
        accessoryName = s;
    }


    /**
     * This is the only getter; LPCBT43Service reads it after each characteristic read to cache the
     * version per device address.
     */
    public final String getFirmVersion() {
        return firmVersion;
    }

    public final void setFirmVersion(String s) {
        firmVersion = s;
    }

    public final void setHardwareVersion(String s) {
        hardwareVersion = s;
    }

    public final void setManufacturer(String s) {
        manufacturer = s;
    }

    public final void setModel(String s) {
        model = s;
    }

    public final void setSerialNumber(String s) {
        serialNumber = s;
    }

    public final int describeContents() {
        return 0;
    }

    public final void writeToParcel(Parcel parcel, int i) {

    }

    private String accessoryName;
    private String firmVersion;
    private String hardwareVersion;
    private String manufacturer;
    private String model;
    private String protocol;
    private String serialNumber;

}
