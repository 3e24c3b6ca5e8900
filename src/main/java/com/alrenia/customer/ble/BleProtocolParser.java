/*
 * Decodes byte packets from a Bluetooth vehicle controller into display strings, with one parse
 * method per packet type, and keeps the decoded values in fields for later packets to use. The
 * results depend on call order. parseVehicleParams must run first because it sets
 * communicationMode and distanceFactor, which parseMileage, parseBatteryRange and parseSpeed scale
 * by. parseBattery stores totalCharge, which the percentage and range logic in parseMileage and
 * parseBatteryRange divide by. Flags such as locked, faultFree and batteryEmpty are public, so the
 * latest packet's state can be read directly. Index 0 is never read, so each method starts
 * decoding at byte 1.
 */
package com.alrenia.customer.ble;

import com.alrenia.customer.util.CommonUtil;
import com.alrenia.customer.util.FormatUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 蓝牙协议解析类
 */
public class BleProtocolParser {

    /**
     * Keeps its previous value when the settings packet carries a code other than 0 to 2, and
     * starts at 0 (general version) before any settings packet arrives.
     */
    private int communicationMode;//通讯方式 0为通用版 1为一键通 2为双向控制
    public boolean locked = true;//车锁的状态标志  默认关闭
    public boolean faultFree = true;//是否存在故障的标志  默认无故障
    public Map<String, String> faultStatus = new HashMap<>();//故障信息集合
    public String faultSummary = "无故障";
    public double remainingRange;//续航里程
    private double totalMileage;
    String totalMileageText;
    private double tripMileage;
    private String tripMileageText;
    private String speedText;
    private long remainingCharge;//剩余电量
    /**
     * Set only by parseBattery; parseBatteryRange and adjustRange divide by it, so 0 until then.
     */
    private long totalCharge;//总电量
    private long tripCharge;//本次电量
    public String batteryPercent;
    public String remainingRangeText;
    public boolean batteryEmpty = false;//电池状态
    private double motorGearRatio;//电机齿轮变比
    private double rearGearRatio;//后轮齿轮变比
    private double polePairs;//极对数
    private double wheelDiameter;//轮径
    private double batteryAh;//电池安时数
    public boolean electronicLock;//电子锁的状态标志  默认关闭
    /**
     * Static, so every instance shares this one value; parseVehicleParams overwrites it with byte
     * 8 of each settings packet.
     */
    public static int rawSetting;//原设置系统
    private int hallSpeed;// 霍尔测速
    private boolean controllerConnected; // 控制器连接
    private boolean cruiseSet; // 续航设置
    private int[] pcbVersion = {0, 0};
    private int[] firmwareVersion = {0, 0, 0};
    private double wheelCircumference;//轮周长
    /**
     * Kilometres per counted unit, derived in parseVehicleParams; it stays 0.0 until then, so
     * every mileage and speed computed earlier is 0.
     */
    private double distanceFactor;//距离因子

    /**
     * 获取计时信息
     *
     * @param data 传入的数据
     */
    public String parseDuration(byte[] data) {
        StringBuilder stringBuilder = new StringBuilder();
        // Byte 2 is the high byte and byte 3 the low byte, so bytes 0x01, 0x02 give 258 days;
        // bytes 4 to 6 are hours, minutes and seconds.
        int days = CommonUtil.toUnsignedInt(data[2]) << 8 | CommonUtil.toUnsignedInt(data[3]);
        stringBuilder.append(days)
                .append("天")
                .append(CommonUtil.toUnsignedInt(data[4]))
                .append("小时")
                .append(CommonUtil.toUnsignedInt(data[5]))
                .append("分")
                .append(CommonUtil.toUnsignedInt(data[6]))
                .append("秒");
        return stringBuilder.toString();
    }

    /**
     * 获取锁的状态
     */
    public String parseLockState(byte[] data) {
        String lockState = "数据错误";
        // Switches on the signed byte; any code outside 0 to 4 keeps the "数据错误" text and still
        // counts as locked, so only 0x00 clears locked.
        switch (data[1]) {
            case 0x00:
                lockState = "解锁状态";
                locked = false;
                break;
            case 0x01:
                lockState = "控制器断开连接";
                locked = true;
                break;
            case 0x02:
                lockState = "租期到期";
                locked = true;
                break;
            case 0x03:
                lockState = "ATCmd";
                locked = true;
                break;
            case 0x04:
                lockState = "防盗器遥控上锁";
                locked = true;
                break;
            default:
                locked = true;
                break;
        }
        return lockState;
    }

