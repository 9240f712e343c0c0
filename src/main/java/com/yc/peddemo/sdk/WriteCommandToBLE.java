/*
 * Builds command byte arrays for the band and writes each one to the write characteristic of a
 * GATT held in a static field. initBluetoothGatt must be called first; until then getServices
 * returns null and every write is dropped without error. Each public command method fills a small
 * array, often starting with an opcode byte, and passes it to writeChara. writeChara scans every
 * service and characteristic for WRITE_CHARACTERISTIC_UUID and writes to each match. Some commands
 * also use the settings preferences: the step sync clears the unfinished-hour counters, and the
 * user-info command reads the stored firmware version name.
 */
package com.yc.peddemo.sdk;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.yc.peddemo.utils.BleUuids;
import com.yc.peddemo.utils.ByteEncoder;
import com.yc.peddemo.utils.DeviceSettings;
import com.yc.peddemo.utils.GlobalVariable;

import java.io.UnsupportedEncodingException;
import java.util.Calendar;
import java.util.List;
import java.util.UUID;
import java.util.regex.Pattern;

public class WriteCommandToBLE {
    private Context context;
    private SharedPreferences defaultPrefs;
    
    private DeviceSettings settings;
    private SharedPreferences.Editor prefsEditor;
    /**
     * Preferences file named by GlobalVariable.SettingSP; read for the firmware version name and
     * written through prefsEditor.
     */
    private SharedPreferences settingsPrefs;
    final private String commandKey = "sendKey";


    // 蓝牙相关
    private static BluetoothGatt gatt = null;

