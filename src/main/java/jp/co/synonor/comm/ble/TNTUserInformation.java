/*
 * Holds a user's profile and converts it to and from the device's tagged byte format. parse reads
 * a sequence of 16-bit tags, each followed by a value whose width depends on the tag, and fills a
 * new instance through its setters. serialize writes a device code byte and then a fixed,
 * mode-dependent list of tags. It uses 0 or another default for any field that was never set. The
 * measurements are kept as decimal strings and scaled to integers only when they are written.
 */
package jp.co.synonor.comm.ble;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

import jp.co.synonor.comm.ble.util.DebugLog;

/**
 * Represents user information.
 */
public class TNTUserInformation {

    /**
     * Enum for gender type
     */
    public static class TNTGender {
        public static final int MALE = 0;
        public static final int FEMALE = 1;
        private TNTGender() {
        }
    }

    /**
     * Enum for figure type
     */
    public static class TNTFigure {
        public static final int NORMAL = 0;
        public static final int ATHLETE = 1;
        private TNTFigure() {
        }
    }

    /**
     * Enum for area code
     */
    public static class TNTArea {
        public static final int UNKNOWN = -1;
        public static final int AREA_A0 = 0;
        public static final int AREA_A1 = 1;
        public static final int AREA_A2 = 2;
        public static final int AREA_A3 = 3;
        public static final int AREA_A4 = 4;
        public static final int AREA_A5 = 5;
        public static final int AREA_A6 = 6;
        public static final int AREA_A7 = 7;
        public static final int AREA_A8 = 8;
        public static final int AREA_A9 = 9;
        public static final int HOKKAIDO = 0;
        public static final int TOHOKU = 1;
        public static final int HONSHU_SHIKOKU = 2;
        public static final int KYUSHU = 3;
        public static final int OKINAWA = 4;
        public static final int MACHINE = 254;
        private TNTArea() {
        }
    }

    /**
     * Keys are field names such as "Height". Values are Integer for the int fields and String for
     * the measurement fields. A missing key means the field was never set. serialize and getInt
     * both depend on that difference, so remove keys instead of storing placeholder values.
     */
    private final Map values;

    /**
     * A unit code that is always present, 0 by default. The *Unit getters derive their unit
     * strings from it through TNTUnit.
     */
    private int unit;

    /**
     * Both calendars are base points that parse adds offsets to. date starts at 2000-01-01
     * 00:00:00 and dateOfBirth at 1900-01-01 00:00:00.
     */
    private final Calendar date;
    private final Calendar dateOfBirth ;

    /**
     * Each new instance gets fresh Calendar objects in the default time zone, so the base dates
     * are local times.
     */
    public TNTUserInformation() {
        values = new LinkedHashMap();
        unit = 0;
        date = Calendar.getInstance();
        date.set(2000, Calendar.JANUARY, 1, 0, 0, 0);
        dateOfBirth = Calendar.getInstance();
        dateOfBirth.set(1900, Calendar.JANUARY, 1, 0, 0, 0);
    }

    private String getString(final String key) {
        return (String) values.get(key);
    }

