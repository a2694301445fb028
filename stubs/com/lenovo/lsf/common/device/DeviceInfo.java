/*
 * Stand-in for the device readers of the Lenovo LSF common library (com.lenovo.lsf.common.device),
 * which no registry serves. Each reader may wrap another and asks it when it finds nothing itself.
 */
package com.lenovo.lsf.common.device;

public abstract class DeviceInfo {

    private final DeviceInfo next;

    protected DeviceInfo(DeviceInfo next) {
        this.next = next;
    }

    /**
     * The IMEI of the given SIM slot, or null when no reader can tell.
     */
    public String getIMEI(int slot) {
        String imei = readIMEI(slot);
        if (imei == null && next != null) {
            imei = next.getIMEI(slot);
        }
        return imei;
    }

    protected abstract String readIMEI(int slot);
}
