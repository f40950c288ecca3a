/*
 * Request body that pairs a device description with its settings, sent under "device" and
 * "settings".
 */
package com.dordaren.rest.envelops;

import com.dordaren.rest.models.DeviceModel;
import com.dordaren.rest.models.SettingsModel;

public class UpdateDeviceRequestEnvelop {
    public DeviceModel device;
    public SettingsModel settings;
}
