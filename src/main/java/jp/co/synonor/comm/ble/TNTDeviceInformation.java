/*
 * Holds the peripheral's device information and builds it from a reply payload. parse() reads a
 * two-byte vendor code and a two-byte model code, then walks tagged fields until the stream is
 * empty. Each two-byte tag decides how many bytes follow and which field they fill. An IOException
 * or an unsupported tag makes it return null instead of a partly filled object. Without a
 * model-name tag, the name falls back to a table keyed by the model code. The public getters and
 * setters let callers read or replace each field afterwards.
 */
package jp.co.synonor.comm.ble;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import jp.co.synonor.comm.ble.util.DebugLog;

/**
 * This class define a model that represents the Peripheral Device information.
 * 
 * 
 */
public class TNTDeviceInformation {
	
	/**
	 * Fallback display names keyed by the model code that parse reads second; a code missing from
	 * this table leaves modelName null.
	 */
	private static final Map modelNames = new LinkedHashMap();

	/**
	 * Bit masks that getUnitType tests in this order.
	 */
	private static final int[] unitValues;

	static {
		modelNames.put(Integer.valueOf(0x88), "RD-900 ");
		modelNames.put(Integer.valueOf(0x89), "RD-901 ");
		modelNames.put(Integer.valueOf(0x90), "AM-160 "); 
		unitValues = new int[]{ 1, 2, 4 };
	}
		
	private final int deviceId;
	private int country;
	private String batteryLevel;
	private int unit;
	private String softwareVersion;
	private String firmwareVersion;
	private String measurementTimeout;
	private int maxPersonMemory;
	private String modelName;
	private String ismnVendor;
	private String ismnModel;
	private String mysSerialNumber;
	private String bluetoothAddress;
	
    public TNTDeviceInformation(int deviceId) {
        this.deviceId = deviceId;
    }

    /**
     * Tags may arrive in any order and may repeat, with a later occurrence overwriting an earlier
     * one. A null payload returns null without reading.
     */
    static TNTDeviceInformation parse(int deviceId, byte[] payload)
    {
        if (payload == null) {
            return null;
        }
        TNTDeviceInformation info = null;
        ByteArrayInputStream stream = new ByteArrayInputStream(payload);
        try {
            info = new TNTDeviceInformation(deviceId);
            // Vendor and model must be the first 4 bytes; each becomes 4 uppercase hex digits, so
            // 0x00AB reads as "00AB".
            int i = BtUtil.readUInt16(stream);
            info.ismnVendor = String.format("%04X", new Object[]{ Integer.valueOf(i) });
            int model = BtUtil.readUInt16(stream);
            info.ismnModel = String.format("%04X", new Object[]{ Integer.valueOf(model) });
            while (stream.available() > 0) {
                int frameType = BtUtil.readUInt16(stream);
                switch (frameType) {
                    case 0x6A14: // country
                        info.country = stream.read();
                        break;
                    case 0x6332: // max person memory
                        info.maxPersonMemory = stream.read();
                        break;
                    case 0x6A29: // paired bluetooth address
                        // Six raw bytes joined as uppercase hex with no separators, so bytes 0x01
                        // to 0x06 give "010203040506". The loop reuses i, which is free once the
                        // vendor code has been formatted.
                        StringBuilder macAddr = new StringBuilder();
                        for (i = 0; i < 6; i++) {
                            int b = stream.read();
                            macAddr.append(String.format("%02X", new Object[]{ Integer.valueOf(b) }));
                        }
                        info.bluetoothAddress = macAddr.toString();
                        break;
                    case 0x6A15: // measurement unit
                        info.unit = BtUtil.readUInt32(stream);
                        break;
                    case 0x6A2E: // MYH serial number
                        // Pads the 32-bit value to at least 10 digits, so 12345 becomes
                        // "0000012345".
                        info.mysSerialNumber = String.format("%010d", new Object[]{ Integer.valueOf(BtUtil.readUInt32(stream)) });
                        break;
                    case 0x6A16: // model name
                        info.modelName = BtUtil.readString(stream, 8);
                        break;
                    case 0x6A12: // measurement timeout
                        // The raw value is in tenths: 125 becomes "12.5", and
                        // getMeasurementTimeoutUnit labels it "sec".
                        float timeout = BtUtil.readUInt16(stream) / 10.0F;
                        info.measurementTimeout = String.format("%.01f", new Object[]{ Float.valueOf(timeout) });
                        break;
                    case 0x6A2F: // software version
                        // High nibble is major and low nibble is minor, so 0x12 gives "1.2"; the
                        // firmware tag below is decoded the same way.
                        int ver = stream.read();
                        int minor = ver & 0x0F;
                        int major = ver >> 4 & 0x0F;
                        info.softwareVersion = String.format("%d.%d", new Object[]{ Integer.valueOf(major), Integer.valueOf(minor) });
                        break;
                    case 0x6A30: // firmware version
                        int fver = stream.read();
                        int fminor = fver & 0x0F;
                        int fmajor = fver >> 4 & 0x0F;
                        info.firmwareVersion = String.format("%d.%d", new Object[]{ Integer.valueOf(fmajor), Integer.valueOf(fminor) });
                        break;
                    case 0x6A11: // battery level
                        info.batteryLevel = stream.read() + "";
                        break;
                    default:
                        // Other tags are handed to BleFrame with the same stream. Only a 0x6A16
                        // frame is kept, read as a C string model name, and a tag BleFrame does
                        // not support aborts the whole parse.
                        if (BleFrame.isSupportedCode(frameType)) {
                            BleFrame frame = BleFrame.parse(stream);
                            if (frame.getType() == 0x6A16) {
                                info.modelName = BtUtil.readCString(frame.getPayload());
                            }
                        } else {
                            throw new IllegalStateException(String.format("found unsupported tag: %02X", new Object[]{ Integer.valueOf(frameType) }));
                        }
                        break;
                }
            }
            // A model name from either tag takes precedence; the table is consulted only when
            // neither tag appeared.
            if (info.modelName == null) {
                info.modelName = (String)modelNames.get(Integer.valueOf(model));
            }
        } catch (IOException e) {
            DebugLog.log(e, "failed to parse device information");
            info = null;
        } catch (IllegalStateException e) {
            DebugLog.log(e, "failed to parse device information");
            info = null;
        } finally {
            try { stream.close(); } catch (IOException e) {}
        }
        return info;
    }
			