    /**
     *
     * @param data
     * user info data bytes
     * @return
     * parsed user information, or null if the data is null or invalid
     */
    static TNTUserInformation parse(final byte[] data) {
        // A null input gives null. An empty array gives an instance with only the defaults,
        // because the read loop never runs.
        if(data==null){
            return null;
        }
        final TNTUserInformation info = new TNTUserInformation();
        final ByteArrayInputStream dataStream =
                new ByteArrayInputStream(data);

        try {
            // Each pass reads one tag and then exactly the value bytes for that tag, so the stream
            // stays aligned for the next tag. A tag that appears twice overwrites its value. The
            // two date tags instead add to the calendar again.
            while (dataStream.available() > 0) {
                final int tag = BtUtil.readUInt16(dataStream);
                switch (tag) {
                    // Tags that carry a single byte, such as gender, figure, activity level and
                    // area, are read with read(). That gives an unsigned value from 0 to 255.
                    case 0x6A37: {
                        info.setGender(dataStream.read());
                        break;
                    }
                    case 0x6A38: {
                        info.setFigure(dataStream.read());
                        break;
                    }
                    case 0x6A3E: {
                        info.setHeight(BtUtil.readVersion(dataStream));
                        break;
                    }
                    case 0x604F: { // Tare
                        info.setTare(BtUtil.readFixedVersion(dataStream));
                        break;
                    }
                    case 0x6021: {
                        info.setWeight(BtUtil.readFixedVersion(dataStream));
                        break;
                    }
                    case 0x6022: {
                        info.setBodyFat(BtUtil.readFixedVersion(dataStream));
                        break;
                    }
                    case 0x6A3D: {
                        info.setNickname(BtUtil.readString(dataStream, 5));
                        break;
                    }
                    case 0x6A3B: {
                        info.setActivityLevel(dataStream.read());
                        break;
                    }
                    case 0x6A3C: {
                        // days since 1900-01-01, counted from 1
                        int days = BtUtil.readUInt16(dataStream);
                        // Counted from 1, so the value 1 adds 0 days and gives 1900-01-01. The
                        // value 366 adds 365 days and gives 1901-01-01.
                        info.dateOfBirth.add(Calendar.DAY_OF_YEAR, --days);
                        break;
                    }
                    case 0x6A13: {
                        info.setArea(dataStream.read());
                        break;
                    }
                    case 0x6A32: {
                        // The value is added to the 2000-01-01 base. For example, 10 gives
                        // 2000-01-11. The time-of-day tag 0x6A33 then adds seconds to the same
                        // calendar.
                        final int days = BtUtil.readUInt16(dataStream);
                        info.date.add(Calendar.DAY_OF_YEAR, days);
                        break;
                    }
                    case 0x6A33: {
                        // time of day in units of two seconds
                        final int time = BtUtil.readUInt24(dataStream);
                        info.date.add(Calendar.SECOND, time / 2);
                        break;
                    }
                    case 0x6A15: {
                        info.setUnit(BtUtil.readUInt32(
                                dataStream));
                        break;
                    }
                    case 0x633A: {
                        info.setStrideLengthWalking(
                                BtUtil.readVersion(dataStream));
                        break;
                    }
                    case 0x633B: {
                        info.setStrideLengthRunning(
                                BtUtil.readVersion(dataStream));
                        break;
                    }
                    case 0x633C: {
                        info.setStepsDistinctionLevel(dataStream.read());
                        break;
                    }
                    // An unknown tag that BleFrame supports is handed to BleFrame.parse along with
                    // the stream. Any other unknown tag throws IllegalStateException, which is
                    // caught below, so the whole parse returns null.
                    default: {
                        if (!BleFrame.isSupportedCode(tag)) {
                            throw new IllegalStateException(
                                    String.format("found unsupported tag: %02X", tag));
                        } else {
                            BleFrame.parse(dataStream);
                        }
                    }
                }
            }
        } catch (final IOException e) {
            // Failures are logged and swallowed, so callers see only null and never learn which
            // tag failed.
            DebugLog.log(e, "failed to parse user information");
            return null;
        } catch (final IllegalStateException e) {
            DebugLog.log(e, "failed to parse user information");
            return null;
        } finally {
            try {
                dataStream.close();
            } catch (final IOException e) {
            }
        }
        return info;
    }

