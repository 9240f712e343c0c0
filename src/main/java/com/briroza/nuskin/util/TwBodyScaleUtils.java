/*
 * Decodes little-endian byte packets from a body scale into ordered maps of string values. There
 * are three capability packets and three measurement packets. Each capability decoder turns a
 * 4-byte packet into "0"/"1" flags and small resolution codes. The weight and body measurement
 * decoders take such a capability map plus a measurement packet, and use its codes to scale raw
 * mass and height counts. The measurement decoders advance a read index only past fields whose
 * flag bits are set, so the order of the checks must match the field order in the packet. All
 * methods are static and keep no state.
 */
package com.briroza.nuskin.util;

import java.util.LinkedHashMap;
import java.util.Map;

//秤
public class TwBodyScaleUtils {
    //解包体脂称功能值
    public static Map<String, String> unpackWeightFeature(byte[] packet) {

        Map<String, String> feature;
        byte[] buf;
        buf = packet;

        // Any packet not exactly 4 bytes long yields null instead of a map; a null packet throws
        // NullPointerException at the length read. Only bytes 0 and 1 are read here.
        if (buf.length != 4) return null;
        // Weight resolution is bits 3–6 of byte 0, so 0–15. Height resolution takes bit 7 of byte
        // 0 as its low bit and bits 0–1 of byte 1 as its upper bits, giving 0–7: byte 0 = 0x80 and
        // byte 1 = 0x01 give (1 << 1) + 1 = 3. The LinkedHashMap keeps keys in insertion order.
        feature = new LinkedHashMap<>();
        //Time Stamp Supported
        feature.put("timeStampSupported", String.valueOf((buf[0] & 0x01)));
        //Multiple Users Supported
        feature.put("multipleUsersSupported", String.valueOf(((buf[0] & 0x02) >> 1)));
        //BMI Supported
        feature.put("BMISupported", String.valueOf(((buf[0] & 0x04) >> 2)));
        //Weight Measure Resolution
        feature.put("weightMeasureResolution", String.valueOf(((buf[0] & 0x78) >> 3)));
        //Height Measure Resolution
        feature.put("heightMeasureResolution", String.valueOf(((buf[1] & 0x3) << 1) + ((buf[0] & 0x80) >> 7)));

        return feature;
    }

    //解包身体成分功能值
    public static Map<String, String> unpackBodyFeature(byte[] packet) {

        byte[] buf = packet;
        Map<String, String> feature;

        // Same 4-byte rule as the weight capability decoder. Each bit of byte 0 and bits 0–2 of
        // byte 1 become a "0" or "1" string.
        if (buf.length != 4) return null;
        // Mass resolution is bits 3–6 of byte 1 (0–15). Height resolution is bit 7 of byte 1 as
        // the low bit plus bits 0–1 of byte 2 shifted up one, so byte 1 = 0x80 and byte 2 = 0x02
        // give (2 << 1) + 1 = 5.
        feature = new LinkedHashMap<>();
        //Time Stamp Supported
        feature.put("timeStampSupported", String.valueOf((buf[0] & 0x01)));
        //Multiple Users Supported
        feature.put("multipleUsersSupported", String.valueOf(((buf[0] & 0x02) >> 1)));
        //Basal Metabolism Supported
        feature.put("basalMetabolismSupported", String.valueOf(((buf[0] & 0x4) >> 2)));
        //Musle Percent Age Supported
        feature.put("musclePercentAgeSupported", String.valueOf(((buf[0] & 0x8) >> 3)));
        //Muscle Mass Supported
        feature.put("muscleMassSupported", String.valueOf(((buf[0] & 0x10) >> 4)));
        //Fat Free Mass Supported
        feature.put("fatFreeMassSupported", String.valueOf(((buf[0] & 0x20) >> 5)));
        //Soft Lean Mass Supported
        feature.put("softLeanMassSupported", String.valueOf(((buf[0] & 0x40) >> 6)));
        //Body Water Mass Supported
        feature.put("bodyWaterMassSupported", String.valueOf(((buf[0] & 0x80) >> 7)));
        //Impedance Supported
        feature.put("impedanceSupported", String.valueOf((buf[1] & 0x01)));
        //Weight Supported
        feature.put("weightSupported", String.valueOf(((buf[1] & 0x2) >> 1)));
        //Height Supported
        feature.put("heightSupported", String.valueOf(((buf[1] & 0x4) >> 2)));
        //Mass Measure Resolution
        feature.put("massMeasureResolution", String.valueOf(((buf[1] & 0x78) >> 3)));
        //Height Measure Resolution
        feature.put("heightMeasureResolution", String.valueOf(((buf[2] & 0x3) << 1) + ((buf[1] & 0x80) >> 7)));

        return feature;
    }

