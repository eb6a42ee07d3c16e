package com.xj.gamesir.sdk.bluetooth;

import java.util.Arrays;

/**
 * A mutable record of one input device's properties: bus, vendor, product, handlers and capability
 * fields. Each field starts at a sentinel value (-1, "null", "unknown" or a null array) that means
 * it was never set. Setters are protected, so only this package or a subclass fills the record in.
 * Only some fields have public getters. toString prints every field.
 */
public final class DeviceInfo {
    /**
     * -1 and the literal string "null" mark values that were never filled in.
     */
    private int bus = -1;
    private int vendor = -1;
    private int product = -1;
    private int version = -1;
    private String name = "null";
    private String phys = "null";
    private String deviceType = "unknown";
    private int deviceId = -1;
    private String uniq = "null";
    /**
     * Set only through setHandlers, which also derives eventId from it.
     */
    private String[] handlers;
    private int eventId = -1;
    private int prop = -1;
    private String ev = "null";
    private String[] keys;
    private int rel = -1;
    private String[] abs = null;
    private int msc = -1;
    private int led = -1;
    private boolean hidDevice = false;
    /**
     * Starts at 1 rather than at a -1 sentinel.
     */
    private int num = 1;

    public final int getVendor() {
        return this.vendor;
    }

    protected final void setBus(int bus) {
        this.bus = bus;
    }

    protected final void setName(String name) {
        this.name = name;
    }

    protected final void setHandlers(String[] handlers) {
        this.handlers = handlers;
        // For each handler containing "event", the text after its first five characters is parsed.
        // For example, {"kbd", "event12"} gives eventId 12. When several handlers contain "event",
        // the last one wins. A null array throws here.
        for (String handler : handlers) {
            if (handler.indexOf("event") != -1) {
                this.eventId = Integer.parseInt(handler.substring(5));
            }
        }
    }

    public final int getProduct() {
        return this.product;
    }

    protected final void setPhys(String phys) {
        this.phys = phys;
    }

    protected final void setKeys(String[] keys) {
        this.keys = keys;
    }

    protected final void setVendor(int vendor) {
        this.vendor = vendor;
    }

    public final String getName() {
        return this.name;
    }

    protected final void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    protected final void setAbs(String[] abs) {
        this.abs = abs;
    }

    protected final void setProduct(int product) {
        this.product = product;
    }

    public final int getDeviceId() {
        return this.deviceId;
    }

    protected final void setUniq(String uniq) {
        this.uniq = uniq;
    }

    protected final void setVersion(int version) {
        this.version = version;
    }

    public final String[] getAbs() {
        return this.abs;
    }

    protected final void setEv(String ev) {
        this.ev = ev;
    }

    protected final void setDeviceId(int deviceId) {
        this.deviceId = deviceId;
    }

    public final int getMsc() {
        return this.msc;
    }

    protected final void setProp(int prop) {
        this.prop = prop;
    }

    public final int getLed() {
        return this.led;
    }

    protected final void setRel(int rel) {
        this.rel = rel;
    }

    /**
     * A one-way flag; no method clears it.
     */
    public final void markHidDevice() {
        this.hidDevice = true;
    }

    protected final void setMsc(int msc) {
        this.msc = msc;
    }

    public final boolean isHidDevice() {
        return this.hidDevice;
    }

    protected final void setLed(int led) {
        this.led = led;
    }

    protected final void setNum(int num) {
        this.num = num;
    }

    @Override
    public final String toString() {
        // hidDevice is printed under the label "ishcidev".
        return "DeviceInfo [Bus=" + this.bus + ", Vendor=" + this.vendor + ", Product=" + this.product + ", Version=" + this.version + ", Name=" + this.name + ", Phys=" + this.phys + ", DeviceType=" + this.deviceType + ", DeviceId=" + this.deviceId + ", Uniq=" + this.uniq + ", Handlers=" + Arrays.toString(this.handlers) + ", EventId=" + this.eventId + ", PROP=" + this.prop + ", EV=" + this.ev + ", KEY=" + Arrays.toString(this.keys) + ", REL=" + this.rel + ", ABS=" + Arrays.toString(this.abs) + ", MSC=" + this.msc + ", LED=" + this.led + ", ishcidev=" + this.hidDevice + ", Num=" + this.num + "]";
    }
}