    /**
     * 获取车辆设置参数
     */
    public String parseVehicleParams(byte[] data) {
        //0x00：通用版 0x01：一键通 0x02：双向控制
        String communicationWay = null;
        int[] datas = FormatUtil.arrayByteToInt(data);
        // For an unknown mode code communicationWay stays null, and StringBuilder.append(null)
        // writes the text "null" at the start of the result.
        switch (datas[2]) {
            case 0x00:
                communicationMode = datas[2];
                communicationWay = "\n" + "通讯方式:" + "通用版" + "\n";
                break;
            case 0x01:
                communicationMode = datas[2];
                communicationWay = "\n" + "通讯方式:" + "一键通" + "\n";
                break;
            case 0x02:
                communicationMode = datas[2];
                communicationWay = "\n" + "通讯方式:" + "双向控制版" + "\n";
                break;
        }
        motorGearRatio = datas[3];
        rearGearRatio = datas[4];
        polePairs = datas[5];
        wheelDiameter = datas[6];
        batteryAh = datas[7];
        rawSetting = datas[8];
        // 系数为 2.54 * π，轮径按英寸换算为周长
        wheelCircumference = 7.979645340118075 * wheelDiameter / 100;
        // With doubles, a pole-pair count or motor ratio of 0 yields Infinity or NaN rather than
        // an exception. Example: diameter 16 gives circumference ≈ 1.2767; with 4 pole pairs,
        // motor ratio 1 and rear ratio 1 the factor is 1.356·1.2767/24000 ≈ 0.0000721.
        distanceFactor = 1.356 * wheelCircumference / (6 * polePairs * 1000.0) / motorGearRatio * rearGearRatio;
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(communicationWay)
                .append("电机齿轮变速比:").append(motorGearRatio).append("\n")
                .append("后轮齿轮变速比").append(rearGearRatio).append("\n")
                .append("极对数").append(polePairs).append("\n")
                .append("轮径").append(wheelDiameter).append("\n")
                .append("电池安时数").append(batteryAh);
        return stringBuilder.toString();
    }

    /**
     * 获取故障信息
     */
    public String parseFaults(byte[] data) {
        String faultMessage = "";
        faultSummary = "";
        int[] datas = FormatUtil.arrayByteToInt(data);
        // Any nonzero byte 1 clears faultFree, including bits 0x02, 0x04 and 0x80, which add no
        // entry to faultSummary and leave it empty after the check below.
        if (datas[1] != 0) {
            faultFree = false;
        }
        // Each of the five bits writes its key every call, so a fault cleared in a later packet is
        // reported as "正常" instead of lingering.
        if((datas[1] & 0x01) > 0){
            faultStatus.put("电机缺相", "故障");
            faultSummary = faultSummary + "\n" + "电机缺相";
        }else{
            faultStatus.put("电机缺相", "正常");
        }
        if((datas[1] & 0x08) > 0){
            faultStatus.put("欠压保护", "故障");
            faultSummary = faultSummary + "\n" + "欠压保护故障";
        }else{
            faultStatus.put("欠压保护", "正常");
        }
        if((datas[1] & 0x10) > 0){
            faultStatus.put("控制器", "故障");
            faultSummary = faultSummary + "\n" + "控制器故障";
        }else{
            faultStatus.put("控制器", "正常");
        }
        if((datas[1] & 0x20) > 0){
            faultStatus.put("转把", "故障");
            faultSummary = faultSummary + "\n" + "转把故障";
        }else{
            faultStatus.put("转把", "正常");
        }
        if((datas[1] & 0x40) > 0){
            faultStatus.put("霍尔", "故障");
            faultSummary = faultSummary + "\n" + "霍尔故障";
        }else{
            faultStatus.put("霍尔", "正常");
        }

        // faultStatus is a HashMap, so the lines come out in hash order, not in the order the bits
        // are tested.
        for (String str : faultStatus.keySet()) {
            faultMessage = faultMessage + "\n" + str + faultStatus.get(str);
        }
        if(datas[1] != 0){
            faultFree = false;
            // Removes the leading newline that each appended fault brought, so the summary starts
            // with the first fault name.
            faultSummary = faultSummary.replaceFirst("\n", "");
        }else{
            faultFree = true;
            faultSummary = "无故障";
        }
        return faultMessage;
    }

