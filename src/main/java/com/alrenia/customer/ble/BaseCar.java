package com.alrenia.customer.ble;

/**
 * 车辆蓝牙状态（由 BluetoothLeService 按锁的数据帧填写）
 */
public class BaseCar {
    public boolean isGuarded = false;       //是否已上锁
    public String electricityPercent = "";  //电量，带"%"
    public boolean isElectOpen = false;     //电子锁/保护模式
    public String mileage = "";             //剩余里程，带"公里"
    public String extraStatus = "";         //故障信息
    public static String strThisMileage = "0"; //里程表读数
}