    /**
     * Output starts with the device code byte, then the date, time, nickname, birth date and
     * gender tags. After those, mode 0 adds figure, height, activity level, tare, unit and area.
     * Mode 1 adds height, weight, body fat, both stride lengths and the steps level. Any other
     * mode writes only the common part. Returns null only if a write throws IOException.
     */
    static byte[] serialize(int deviceCode,final TNTUserInformation info,int mode) {
        final ByteArrayOutputStream buffer = new
                ByteArrayOutputStream();
        try {
            // ByteArrayOutputStream.write(int) keeps only the low 8 bits, so a device code of
            // 0x1234 is written as 0x34.
            buffer.write(deviceCode);
            BtUtil.writeShort(0x6A32, buffer);
            BtUtil.writeShort(BtUtil.daysSince2000(
                    info.date.getTime()), buffer);
            BtUtil.writeShort(0x6A33, buffer);
            BtUtil.writeInt24(BtUtil.timeOfDayCode(
                    info.date.getTime()), buffer);
            BtUtil.writeShort(0x6A3D, buffer);
            // The nickname field always takes exactly 5 bytes on the wire. Unused bytes stay 0,
            // and a null nickname is sent as five zero bytes.
            final byte[] nicknameBuffer = new byte[5];
            Arrays.fill(nicknameBuffer, (byte) 0);
            final String nickname = info.getNickname();
            if (nickname != null) {
                int length = Math.min(nickname.length(),5);
                byte[] nicknameBytes = nickname.substring(0, length).getBytes();
                // The loop drops characters until the encoded bytes fit in 5 and no cut is left
                // after a high surrogate. For example, in UTF-8 "あい" encodes to 6 bytes and is cut
                // to "あ", which is 3 bytes.
                while (nicknameBytes.length > 5
                        || (length > 0 && Character.isHighSurrogate(nickname.charAt(length - 1)))) {
                    length--;
                    nicknameBytes = nickname.substring(0, length).getBytes();
                }
                System.arraycopy(nicknameBytes,
                        0, nicknameBuffer,
                        0, nicknameBytes.length);
            }
            buffer.write(nicknameBuffer,0,5);

            // Written without the -1 offset that parse removes. The two methods must agree on
            // this, so change them together.
            BtUtil.writeShort(0x6A3C, buffer);
            BtUtil.writeShort(BtUtil.daysSince1900(
                    info.dateOfBirth.getTime()), buffer);

            // An unset gender is sent as MALE (0). The other int fields below also fall back to 0
            // when unset.
            int gender=TNTGender.MALE;
            if(info.values.containsKey("Gender")){
                gender = info.getGender();
            }
            BtUtil.writeShort(0x6A37, buffer);
            buffer.write(gender);

            // The order in which fields are written inside each mode is the order the bytes take
            // on the wire. Reordering these blocks changes the encoded frame.
            if(mode == 0){
                int figure=TNTFigure.NORMAL;
                if(info.values.containsKey("Figure")){
                    figure = info.getFigure();
                }
                BtUtil.writeShort(0x6A38, buffer);
                buffer.write(figure);

                // Height is scaled by 10 and truncated, so "170.5" becomes 1705. A string that
                // cannot be parsed gives 0, and a negative value is raised to 0 by Math.max.
                int height=0;
                if(info.values.containsKey("Height")){
                    try {
                        height = (int) (Float.valueOf(info.getHeight()) * 10);
                    }catch(NumberFormatException e){}
                }
                BtUtil.writeShort(0x6A3E, buffer);
                BtUtil.writeShort(Math.max(0,height), buffer);

                int activityLevel=0;
                if(info.values.containsKey("ActivityLevel")){
                    activityLevel = info.getActivityLevel();
                }
                BtUtil.writeShort(0x6A3B, buffer);
                buffer.write(activityLevel);

                // Tare, like weight and body fat below, is scaled by 100, so "1.25" becomes 125.
                // Both strides are scaled by 10, like height.
                int tare=0;
                if(info.values.containsKey("Tare")){
                    try {
                        tare = (int) (Float.valueOf(info.getTare()) * 100);
                    }catch(NumberFormatException e){}
                }
                BtUtil.writeShort(0x604F, buffer);
                BtUtil.writeShort(Math.max(0,tare), buffer);

                // The unit is written as 32 bits whether or not setUnit was called, so the default
                // 0 is sent when it was not.
                BtUtil.writeShort(0x6A15, buffer);
                BtUtil.writeInt32(info.getUnit(), buffer);

                int area=0;
                if(info.values.containsKey("Area")){
                    area = info.getArea();
                }
                BtUtil.writeShort(0x6A13, buffer);
                buffer.write(area);

            }else if(mode == 1) {

                // Mode 1 repeats the height encoding used in mode 0, with the same ×10 scale and
                // the same zero fallback.
                int height = 0;
                if (info.values.containsKey("Height")) {
                    try {
                        height = (int) (Float.valueOf(info.getHeight()) * 10);
                    } catch (NumberFormatException e) {
                    }
                }
                BtUtil.writeShort(0x6A3E, buffer);
                BtUtil.writeShort(Math.max(0, height), buffer);

                int weight=0;
                if(info.values.containsKey("Weight")){
                    try {
                        weight = (int) (Float.valueOf(info.getWeight())*100);
                    }catch(NumberFormatException e){}
                }
                BtUtil.writeShort(0x6021, buffer);
                BtUtil.writeShort(Math.max(0, weight), buffer);

                int bodyFat=0;
                if(info.values.containsKey("BodyFat")){
                    try {

                        bodyFat = (int) (Float.valueOf(info.getBodyFat())*100);
                    }catch(NumberFormatException e){}
                }
                BtUtil.writeShort(0x6022, buffer);
                BtUtil.writeShort(Math.max(0, bodyFat), buffer);

                int strideLengthWalking = 0;
                if (info.values.containsKey("StrideLengthWalking")) {
                    try {
                        strideLengthWalking = (int) (Float.valueOf(info.getStrideLengthWalking()) * 10);
                    } catch (NumberFormatException e) {
                    }
                }
                BtUtil.writeShort(0x633A, buffer);
                BtUtil.writeShort(Math.max(0, strideLengthWalking), buffer);

                int strideLengthRunning = 0;
                if (info.values.containsKey("StrideLengthRunning")) {
                    try {
                        strideLengthRunning = (int) (Float.valueOf(info.getStrideLengthRunning()) * 10);
                    } catch (NumberFormatException e) {
                    }
                }
                BtUtil.writeShort(0x633B, buffer);
                BtUtil.writeShort(Math.max(0, strideLengthRunning), buffer);

                int stepsDistinctionLevel = 0;
                if (info.values.containsKey("StepsDistinctionLevel")) {
                    stepsDistinctionLevel = info.getStepsDistinctionLevel();
                }
                BtUtil.writeShort(0x633C, buffer);
                // Clamped so a negative level never goes through write(int). That call would keep
                // only its low byte, so -1 would become 0xFF.
                buffer.write(Math.max(0, stepsDistinctionLevel));
            }
            // The result is the whole frame, device code included. Callers must not add the device
            // code again.
            return buffer.toByteArray();
        } catch (final IOException e) {
            return null;
        } finally {
            try {
                buffer.close();
            } catch (final IOException e) {
            }
        }
    }