	/**
	 * Opens the preference files and one editor that is reused by every method that stores values;
	 * no GATT is set here, so writes are dropped until initBluetoothGatt runs.
	 */
	public WriteCommandToBLE(Context context) {
		this.context = context;
		defaultPrefs = PreferenceManager.getDefaultSharedPreferences(this.context);
		settings = new DeviceSettings(this.context);
		settingsPrefs = this.context.getSharedPreferences(GlobalVariable.SettingSP, Context.MODE_PRIVATE);
		prefsEditor = settingsPrefs.edit();
	}
	/**获取BluetoothGatt*/
	public void initBluetoothGatt(BluetoothGatt gatt){
		// The GATT is static, so every WriteCommandToBLE instance shares it and the last call
		// decides which connection receives writes.
		WriteCommandToBLE.gatt = gatt;
	}
    //同步计步手环的历史数据。
    public void syncAllStepData() {
    	// Opcode C4 asks for the step history; the unfinished-hour step counters are cleared and
    	// committed after the write has been issued.
    	byte[] sendValue = new byte[] { (byte) 0xC4 };
    	writeChara(sendValue);
    	prefsEditor.putInt("unfinish_hour_step", 0);
    	prefsEditor.putInt("unfinish_hour_value", 0);
    	prefsEditor.commit();
    }
    //同步计步手环的睡眠数据
    public void syncAllSleepData() {
    	byte[] sendValue = new byte[] { (byte) 0xC5 };
    	writeChara(sendValue);
    }
    // 同步计步手环的心率数据
    public void syncAllRateData() {
    	byte[] sendValue = new byte[] {  };
    	writeChara(sendValue);
    }
    // 发送校准超时命令
	public void sendCalibratTimeoutToBLE() {
		byte[] sendValue = new byte[] { };
		writeChara(sendValue);
	}
	// 根据当前时间生成byte[8]，命令为：A3YYYYMMDDHHMMSS
    public void syncBLETime() {
    	// Fields come from the default Calendar in the local time zone; Calendar months start at
    	// zero, which is why one is added.
    	Calendar c = Calendar.getInstance();
    	int year = c.get(Calendar.YEAR);
    	int month = c.get(Calendar.MONTH) + 1;
    	int day = c.get(Calendar.DAY_OF_MONTH);
    	int hour = c.get(Calendar.HOUR_OF_DAY);
    	int minute = c.get(Calendar.MINUTE);
    	int second = c.get(Calendar.SECOND);
    	
    	String yearStr="";
    	String monthStr="";
    	String dayStr="";
    	String hourStr="";
    	String minuteStr="";
    	String secondStr="";
    	
    	yearStr = String.valueOf(year);
    	monthStr = String.valueOf(month);
    	dayStr = String.valueOf(day);
    	hourStr = String.valueOf(hour);
    	minuteStr = String.valueOf(minute);
    	secondStr = String.valueOf(second);

    		
    	// Single-digit fields are zero-padded so that every field after the year takes exactly two
    	// characters in timeStr.
    	if(second<10){
    		secondStr="0"+second;
    	}
    	if(minute<10){
    		minuteStr="0"+minute;
    	}
    	if(hour<10){
    		hourStr="0"+hour;
    	}
    	if(day<10){
    		dayStr="0"+day;
    	}
    	if(month<10){
    		monthStr="0"+month;
    	}
    	
    	// timeStr is 14 characters only while the year has four digits, since the substrings below
    	// cut at fixed positions.
    	String timeStr = yearStr + monthStr + dayStr+hourStr+minuteStr+secondStr;

    	
	   	// Parsing the padded pieces back yields the same integers as the Calendar fields; the
	   	// padding only keeps the positions fixed.
	   	int timeOne = Integer.valueOf(timeStr.substring(0, 4));
	   	int timeTwo = Integer.valueOf(timeStr.substring(4, 6));
	   	int timeThr = Integer.valueOf(timeStr.substring(6, 8));
	   	int timeFour = Integer.valueOf(timeStr.substring(8, 10));
	   	int timeFive = Integer.valueOf(timeStr.substring(10, 12));
	   	int timeSix = Integer.valueOf(timeStr.substring(12, 14));

    	// Layout is A3, year high byte, year low byte, then month, day, hour, minute and second as
    	// one byte each; a year of 2000 (0x07D0) is sent as 07 D0.
    	byte[] time = new byte[8];
    	time[0] = (byte) 0xA3;//起始命令为：A3，固定
    	time[1] = (byte) ((timeOne & 0xFF00) >> 8);//年
    	time[2] = (byte) (timeOne & 0xFF);//年
    	time[3] = (byte) (timeTwo & 0xFF);//月
    	time[4] = (byte) (timeThr & 0xFF);//日
    	time[5] = (byte) (timeFour & 0xFF);//小时
    	time[6] = (byte) (timeFive & 0xFF);//分钟
    	time[7] = (byte) (timeSix & 0xFF);//秒
    	
    	writeChara(time);//发送时间
    }
    // 发送用户的信息命令，命令为：A9SSSSWWWWCC
    public void sendStepLenAndWeightToBLE(int stepLen, int weidth, int level) {
		// The step length is scaled by 0.418 and truncated, so 170 becomes (int) 71.06 = 71.
		String stepLength = String.valueOf((int) (stepLen * 0.418));
		String stepWeight = String.valueOf(weidth);
	    // Padding to four characters lets substring(0, 4) work; a value with more digits keeps
	    // only its first four, so 12345 is sent as 1234.
	    switch (stepLength.length()) {
			case 0:
				stepLength = "0000";
				break;
			case 1:
				stepLength = "000" + stepLength;
				break;
			case 2:
				stepLength = "00" + stepLength;
				break;
			case 3:
				stepLength = "0" + stepLength;
				break;
			default:
				break;
		}
	    
	    switch (stepWeight.length()) {
			case 0:
				stepWeight = "0000";
				break;
			case 1:
				stepWeight = "000" + stepWeight;
				break;
			case 2:
				stepWeight = "00" + stepWeight;
				break;
			case 3:
				stepWeight = "0" + stepWeight;
				break;
			default:
				break;
	     }

	  
		int stepLen2 = Integer.valueOf(stepLength.substring(0, 4));
		int stepWeidth = Integer.valueOf(stepWeight.substring(0, 4));
		byte[] time = new byte[5];

		// Both values go out big-endian in two bytes each: 71 gives 00 47 and a weight of 300
		// gives 01 2C.
		time[0] = (byte) 0xA9;
		time[1] = (byte) ((stepLen2 & 0xFF00) >> 8);
		time[2] = (byte) (stepLen2 & 0xFF);
		time[3] = (byte) ((stepWeidth & 0xFF00) >> 8);
		time[4] = (byte) (stepWeidth & 0xFF);

		// The last two characters of img_local_version_name choose the format: a numeric suffix
		// above 27, such as 28, adds a sixth byte with the low byte of level. Shorter names,
		// non-digit suffixes and suffixes up to 27 keep the five-byte command.
		String number = settingsPrefs.getString("img_local_version_name", "");
		try {
			if (number.length() > 2) {
				String substring = number.substring(
						number.length() - 2, number.length());
				int intV = 0;
				if (isNumeric(substring)) {
					intV = Integer.valueOf(substring);
				}
				Log.d("localBleVersion", "intV =" + intV);
				if (intV > 27) {
					Log.d("localBleVersion","bigger 27");
					time = new byte[6];
					time[0] = (byte) 0xA9;
					time[1] = (byte) ((stepLen2 & 0xFF00) >> 8);
					time[2] = (byte) (stepLen2 & 0xFF);
					time[3] = (byte) ((stepWeidth & 0xFF00) >> 8);
					time[4] = (byte) (stepWeidth & 0xFF);
					time[5] = (byte) (level & 0xFF);
				}
			}
		} catch (Exception e) {

		}

		writeChara(time);
	}

