/*
 * Defines, per LPCBT device kind, the GATT UUID strings an LPCBT link needs: the communication
 * service with its transmit and receive characteristics, the notification descriptor and the
 * identity service fields. Single identity UUIDs come as strings, while the communication ones
 * come as arrays.
 */
package com.brivaza.lpcbt;

/**
 * GATT layout of one LPCBT device kind: the UUID strings of the communication service with its
 * transmit and receive characteristics, the client characteristic configuration descriptor, and
 * the identity (IDPS) service with its seven characteristics.
 */
public interface LPCBTDevice {
	String get_BLE_IDPS();

	String get_PROTOCOL_STRING();

	String get_ACCESSORY_NAME();

	String get_FIRMWARE_VERSION();

	String get_HARDWARE_VERSION();

	String get_ACCESSORY_MANUFA();

	String get_ACCESSORY_MODEL();

	String get_ACCESSORY_SERIAL();

	String get_CLIENT_CHARACTERISTIC_CONFIG();

	/**
	 * Unlike the identity getters, the communication getters return arrays, so an implementation
	 * can supply more than one UUID string for each role.
	 */
	String[] get_COMM_SERVICE();

	String[] get_COMM_TRANSMIT();

	String[] get_COMM_RECEIVE();
}
