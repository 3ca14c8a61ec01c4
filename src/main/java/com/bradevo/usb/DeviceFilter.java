package com.bradevo.usb;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbInterface;
import android.util.Log;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * One {@code <usb-device>} entry of an XML filter resource, with the optional attributes
 * vendor-id, product-id, class, subclass and protocol (decimal or 0x hex). A missing attribute
 * matches anything; class, subclass and protocol match the device itself or any of its
 * interfaces.
 */
public class DeviceFilter {
	private static final String TAG = "DeviceFilter";
	private static final int ANY = -1;

	private final int mVendorId;
	private final int mProductId;
	private final int mClass;
	private final int mSubclass;
	private final int mProtocol;

	private DeviceFilter(final XmlPullParser parser) {
		mVendorId = intAttribute(parser, "vendor-id");
		mProductId = intAttribute(parser, "product-id");
		mClass = intAttribute(parser, "class");
		mSubclass = intAttribute(parser, "subclass");
		mProtocol = intAttribute(parser, "protocol");
	}

	private static int intAttribute(final XmlPullParser parser, final String name) {
		final String value = parser.getAttributeValue(null, name);
		return value == null ? ANY : Integer.decode(value);
	}

	/**
	 * The filters of the XML resource in document order; those read before a parse error when
	 * the resource is malformed.
	 */
	public static List<DeviceFilter> getDeviceFilters(final Context context, final int deviceFilterXmlId) {
		final List<DeviceFilter> filters = new ArrayList<DeviceFilter>();
		final XmlResourceParser parser = context.getResources().getXml(deviceFilterXmlId);
		try {
			for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
				if (event == XmlPullParser.START_TAG && "usb-device".equals(parser.getName()))
					filters.add(new DeviceFilter(parser));
			}
		} catch (final XmlPullParserException | IOException e) {
			Log.e(TAG, "getDeviceFilters", e);
		} finally {
			parser.close();
		}
		return filters;
	}

	public boolean matches(final UsbDevice device) {
		if (mVendorId != ANY && device.getVendorId() != mVendorId) return false;
		if (mProductId != ANY && device.getProductId() != mProductId) return false;
		if (matches(device.getDeviceClass(), device.getDeviceSubclass(), device.getDeviceProtocol())) return true;
		for (int i = 0; i < device.getInterfaceCount(); i++) {
			final UsbInterface intf = device.getInterface(i);
			if (matches(intf.getInterfaceClass(), intf.getInterfaceSubclass(), intf.getInterfaceProtocol())) return true;
		}
		return false;
	}

	private boolean matches(final int clazz, final int subclass, final int protocol) {
		return (mClass == ANY || clazz == mClass)
			&& (mSubclass == ANY || subclass == mSubclass)
			&& (mProtocol == ANY || protocol == mProtocol);
	}
}