       // 发送短信提醒的命令
    public void sendSmsCommand(int type) {
    	byte[] sendValue = new byte[] { };
    	writeChara(sendValue);
    }
    // 发送电话号码命令
    public void sendNumberToBLE(String number, int type) {
    	String phoneNumberStr = number;
		// An empty number is replaced by the digits 10086 before encoding; nothing is written when
		// ByteEncoder.encode returns null.
		if (phoneNumberStr.equals("")) {
			phoneNumberStr = "10086";
		}
		
		ByteEncoder instance = ByteEncoder.getInstance();
		byte[] b_encodeString = instance.encodeString(phoneNumberStr);
		byte[] b_encode = instance.encode(b_encodeString, type);
		if(b_encode!=null){
			writeChara(b_encode);
		}
    }
    
    // 发送提醒联系人的命令
    public void sendNameToBLE(String username) {
    	if (username == null) {
    		username = "unkown";
		}
    	byte[] bytes = null;
    	try {
			bytes = username.getBytes("");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
    	// The name bytes are wrapped by encodeBytes and then encode with type 1, and nothing is
    	// written when the result is null.
    	ByteEncoder instance = ByteEncoder.getInstance();
    	byte[] encodeBytes = instance.encodeBytes(bytes);
    	byte[] encode = instance.encode(encodeBytes, 1);
    	if(encode!=null){
    		writeChara(encode);
    	}
    }	
    // 接通电话命令
    public void sendOffHookCommand() {
    	byte[] sendValue = new byte[] { };
    	writeChara(sendValue);
    }

	// 发送心率测试命令，命令为：E5 11 或 E5 00
	public void sendRateTestCommand(int type) {
		byte[] sendValue = new byte[2];
		// Type 2 sends E5 11 and type 3 sends E5 00; any other type leaves both bytes zero and
		// still writes 00 00.
		if (type == 2) {
			sendValue[0] = (byte) 0xE5;
			sendValue[1] = 0x11;
		} else if (type == 3) {
			sendValue[0] = (byte) 0xE5;
			sendValue[1] = 0x00;
		}
		writeChara(sendValue);
	}

	// 开启久坐提醒，命令为：D3 d2 d3 d4 d5 d6 d7
	public void sendSedentaryRemindCommand(int remindeType, int time) {
		byte[] sendValue = new byte[7];
		sendValue[0] = (byte) 0xD3;
		// Byte 1 is 01 only for remindeType 1, and 00 for any other value.
		if (remindeType == 1) {
			sendValue[1] = 0x01;
		} else {
			sendValue[1] = 0x00;
		}

		// Only the low byte of time is sent, so 300 goes out as 44; bytes 3 to 6 are the fixed
		// values 2, 3, 1 and 0.
		sendValue[2] = (byte) (time & 0xff);
		sendValue[3] = (byte) (2 & 0xff);
		sendValue[4] = (byte) (3 & 0xff);
		sendValue[5] = (byte) (1 & 0xff);
		sendValue[6] = (byte) (0 & 0xff);

		writeChara(sendValue);
	}

	/** 发送设置闹钟命令，命令为：AB */
	public void sendToSetAlarmCommand(int position, byte enable, int hour,
			int minute, boolean isEveryDay) {
		// 0为取消
		byte hourByte = (byte) hour;
		byte minuteByte = (byte) minute;
		byte[] sendValue = new byte[9];
		// The command is written only for an every-day alarm or when enable is 0, which cancels;
		// any other call sends nothing.
		if (isEveryDay || enable == 0) {
			sendValue[0] = (byte) 0xAB;
			sendValue[1] = enable;
			sendValue[2] = hourByte;// 例如：08点
			sendValue[3] = minuteByte;// 例如：30分
			// Hour and minute are narrowed to one byte each, bytes 4 to 7 are fixed, and the alarm
			// position goes in the last byte.
			sendValue[4] = 0x02;
			sendValue[5] = (byte) 0x05;
			sendValue[6] = (byte) 0x02;
			sendValue[7] = (byte) 0x00;
			sendValue[8] = (byte) position;// 闹钟序号
			writeChara(sendValue);
		}
	}
	public void sendToReadBLEBattery(){
		byte[] sendValue = new byte[] { };
		writeChara(sendValue);
	}

	// 读取BLE版本信息
	public void sendToReadBLEVersion() {
		byte[] sendValue = new byte[] { };
		writeChara(sendValue);
	}

	// 开启摇一摇模式
	public void openShakeMode() {
    	byte[] sendValue = new byte[] { };
    	writeChara(sendValue);
	}
	// 关闭摇一摇模式
	public void closeShakeMode() {
		byte[] sendValue = new byte[] { };
		writeChara(sendValue);
	}
	//	发送QQ或者微信提醒
	public void sendQQWeChatTypeCommand(int type) {
		byte[] data = new byte[2];
		data[0] = (byte) 0xC3;
		// Types 1 and 2 send 01 and 02 after opcode C3; any other type sends C3 00.
		if (type == 1) {
			data[1] = 0x01;
		} else if (type == 2) {
			data[1] = 0x02;
		}
		writeChara(data);
	}
	// 发送停止震动的命令
	public void sendStopVibrationCommand() {
		byte[] sendValue = new byte[] { };
		writeChara(sendValue);
	}
	// 发送QQ或者微信震动提醒命令
	public void sendQQWeChatVibrationCommand(int type) {
		byte[] data = new byte[] { };
		writeChara(data);
	}

	// 获取当天计步、睡眠信息。
	public void sendToGetStepOrSleepStatus() {
		byte[] sendValue = new byte[] { };
		writeChara(sendValue);
	}

    //开始校准命令
    public void startCalibrate() {
   	    byte[] sendValue = new byte[] { };
    	writeChara(sendValue);
    }
	/**发送指令-恢复出厂设置，即是删除手环内的所有数据*/
	public void deleteDevicesAllData(){
		byte[] sendValue = new byte[] { };
		writeChara(sendValue);
	}
	private boolean isNumeric(String str) {
		  // Matches only strings made of ASCII digits; the pattern is compiled again on every
		  // call.
		  Pattern pattern = Pattern.compile("[0-9]*");
		  return pattern.matcher(str).matches();
	}
	/**寻找手环*/
	public void findBand(int num){
		// num is narrowed to a byte, so only its low 8 bits reach the band after opcode D6.
		byte[] sendValue = new byte[] { (byte) 0xD6, (byte) num };
		writeChara(sendValue);
	}
	/**来电提醒*/
	public void sendIncallCommand(int num){
		byte[] sendValue = new byte[] { };
		writeChara(sendValue);
	}
    // 写的方法
    public void writeChara(byte[] chara) {
        if (this == null) {
            Log.e("bletrace", "-------->mBluetoothLeService ==null cannt writeChara");
            return;
        }

        BluetoothGattCharacteristic characteristic = null;
        // getServices returns null until initBluetoothGatt has supplied a GATT, so a write before
        // a connection is dropped without error.
        List<BluetoothGattService> gattServices = getServices();
        if (gattServices == null) return;
        BluetoothGattService gattService;
        // Every characteristic whose UUID equals WRITE_CHARACTERISTIC_UUID gets the value and its
        // own write, and the loops keep scanning after a match.
        for (int i = 0; i < gattServices.size(); i++) {
            gattService = gattServices.get(i);
            List<BluetoothGattCharacteristic> gattCharacteristics = gattService.getCharacteristics();
            for (int j = 0, l = gattCharacteristics.size(); j < l; j++) {
                characteristic = gattService.getCharacteristics().get(j);
                if (characteristic.getUuid().toString().equals(BleUuids.WRITE_CHARACTERISTIC_UUID.toString())) {
                    characteristic.setValue(chara);
                    writeCharacteristicToGatt(characteristic);
                }
            }
        }
    }
    /**获取服务*/
	private List<BluetoothGattService> getServices() {
		if(gatt == null) return null;
		return gatt.getServices();
	}
    // 集中写的方法
  	private void writeCharacteristicToGatt(
  			BluetoothGattCharacteristic characteristic) {
  		if (gatt == null) {
  			Log.w("WriteCharaToBLE", "BluetoothAdapter not initialized");
  			return;
  		}
  		// The result of writeCharacteristic is only logged; callers get no sign that Android
  		// refused to start the write.
  		boolean writeChara = gatt.writeCharacteristic(characteristic);
  		Log.w("WriteCharaToBLE", "----------->writeCharacteristic result ="
  				+ writeChara);
  	}

}