    /**
     * 获取电池信息
     */
    public String parseBattery(byte[] data) {
        String batteryInfo;
        // Three unsigned 32-bit counts, each passed to CommonUtil.toUnsignedLong with the highest
        // index first: total from bytes 1 to 4, remaining from 5 to 8, trip from 9 to 12.
        totalCharge = CommonUtil.toUnsignedLong(data[4], data[3], data[2], data[1]);
        remainingCharge = CommonUtil.toUnsignedLong(data[8], data[7], data[6], data[5]);
        tripCharge = CommonUtil.toUnsignedLong(data[12], data[11], data[10], data[9]);

        if (totalCharge == 0) {
            batteryEmpty = true;
            batteryPercent = "0" + "%";
        } else {
            // Integer division truncates, so remaining 1 of total 200 gives 100/200 = 0 and marks
            // the battery empty; remaining 30 of 200 gives 15 and "15%".
            batteryEmpty = (remainingCharge * 100 / totalCharge) <= 0;
            if (batteryEmpty) {
                batteryPercent = remainingCharge * 100 / totalCharge + "" + "%";
            } else {
                // The division is already a whole number, so subtracting 0.0, dividing by 1.0 and
                // rounding return the same value.
                batteryPercent = Math.round((((remainingCharge * 100 / totalCharge) - 0.0) / 1.0)) + "" + "%";
            }
        }
        batteryInfo = "\n" + "总电量:" + totalCharge
                + "\n" + "剩余电量:" + remainingCharge
                + "\n" + "本次电量:" + tripCharge
                + "\n" + "剩余百分比:" + batteryPercent;
        return batteryInfo;
    }

    public String parseMileage(byte[] data) {
        String mileage;
        //0x00 为通用版

        double factor = this.distanceFactor;
        // In the general version the 1.356 multiplier inside distanceFactor is divided back out;
        // other modes keep it.
        if (communicationMode == 0) {
            factor /= 1.356;
        }
        this.totalMileage = factor* (CommonUtil.toUnsignedLong(data[4], data[3], data[2], data[1]));
        this.remainingRange = factor * (CommonUtil.toUnsignedLong(data[8], data[7], data[6], data[5]));
        this.tripMileage = factor * (CommonUtil.toUnsignedLong(data[12], data[11], data[10], data[9]));

        totalMileageText = CommonUtil.formatNumber(totalMileage, 2) + "公里";
        // Uses totalCharge and remainingCharge from the latest parseBattery packet, not from this
        // one.
        remainingRange = this.adjustRange(totalCharge,remainingCharge,remainingRange);
        remainingRangeText = CommonUtil.formatNumber(remainingRange, 0) + "公里";
        tripMileageText = CommonUtil.formatNumber(tripMileage, 2) + "公里";

        mileage = "\n" + "总里程:" + totalMileageText
                + "\n" + "剩余里程:" + remainingRangeText
                + "\n" + "本次里程:" + tripMileageText;
        return mileage;
    }

    /**
     * 解析历史故障
     * @param data 解析的数据
     * @return 历史故障信息
     */
    public String parseFaultHistory(byte[] data) {
        String faultString = "\n" + "数据错误";
        int[] datas = FormatUtil.arrayByteToInt(data);
        // Only code 0x00 reads byte 2, as the count of stored faults; codes 0x01 and 0x02 return
        // fixed texts, and anything else returns the error text.
        switch (datas[1]) {
            case 0x00:
                faultString = "\n" + "历史故障：" + datas[2] + " 条";
                break;
            case 0x01:
                faultString = "\n" + "历史故障信息";
                break;
            case 0x02:
                faultString = "\n" + "删除历史故障成功";
                break;
        }
        return faultString;
    }

    /**
     * 解析剩余电量百分比
     * @param data 解析的数据
     * @return 返回故障信息 电量百分比 以及续航里程
     */
    public String parseBatteryRange(byte[] data) {
        String batteryInfo;
        // Byte 1 of this packet is read as the fault bitmask, so this call refreshes faultStatus,
        // faultSummary and faultFree as a side effect.
        String faultInfos = parseFaults(data);
        // In this packet the fields sit one byte later than in parseBattery: remaining charge in
        // bytes 2 to 5, range in bytes 6 to 9; totalCharge is kept from the last parseBattery
        // call.
        remainingCharge = CommonUtil.toUnsignedLong(data[5], data[4], data[3], data[2]);//剩余电量;
        if (totalCharge == 0) {
            batteryEmpty = true;
            batteryPercent = "0" + "%";
        } else {
            batteryEmpty = (remainingCharge * 100 / totalCharge) <= 0;
            if (batteryEmpty) {
                batteryPercent = remainingCharge * 100 / totalCharge + "" + "%";
            } else {
                batteryPercent = Math.round((((remainingCharge * 100 / totalCharge) - 0.0) / 1.0)) + "" + "%";
            }
        }
        // Unlike parseMileage, the 1.356 multiplier is not removed here for the general version.
        remainingRange = this.distanceFactor* (CommonUtil.toUnsignedLong(data[9], data[8], data[7], data[6]));//剩余里程
        remainingRange = this.adjustRange(totalCharge,remainingCharge,remainingRange);
        remainingRangeText = CommonUtil.formatNumber(remainingRange, 0) + "公里";
        batteryInfo = faultInfos
                + "\n" + "电量百分比:" + batteryPercent
                + "\n" + "剩余里程:" + remainingRangeText;
        return batteryInfo;
    }