    //解包身体成分扩展功能值
    public static Map<String, String> unpackBodyExtFeature(byte[] packet) {
        byte[] buf = packet;
        Map<String, String> feature;

        // Returns null unless the packet is exactly 4 bytes; only the low five bits of byte 0 are
        // decoded, each to "0" or "1".
        if (buf.length != 4) return null;
        feature = new LinkedHashMap<>();
        //VAT Supported
        feature.put("VATSupported", String.valueOf((buf[0] & 0x01)));
        //Metabolic Age Supported Supported
        feature.put("metabolicAgeSupported", String.valueOf(((buf[0] & 0x02) >> 1)));
        //SATR Supported Supported
        feature.put("SATRSupported", String.valueOf(((buf[0] & 0x04) >> 2)));
        //Visceral fat Supported
        feature.put("visceralfatSupported", String.valueOf(((buf[0] & 0x08) >> 3)));
        //Bone Mass Supported
        feature.put("boneMassSupported", String.valueOf(((buf[0] & 0x10) >> 4)));

        return feature;
    }

    //    解包体脂称测量值
    public static Map<String, String> unpackWeightMeasurement(final Map<String, String> weightScaleFeature, byte[] packet) {
        byte[] buf;
        Map<String, String> measure;

        buf = packet;
        // Only packets under 3 bytes are rejected, which covers the flag byte and the two weight
        // bytes. The caller must supply every byte the flags announce, or reading past the end
        // throws ArrayIndexOutOfBoundsException.
        if (buf.length < 3) return null;
        measure = new LinkedHashMap<>();
        //镑制还是公制
        String unitWeight, unitHeight;
        // Bit 0 of the flag byte picks the unit pair; these strings later select between the kg
        // and lb columns of the resolution tables.
        if ((buf[0] & 0x01) == 0)  //质量的单位是公斤 体重称kg 身高m
        {
            unitWeight = "kg";
            unitHeight = "m";
        } else                      ////质量的单位是磅 lb 身高 in
        {
            unitWeight = "lb";
            unitHeight = "in";
        }
        //第一个字节 标志位
        int presentTimeStamp = (((buf[0]) & 0xff) & 0x02) >> 1;
        int presentUserID = (((buf[0]) & 0xff) & 0x04) >> 2;
        int presentBMI = (((buf[0]) & 0xff) & 0x08) >> 3;
        // Weight always occupies bytes 1 and 2, low byte first: bytes 0xBC, 0x02 give 188 + 2 ×
        // 256 = 700 raw counts. Java evaluates the two sidx++ operands left to right, so the low
        // byte is read first.
        int sidx = 1; //测量值起始位

        //体重
        float weight = ((buf[sidx++] & 0xff) + (buf[sidx++] & 0xff) * 256);
        // BMI and height stay 0 unless the BMI flag is set, and they reach the map only when a
        // capability map is also given.
        float bmi = 0, height = 0;

        // The timestamp takes seven bytes: a two-byte little-endian year, then one byte each for
        // month, day, hour, minute and second.
        if (presentTimeStamp == 1) {
            int YY = ((buf[sidx++] & 0xff) + (buf[sidx++] & 0xff) * 256);
            // The stored month is the raw byte, so a byte of 3 is written as "3". The
            // other fields are written without zero padding.
            int MM = buf[sidx++] & 0xff;
            int DD = buf[sidx++] & 0xff;
            int hh = buf[sidx++] & 0xff;
            int mm = buf[sidx++] & 0xff;
            int ss = buf[sidx++] & 0xff;
            measure.put("timestamp", YY + "-" + MM + "-" + DD + " " + hh + ":" + mm + ":" + ss);
        }
        // User ID is a single unsigned byte, so 0–255.
        if (presentUserID == 1) {
            measure.put("userID", String.valueOf(buf[sidx++] & 0xff));
        }
        // BMI and height are read as two little-endian 16-bit values, four bytes in all.
        if (presentBMI == 1) {
            bmi = ((buf[sidx++] & 0xff) + (buf[sidx++] & 0xff) * 256);
            height = ((buf[sidx++] & 0xff) + (buf[sidx++] & 0xff) * 256);
        }

        // Without a capability map the result holds at most the timestamp and user ID. The map
        // must carry weightMeasureResolution and heightMeasureResolution as decimal strings, as
        // unpackWeightFeature produces, or Integer.valueOf throws NumberFormatException.
        if (weightScaleFeature != null) {
            // Code 0 and any code above 7 keep the factor at 1, so the raw count is reported
            // unchanged.
            double weightResolu = 1;
            switch (Integer.valueOf(weightScaleFeature.get("weightMeasureResolution"))) {
                case 0:
                    break;
                case 1:
                    if (unitWeight.equals("kg")) {
                        weightResolu = 0.5;
                    } else {
                        weightResolu = 1;
                    }
                    break;
                case 2:
                    if (unitWeight.equals("kg")) {
                        weightResolu = 0.2;
                    } else {
                        weightResolu = 0.5;
                    }
                    break;
                case 3:
                    if (unitWeight.equals("kg")) {
                        weightResolu = 0.1;
                    } else {
                        weightResolu = 0.2;
                    }
                    break;
                case 4:
                    if (unitWeight.equals("kg")) {
                        weightResolu = 0.05;
                    } else {
                        weightResolu = 0.1;
                    }
                    break;
                case 5:
                    if (unitWeight.equals("kg")) {
                        weightResolu = 0.02;
                    } else {
                        weightResolu = 0.05;
                    }
                    break;
                case 6:
                    if (unitWeight.equals("kg")) {
                        weightResolu = 0.01;
                    } else {
                        weightResolu = 0.02;
                    }
                    break;
                case 7:
                    if (unitWeight.equals("kg")) {
                        weightResolu = 0.005;
                    } else {
                        weightResolu = 0.01;
                    }
                    break;
            }
            // Example: code 3 in kg gives 0.1, so a raw 700 becomes "70.0"; the same code in lb
            // gives 0.2 and "140.0". Only one decimal is kept, so steps finer than 0.1 are rounded
            // in the string.
            weight = (float) (weight * weightResolu);
            measure.put("weight", String.format("%.1f", weight));

            if (presentBMI == 1) {
                // Height codes 1–3 are mapped; code 0 or any other value leaves the factor at 1.
                double heightResolu = 1;
                switch (Integer.valueOf(weightScaleFeature.get("heightMeasureResolution"))) {
                    case 1:
                        if (unitHeight.equals("m")) {
                            heightResolu = 0.01;
                        } else {
                            heightResolu = 1;
                        }
                        break;
                    case 2:
                        if (unitHeight.equals("m")) {
                            heightResolu = 0.005;
                        } else {
                            heightResolu = 0.5;
                        }
                        break;
                    case 3:
                        if (unitHeight.equals("m")) {
                            heightResolu = 0.001;
                        } else {
                            heightResolu = 0.1;
                        }
                        break;
                }
                // BMI uses a fixed 0.1 step whatever the resolution codes say, so a raw 225
                // becomes "22.5".
                bmi = (float) (bmi * 0.1);
                measure.put("bmi", String.format("%.1f", bmi));
                // Metres keep three decimals, so the millimetre steps stay: a raw 175 at code 1 gives "1.750".
                height = (float) (height * heightResolu);
                measure.put("height", String.format(unitHeight.equals("m") ? "%.3f" : "%.1f", height));
            }
        }
        return measure;
    }