	/**
	 * Returns the first of 1, 2 and 4 whose bit is set in unit, so 6 gives 2 and 5 gives 1. When
	 * none of those bits is set, as with 0 or 8, it defaults to 1.
	 */
	final int getUnitType() {
		for (int u : unitValues) {
			if ((this.unit & u) != 0) return u;
		}
		return 1;
	}
	
	final int getDeviceId() {
		return this.deviceId;
	}

	public String getBatteryLevel() {
		return batteryLevel;
	}

	public String getBatteryLevelUnit() {
		return TNTUnit.getRatioUnit(unit);
	}
	
	public String getBluetoothAddress() {
		return bluetoothAddress;
	}
	
	public int getCountry() {
		return country;
	}

	public String getFirmwareVersion() {
		return firmwareVersion;
	}

	public String getISMNModel() {
		return ismnModel;
	}
	
	public String getISMNVendor() {
		return ismnVendor;
	}

	public String getMYHSerialNumber() {
		return mysSerialNumber;
	}

	public int getMaxPersonMemory() {
		return maxPersonMemory;
	}

	public String getMeasurementTimeout() {
		return measurementTimeout;
	}

	public String getMeasurementTimeoutUnit() {
		return "sec";
	}
	
	public String getModelName() {
		return modelName;
	}

	public String getSoftwareVersion() {
		return softwareVersion;
	}

	public int getUnit() {
		return unit;
	}
	
	public void setBatteryLevel(String batteryLevel) {
		this.batteryLevel = batteryLevel;
	}
	
	public void setBluetoothAddress(String bluetoothAddress) {
		this.bluetoothAddress = bluetoothAddress;
	}

	public void setCountry(int country) {
		this.country = country;
	}

	public void setFirmwareVersion(String firmwareVersion) {
		this.firmwareVersion = firmwareVersion;
	}

	public void setISMNModel(String ismnModel) {
		this.ismnModel = ismnModel;
	}
	
	public void setISMNVendor(String ismnVendor) {
		this.ismnVendor = ismnVendor;
	}
	
	public void setMYHSerialNumber(String mysSerialNumber) {
		this.mysSerialNumber = mysSerialNumber;
	}

	public void setMaxPersonMemory(int maxPersonMemory) {
		this.maxPersonMemory = maxPersonMemory;
	}

	public void setMeasurementTimeout(String measurementTimeout) {
		this.measurementTimeout = measurementTimeout;
	}
	
	public void setModelName(String modelName) {
		this.modelName = modelName;
	}

	public void setSoftwareVersion(String softwareVersion) {
		this.softwareVersion = softwareVersion;
	}

	public void setUnit(int unit) {
		this.unit = unit;
	}
}