    /**
     * 解析PCB和固件的版本号
     * @param data 解析的数据
     * @return 版本号
     */
    public String parseVersion(byte[] data) {
        int[] datas = FormatUtil.arrayByteToInt(data);
        pcbVersion[0] = datas[1];
        pcbVersion[1] = datas[2];
        firmwareVersion[0] = datas[3];
        firmwareVersion[1] = datas[4];
        firmwareVersion[2] = datas[5];
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("\n")
                .append("PCB版本号：")
                .append(pcbVersion[0])
                .append(".")
                .append(pcbVersion[1])
                .append("\n")
                .append("固件版本号：")
                .append(firmwareVersion[0])
                .append(".")
                .append(firmwareVersion[1])
                .append(".")
                .append(firmwareVersion[2]);
        return stringBuilder.toString();
    }

    /**
     * 解析霍尔速度
     * @param data 解析的数据
     * @return 霍尔速度和电动车速度
     */
    public String parseSpeed(byte[] data) {
        int[] datas = FormatUtil.arrayByteToInt(data);
        // Byte 1 is the high byte and byte 2 the low byte of an unsigned 16-bit count.
        hallSpeed = (datas[1] << 8) | datas[2];
        // Always divides out the 1.356 multiplier, whatever the mode; the count times the factor
        // is divided by 0.5 and multiplied by 3600, so each unit of hallSpeed adds
        // 7200·factor/1.356 km/h.
        speedText = CommonUtil.formatNumber((distanceFactor / 1.356) * (double)hallSpeed / 0.5 * 3600.0, 2) + "km/h";
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("\n")
                .append("霍尔速度：")
                .append(hallSpeed)
                .append("\n")
                .append("电动车速度：")
                .append(speedText);
        return stringBuilder.toString();
    }

    /**
     * 解析控制器连接状态
     * @param data 解析的数据
     * @return 控制器连接状态
     */
    public String parseControllerConnection(byte[] data) {
        String message = "\n" + "控制器断开";
        // Only 0x00 means disconnected; every other byte value reports a connection.
        if (data[1] == 0x00) {
            controllerConnected = false;
        } else {
            controllerConnected = true;
        }
        message = controllerConnected ? "\n" + "控制器连接" : message;
        return message;   // 0x00: 断开 其他: 连接
    }

    /**
     * 解析续航设置结果
     * @param data 解析的数据
     * @return 续航设置结果
     */
    public String parseCruiseResult(byte[] data) {
        // Only 0x01 counts as success; every other value is reported as a failure.
        if (data[1] == 0x01) {
            cruiseSet = true;
        } else {
            cruiseSet = false;
        }
        if (cruiseSet) {
            return "\n续航设置成功";
        } else {
            return "\n续航设置失败";
        }
    }

    /**
     * 解析电子锁状态
     * @param data 解析的数据
     * @return 电子锁状态
     */
    public String parseElectronicLock(byte[] data) {

        // Only 0x01 opens the lock; every other value reports it closed.
        if (data[1] == 0x01) {
            electronicLock = true;
        } else {
            electronicLock = false;
        }
        if (electronicLock) {
            return "\n电子锁开启";
        } else {
            return "\n电子锁关闭";
        }
    }

    /**
     * Writes the result into the remainingRange field as well as returning it. Example: 40% charge
     * gives 0.4·126 − 31.5 = 18.9, whatever value xuhang holds; the middle line runs from 0 at 25%
     * to 31.5 at 50%, while exactly 50% takes the first branch and keeps xuhang. With totalCharge
     * 0 the float division gives Infinity (kept as xuhang) or NaN when nothing remains; NaN fails
     * every comparison, so the field keeps the raw range both callers stored just before.
     */
    public double adjustRange(long totalCharge, long remainingCharge, double xuhang) {
        /* 按剩余电量比例修正续航里程：50%以上不变，25%-50%线性折算，25%以下为0 */
        float percent = (float) remainingCharge/totalCharge ;//电量百分比

        if (percent >= 0.5){
            this.remainingRange = xuhang;
        }else if (percent >= 0.25 && percent <= 0.5){
            this.remainingRange = percent*1.26*100 - 31.5;
        }else if (percent < 0.25){
            this.remainingRange = 0;
        }
        return this.remainingRange;
    }

}
