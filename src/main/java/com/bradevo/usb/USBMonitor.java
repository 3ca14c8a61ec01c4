package com.bradevo.usb;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbManager;
import android.os.Build;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Watches USB devices through Android's UsbManager: reports attach and detach while registered,
 * asks for permission, and opens a permitted device into a UsbControlBlock. The listener is called
 * on the thread that delivers the broadcasts (the main thread) or on the caller's thread when the
 * permission is already held.
 */
public class USBMonitor {
	private static final String ACTION_USB_PERMISSION = "com.bradevo.usb.USB_PERMISSION";

	private final Context mContext;
	private final UsbManager mUsbManager;
	private final OnDeviceConnectListener mOnDeviceConnectListener;
	/** Open control blocks by device name, so a second connect reuses the block. */
	private final Map<String, UsbControlBlock> mCtrlBlocks = new HashMap<String, UsbControlBlock>();
	/** Non-null while registered; permission answers come back through it. */
	private PendingIntent mPermissionIntent = null;

	public USBMonitor(final Context context, final OnDeviceConnectListener listener) {
		mContext = context;
		mUsbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
		mOnDeviceConnectListener = listener;
	}

	public synchronized void register() {
		if (mPermissionIntent == null) {
			final Intent intent = new Intent(ACTION_USB_PERMISSION).setPackage(mContext.getPackageName());
			mPermissionIntent = PendingIntent.getBroadcast(mContext, 0, intent,
				Build.VERSION.SDK_INT >= 31 ? PendingIntent.FLAG_MUTABLE : 0);
			final IntentFilter filter = new IntentFilter(ACTION_USB_PERMISSION);
			filter.addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED);
			filter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
			mContext.registerReceiver(mUsbReceiver, filter);
		}
	}

	public synchronized void unregister() {
		if (mPermissionIntent != null) {
			mContext.unregisterReceiver(mUsbReceiver);
			mPermissionIntent = null;
		}
	}

	/**
	 * Unregisters and closes every open device without calling the listener.
	 */
	public synchronized void destroy() {
		unregister();
		for (final UsbControlBlock ctrlBlock : mCtrlBlocks.values())
			ctrlBlock.close();
		mCtrlBlocks.clear();
	}

	/**
	 * The attached devices that the filter matches; all of them for a null filter.
	 */
	public List<UsbDevice> getDeviceList(final DeviceFilter filter) {
		final List<UsbDevice> result = new ArrayList<UsbDevice>();
		for (final UsbDevice device : mUsbManager.getDeviceList().values()) {
			if (filter == null || filter.matches(device))
				result.add(device);
		}
		return result;
	}

	/**
	 * Connects at once when the permission is held, otherwise asks the user; the answer arrives as
	 * onConnect or onCancel. Without registration no answer could be heard, so that is onCancel.
	 */
	public synchronized void requestPermission(final UsbDevice device) {
		if (device != null && mUsbManager.hasPermission(device)) {
			processConnect(device);
		} else if (device != null && mPermissionIntent != null) {
			mUsbManager.requestPermission(device, mPermissionIntent);
		} else {
			mOnDeviceConnectListener.onCancel();
		}
	}

	private synchronized void processConnect(final UsbDevice device) {
		UsbControlBlock ctrlBlock = mCtrlBlocks.get(device.getDeviceName());
		final boolean createNew = ctrlBlock == null;
		if (createNew) {
			final UsbDeviceConnection connection = mUsbManager.openDevice(device);
			if (connection == null) {
				mOnDeviceConnectListener.onCancel();
				return;
			}
			ctrlBlock = new UsbControlBlock(connection);
			mCtrlBlocks.put(device.getDeviceName(), ctrlBlock);
		}
		mOnDeviceConnectListener.onConnect(device, ctrlBlock, createNew);
	}

	private synchronized void processDettach(final UsbDevice device) {
		final UsbControlBlock ctrlBlock = mCtrlBlocks.remove(device.getDeviceName());
		if (ctrlBlock != null) {
			// the listener stops using the device before its connection closes
			mOnDeviceConnectListener.onDisconnect(device, ctrlBlock);
			ctrlBlock.close();
		}
		mOnDeviceConnectListener.onDettach(device);
	}

	private final BroadcastReceiver mUsbReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(final Context context, final Intent intent) {
			final String action = intent.getAction();
			final UsbDevice device = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
			if (ACTION_USB_PERMISSION.equals(action)) {
				if (device != null && intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false))
					processConnect(device);
				else
					mOnDeviceConnectListener.onCancel();
			} else if (device == null) {
				return;
			} else if (UsbManager.ACTION_USB_DEVICE_ATTACHED.equals(action)) {
				mOnDeviceConnectListener.onAttach(device);
			} else if (UsbManager.ACTION_USB_DEVICE_DETACHED.equals(action)) {
				processDettach(device);
			}
		}
	};

	/**
	 * An opened device: its connection stays open until the device detaches or the monitor is
	 * destroyed.
	 */
	public static final class UsbControlBlock {
		private UsbDeviceConnection mConnection;

		private UsbControlBlock(final UsbDeviceConnection connection) {
			mConnection = connection;
		}

		private synchronized void close() {
			if (mConnection != null) {
				mConnection.close();
				mConnection = null;
			}
		}
	}

	public interface OnDeviceConnectListener {
		public void onAttach(UsbDevice device);
		public void onDettach(UsbDevice device);
		public void onConnect(UsbDevice device, UsbControlBlock ctrlBlock, boolean createNew);
		public void onDisconnect(UsbDevice device, UsbControlBlock ctrlBlock);
		public void onCancel();
	}
}
