package com.fenvoro.tourist.bean;

/**
 * A Bluetooth device found by BluetoothActivity, with its connection status text.
 */
public class BTEntity {
	/**
	 * The fields are public; BTAdapter reads them directly. status is display text.
	 */
	public String name;
	public String address;
	public String status;

	public BTEntity(String name, String address, String status) {
		this.name = name;
		this.address = address;
		this.status = status;
	}
}