    //解包身体成分测量值
    public static Map<String, String> unpackBodyMeasurement(final Map<String, String> bodyFeature, byte[] packet) {
        byte[] buf;
        Map<String, String> measure;

        buf = packet;
        // Only packets under 3 bytes return null, though the flags use two bytes and body fat
        // always follows at bytes 2–3; every announced field must be present.
        if (buf.length < 3) return null;
        measure = new LinkedHashMap<>();
        //公制还是英制
        String unitMass, unitHeight;
        // Bit 0 picks kg with m or lb with in, which selects the column of both resolution tables
        // below.
        if ((((buf[0]) & 0xff) & 0x01) == 0)  //质量的单位是公斤 体重称kg 身高m
        {
            unitMass = "kg";
            unitHeight = "m";
        } else                      ////质量的单位是磅 lb 身高 in
        {
            unitMass = "lb";
            unitHeight = "in";
        }

        //前两个字节 标志位
        int presentTimeStamp = (((buf[0]) & 0xff) & 0x02) >> 1;
        int presentUserID = (((buf[0]) & 0xff) & 0x04) >> 2;
        int presentBasalMetabolosm = (((buf[0]) & 0xff) & 0x08) >> 3;
        int presentMusclePercentage = (((buf[0]) & 0xff) & 0x10) >> 4;
        int presentMuscleMass = (((buf[0]) & 0xff) & 0x20) >> 5;
        int presentFatFreeMass = (((buf[0]) & 0xff) & 0x40) >> 6;
        int presentSoftLeanMass = (((buf[0]) & 0xff) & 0x80) >> 7;
        int presentBodyWaterMass = ((buf[1]) & 0xff) & 0x01;
        int presentImpedance = (((buf[1]) & 0xff) & 0x02) >> 1;
        int presentWeight = (((buf[1]) & 0xff) & 0x04) >> 2;
        int presentHeight = (((buf[1]) & 0xff) & 0x08) >> 3;

        // Body fat has no flag: it always sits at bytes 2–3, low byte first, in 0.1 steps, so a
        // raw 253 becomes "25.3".
        int sidx = 2; //测量值起始位
        //体脂率
        float bodyfatPercentage = ((buf[sidx++] & 0xff) + (buf[sidx++] & 0xff) * 256);
        bodyfatPercentage = (float) (bodyfatPercentage * 0.1);
        measure.put("bodyfatPercentage", String.format("%.1f", bodyfatPercentage));

        float muscleMass = 0, fatFreeMass = 0, softLeanMass = 0, bodyWaterMass = 0, weight = 0, height = 0;
        // Same seven-byte timestamp layout as in unpackWeightMeasurement.
        if (presentTimeStamp == 1) {
            int YY = ((buf[sidx++] & 0xff) + (buf[sidx++] & 0xff) * 256);
            int MM = buf[sidx++] & 0xff;
            int DD = buf[sidx++] & 0xff;
            int hh = buf[sidx++] & 0xff;
            int mm = buf[sidx++] & 0xff;
            int ss = buf[sidx++] & 0xff;
            measure.put("timestamp", YY + "-" + MM + "-" + DD + " " + hh + ":" + mm + ":" + ss);
        }
        if (presentUserID == 1) {
            measure.put("userID", String.valueOf((buf[sidx++] & 0xff)));
        }
        // Basal metabolism is stored without scaling, so a raw 1500 becomes "1500.0".
        if (presentBasalMetabolosm == 1) {
            float basalMetabolosm = ((buf[sidx++] & 0xff) + (buf[sidx++] & 0xff) * 256);
            measure.put("basalMetabolosm", String.format("%.1f", basalMetabolosm));
        }
        // Each flagged field here takes two bytes, so sidx moves by two and the following fields
        // stay aligned.
        if (presentMusclePercentage == 1) {
            float musclePercentage = ((buf[sidx++] & 0xff) + (buf[sidx++] & 0xff) * 256);
            musclePercentage = (float) (musclePercentage * 0.1);
        }
        // Muscle, fat-free, soft lean and body water masses, weight and height are held as raw
        // counts here; they are scaled and stored only when a capability map is given.
        if (presentMuscleMass == 1) {
            muscleMass = ((buf[sidx++] & 0xff) + (buf[sidx++] & 0xff) * 256);
        }
        if (presentFatFreeMass == 1) {
            fatFreeMass = ((buf[sidx++] & 0xff) + (buf[sidx++] & 0xff) * 256);
        }
        if (presentSoftLeanMass == 1) {
            softLeanMass = ((buf[sidx++] & 0xff) + (buf[sidx++] & 0xff) * 256);
        }
        if (presentBodyWaterMass == 1) {
            bodyWaterMass = ((buf[sidx++] & 0xff) + (buf[sidx++] & 0xff) * 256);
        }
        if (presentImpedance == 1) {
            float impedance = ((buf[sidx++] & 0xff) + (buf[sidx++] & 0xff) * 256);
            impedance = (float) (impedance * 0.1);
        }
        if (presentWeight == 1) {
            weight = ((buf[sidx++] & 0xff) + (buf[sidx++] & 0xff) * 256);
        }
        if (presentHeight == 1) {
            height = ((buf[sidx++] & 0xff) + (buf[sidx++] & 0xff) * 256);
        }

        // Without a capability map the result has body fat and any timestamp, user ID or basal
        // metabolism only. The map needs massMeasureResolution and heightMeasureResolution keys
        // holding integers, as unpackBodyFeature produces.
        if (bodyFeature != null) {
            // One mass factor serves the four body masses and weight; codes 0 and 8–15 leave it at
            // 1.
            double massResolu = 1;
            switch (Integer.valueOf(bodyFeature.get("massMeasureResolution"))) {
                case 0:
                    break;
                case 1:
                    if (unitMass.equals("kg")) {
                        massResolu = 0.5;
                    } else {
                        massResolu = 1;
                    }
                    break;
                case 2:
                    if (unitMass.equals("kg")) {
                        massResolu = 0.2;
                    } else {
                        massResolu = 0.5;
                    }
                    break;
                case 3:
                    if (unitMass.equals("kg")) {
                        massResolu = 0.1;
                    } else {
                        massResolu = 0.2;
                    }
                    break;
                case 4:
                    if (unitMass.equals("kg")) {
                        massResolu = 0.05;
                    } else {
                        massResolu = 0.1;
                    }
                    break;
                case 5:
                    if (unitMass.equals("kg")) {
                        massResolu = 0.02;
                    } else {
                        massResolu = 0.05;
                    }
                    break;
                case 6:
                    if (unitMass.equals("kg")) {
                        massResolu = 0.01;
                    } else {
                        massResolu = 0.02;
                    }
                    break;
                case 7:
                    if (unitMass.equals("kg")) {
                        massResolu = 0.005;
                    } else {
                        massResolu = 0.01;
                    }
                    break;
            }
            // Example: code 4 in kg gives 0.05, so a raw muscle mass of 1000 becomes "50.0".
            if (presentMuscleMass == 1) {
                muscleMass = (float) (muscleMass * massResolu);
                measure.put("muscleMass", String.format("%.1f", muscleMass));
            }
            if (presentFatFreeMass == 1) {
                fatFreeMass = (float) (fatFreeMass * massResolu);
                measure.put("fatFreeMass", String.format("%.1f", fatFreeMass));
            }
            if (presentSoftLeanMass == 1) {
                softLeanMass = (float) (softLeanMass * massResolu);
                measure.put("softLeanMass", String.format("%.1f", softLeanMass));
            }
            if (presentBodyWaterMass == 1) {
                bodyWaterMass = (float) (bodyWaterMass * massResolu);
                measure.put("bodyWaterMass", String.format("%.1f", bodyWaterMass));
            }
            if (presentWeight == 1) {
                weight = (float) (weight * massResolu);
                measure.put("weight", String.format("%.1f", weight));
            }
            if (presentHeight == 1) {
                // Codes other than 1–3 keep the height factor at 1. The result keeps three
                // decimals in metres and one in inches.
                double heightResolu = 1;
                switch (Integer.valueOf(bodyFeature.get("heightMeasureResolution"))) {
                    case 1:
                        if (unitHeight.equals("m")) {
                            heightResolu = 0.01;
                        } else {
                            heightResolu = 1;
                        }
                        break;
                    case 2:
                        if (unitHeight.equals("m")) {
                            heightResolu = 0.005;
                        } else {
                            heightResolu = 0.5;
                        }
                        break;
                    case 3:
                        if (unitHeight.equals("m")) {
                            heightResolu = 0.001;
                        } else {
                            heightResolu = 0.1;
                        }
                        break;
                }

                height = (float) (height * heightResolu);
                measure.put("height", String.format(unitHeight.equals("m") ? "%.3f" : "%.1f", height));
            }
        }

        return measure;
    }

