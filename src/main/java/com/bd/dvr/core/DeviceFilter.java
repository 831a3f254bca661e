/*
 * Describes USB device matching rules loaded from an XML resource. In each rule, vendor id,
 * product id, class and subclass are each either a required value or -1 for any. getDeviceFilters
 * turns usb-device elements into a list of rules, and matches tests a UsbDevice against one rule
 * field by field.
 */
package com.bd.dvr.core;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.hardware.usb.UsbDevice;

import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

public final class DeviceFilter {

    // USB Vendor ID (or -1 for unspecified)
    private final int mVendorId;

    // USB Product ID (or -1 for unspecified)
    private final int mProductId;

    // USB device or interface class (or -1 for unspecified)
    private final int mClass;

    // USB device subclass (or -1 for unspecified)
    private final int mSubclass;

    protected DeviceFilter(final int vid, final int pid, final int clasz, final int subclass) {
        mVendorId = vid;
        mProductId = pid;
        mClass = clasz;
        mSubclass = subclass;
    }

    public int getVendorId() {
        return mVendorId;
    }

    public int getProductId() {
        return mProductId;
    }

    public int getDeviceClass() {
        return mClass;
    }

    public int getDeviceSubclass() {
        return mSubclass;
    }

    /**
     * A device matches only if every field is -1 or equal to the device's value. For example,
     * vendor 1234 with the other three fields at -1 matches any device whose vendor id is 1234.
     */
    public boolean matches(UsbDevice device) {
        return ((mVendorId == -1 || mVendorId == device.getVendorId()) &&
                (mProductId == -1 || mProductId == device.getProductId()) &&
                (mClass == -1 || mClass == device.getDeviceClass()) &&
                (mSubclass == -1 || mSubclass == device.getDeviceSubclass()));
    }

    public static List<DeviceFilter> getDeviceFilters(
            final Context context, final int xmlResId) {
        final List<DeviceFilter> filters = new ArrayList<DeviceFilter>();
        // A resource id of 0 yields an empty list without touching resources.
        if (xmlResId != 0) {
            final XmlResourceParser parser = context.getResources().getXml(xmlResId);
            try {
                int eventType = parser.getEventType();
                // attributes read at the start tag are used at the matching end tag
                int vendorId = -1;
                int productId = -1;
                int deviceClass = -1;
                int deviceSubclass = -1;
                while (eventType != XmlPullParser.END_DOCUMENT) {
                    switch (eventType) {
                        case XmlPullParser.START_TAG:
                            if (parser.getName().equals("usb-device")) {
                                String value = parser.getAttributeValue(null, "vendor-id");
                                // Only plain decimal digits are parsed, so a hex value such as
                                // "0x04d2" or a missing attribute gives -1, a wildcard. A digit
                                // string too large for int makes parseInt throw, which the catch
                                // below turns into stopping with the filters read so far.
                                vendorId = (value != null && value.matches("\\d+")) ? Integer.parseInt(value) : -1;
                                value = parser.getAttributeValue(null, "product-id");
                                productId = (value != null && value.matches("\\d+")) ? Integer.parseInt(value) : -1;
                                value = parser.getAttributeValue(null, "class");
                                deviceClass = (value != null && value.matches("\\d+")) ? Integer.parseInt(value) : -1;
                                value = parser.getAttributeValue(null, "subclass");
                                deviceSubclass = (value != null && value.matches("\\d+")) ? Integer.parseInt(value) : -1;
                            }
                            break;
                        case XmlPullParser.END_TAG:
                            if (parser.getName().equals("usb-device")) {
                                // A usb-device element with no usable attribute adds nothing,
                                // since a filter of four -1 values would match any device.
                                if (vendorId != -1
                                        || productId != -1
                                        || deviceClass != -1
                                        || deviceSubclass != -1) {
                                    final DeviceFilter filter = new DeviceFilter(vendorId, productId, deviceClass, deviceSubclass);
                                    filters.add(filter);
                                }
                            }
                            break;
                    }
                    eventType = parser.next();
                }
            } catch (final Exception e) {
                e.printStackTrace();
            } finally {
                parser.close();
            }
        }
        return filters;
    }

}