    /**
     * 整数値を取得する。未設定の場合は0を返す。
     */
    private int getInt(String key){
        // Assumes that any value stored under an int key is an Integer, which the int setters
        // ensure. A String stored under such a key would throw ClassCastException here.
        return values.containsKey(key)?(Integer) values.get(key):0;
    }

    public int getActivityLevel() {
        return getInt("ActivityLevel");
    }

    public int getArea() {
        return getInt("Area");
    }

    public String getBodyFat() {
        return getString("BodyFat");
    }

    /**
     * The unit getters only map the shared unit code through TNTUnit. Height and both stride
     * lengths share the length unit, and tare and weight share the weight unit.
     */
    public String getBodyFatUnit() {
        return TNTUnit.getRatioUnit(unit);
    }

    /**
     * Calendar.getTime returns a new Date object, so changing the returned value does not alter
     * this instance.
     */
    public Date getDate() {
        return date.getTime();
    }

    public Date getDateOfBirth() {
        return dateOfBirth.getTime();
    }

    public int getFigure() {
        return getInt("Figure");
    }

    public int getGender() {return getInt("Gender");
    }

    public String getHeight() {
        return getString("Height");
    }

    public String getHeightUnit() {
        return TNTUnit.getLengthUnit(unit);
    }

    public String getNickname() {
        return getString("Nickname");
    }

    public int getStepsDistinctionLevel() {
        return getInt("StepsDistinctionLevel");
    }

    public String getStrideLengthRunning() {
        return getString("StrideLengthRunning");
    }

    public String getStrideLengthRunningUnit() {
        return TNTUnit.getLengthUnit(unit);
    }

    public String getStrideLengthWalking() {
        return getString("StrideLengthWalking");
    }

    public String getStrideLengthWalkingUnit() {
        return TNTUnit.getLengthUnit(unit);
    }

    public String getTare() {
        return getString("Tare");
    }

    public String getTareUnit() {
        return TNTUnit.getWeightUnit(unit);
    }

    /**
     * 単位コードを取得する。
     * @see TNTUnit
     * @return 単位コード
     */
    public int getUnit() {
        return unit;
    }

    /**
     * 体重を取得する。
     *
     * @see #getWeightUnit()
     * @see TNTUnit
     * @return 体重 string
     */
    public String getWeight() {
        return getString("Weight");
    }

    public String getWeightUnit() {
        return TNTUnit.getWeightUnit(unit);
    }

    public void setActivityLevel(int activityLevel) {
        values.put("ActivityLevel",activityLevel);
    }

    public void setArea(int area) {
        values.put("Area",area);
    }

    public void setBodyFat(String bodyFat) {
        values.put("BodyFat",bodyFat);
    }

    /**
     * Copies the Date's time into the existing calendar. Later changes to the caller's Date object
     * do not affect this instance.
     */
    public void setDate(Date date) {
        this.date.setTime(date);
    }

    public void setDateOfBirth(Date dateOfBirth) {
        this.dateOfBirth.setTime(dateOfBirth);
    }

    public void setFigure(int figure) {
        values.put("Figure",figure);
    }

    public void setGender(int gender) {
        values.put("Gender",gender);
    }

    public void setHeight(String height) {
        values.put("Height",height);
    }

    public void setNickname(String nickname) {
        values.put("Nickname",nickname);
    }

    public void setStepsDistinctionLevel(int stepsDistinctionLevel) {
        values.put("StepsDistinctionLevel",stepsDistinctionLevel);
    }

    public void setStrideLengthRunning(String strideLengthRunning) {
        values.put("StrideLengthRunning",strideLengthRunning);
    }

    public void setStrideLengthWalking(String strideLengthWalking) {
        values.put("StrideLengthWalking",strideLengthWalking);
    }

    public void setTare(String tare) {
        values.put("Tare",tare);
    }

    public void setUnit(int theUnit) {
        unit = theUnit;
    }

    public void setWeight(String weight) {
        values.put("Weight",weight);
    }
}