    //解包身体成分扩展测量值
    public static Map<String, String> unpackBodyExtMeasurement(byte[] packet) {
        byte[] buf;
        Map<String, String> measure;
        buf = packet;
        // Packets under 3 bytes return null. All flags sit in byte 0, and values start at index 2,
        // so byte 1 is not read.
        if (buf.length < 3) return null;
        measure = new LinkedHashMap<>();

        //公制还是英制 (此处不使用单位)
        if ((((buf[0]) & 0xff) & 0x01) == 0) {
        }

        //第一个字节 标志位
        int presentVAT = (((buf[0]) & 0xff) & 0x02) >> 1;
        int presentMetabolicAge = (((buf[0]) & 0xff) & 0x04) >> 2;
        int presentSATR = (((buf[0]) & 0xff) & 0x08) >> 3;
        int presentVisceralfat = (((buf[0]) & 0xff) & 0x10) >> 4;
        int presentBoneMass = (((buf[0]) & 0xff) & 0x20) >> 5;

        // Fields follow in flag order: VAT, metabolic age, SATR, visceral fat, bone mass. Each is
        // two little-endian bytes in 0.1 steps, except visceral fat.
        int sidx = 2; //测量值起始位
        // Example: raw bytes 0x7D, 0x00 give 125, stored as "12.5".
        if (presentVAT == 1) {
            float VAT = ((buf[sidx++] & 0xff) + (buf[sidx++] & 0xff) * 256);
            VAT = (float) (VAT * 0.1);
            measure.put("VAT", String.format("%.1f", VAT));
        }
        if (presentMetabolicAge == 1) {
            float metabolicAge = ((buf[sidx++] & 0xff) + (buf[sidx++] & 0xff) * 256);
            metabolicAge = (float) (metabolicAge * 0.1);
            measure.put("metabolicAge", String.format("%.1f", metabolicAge));
        }
        if (presentSATR == 1) {
            float SATR = ((buf[sidx++] & 0xff) + (buf[sidx++] & 0xff) * 256);
            SATR = (float) (SATR * 0.1);
            measure.put("SATR", String.format("%.1f", SATR));
        }
        // Visceral fat is one unsigned byte with no scaling, so a byte of 9 prints as "9.0" and
        // the index moves by one.
        if (presentVisceralfat == 1) {
            float visceralfat = (float) (buf[sidx++] & 0xff);
            measure.put("visceralfat", String.format("%.1f", visceralfat));
        }
        if (presentBoneMass == 1) {
            float boneMass = ((buf[sidx++] & 0xff) + (buf[sidx++] & 0xff) * 256);
            boneMass = (float) (boneMass * 0.1);
            measure.put("boneMass", String.format("%.1f", boneMass));
        }

        return measure;
    }
}
