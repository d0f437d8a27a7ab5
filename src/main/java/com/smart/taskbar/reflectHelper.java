/*
 * Wraps the default Bluetooth adapter's enable and disable calls; calling the empty checkAvailable
 * forces the static block to run, which fails with an error if the BluetoothAdapter class cannot
 * be loaded.
 */
package com.smart.taskbar;

import android.bluetooth.BluetoothAdapter;

class reflectHelper {
	private BluetoothAdapter instance = BluetoothAdapter.getDefaultAdapter();

	public static void checkAvailable () {}
	static {
        try {
            Class.forName("android.bluetooth.BluetoothAdapter");
            
        } catch(Exception e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
        
	}
    public reflectHelper() {}
    public boolean enable() {
    	return instance.enable();
    }
    public boolean disable() {
    	return instance.disable();
    }
}
