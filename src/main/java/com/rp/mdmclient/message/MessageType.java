/*
 * Integer codes that identify each kind of message the client handles, from key events and alerts
 * to power control, app management, locks, screenshots and screen mirroring. Codes from
 * MESSAGE_TYPE_CANCEL_ALERT onward are built by adding offsets to it, so all final codes run
 * contiguously and without repeats from 0 to 24. CURRENT_MESSAGE_TYPE is the one non-final field.
 */
package com.rp.mdmclient.message;

public class MessageType {
    public final static int MESSAGE_TYPE_KEYEVENT = 0;        //按键事件类型
    public final static int MESSAGE_TYPE_ALERT = 0x01;        //展示警告框
    public final static int MESSAGE_TYPE_CANCEL_ALERT = MESSAGE_TYPE_ALERT + 1;   //取消警告框
    /**
     * From here each code is MESSAGE_TYPE_CANCEL_ALERT (2) plus an offset, so FILETRANSFORM is 3,
     * SHUTDOWN is 2 + 2 = 4 and so on, up to SCREEN_MIRROR_CONNECTION at 2 + 22 = 24.
     */
    public final static int MESSAGE_TYPE_FILETRANSFORM = MESSAGE_TYPE_CANCEL_ALERT + 1;
    public final static int MESSAGE_TYPE_SHUTDOWN = MESSAGE_TYPE_CANCEL_ALERT + 2;        //关机
    public final static int MESSAGE_TYPE_REBOOT = MESSAGE_TYPE_CANCEL_ALERT + 3;        //重启
    public final static int MESSAGE_TYPE_POWERON = MESSAGE_TYPE_CANCEL_ALERT + 4;        //开机
    public final static int MESSAGE_TYPE_CHANGESOURCE = MESSAGE_TYPE_CANCEL_ALERT + 5;        //切换信号源
    public final static int MESSAGE_TYPE_OPENAPP = MESSAGE_TYPE_CANCEL_ALERT + 6;        //打开应用
    public final static int MESSAGE_TYPE_CLOSEAPP = MESSAGE_TYPE_CANCEL_ALERT + 7;        //关闭应用
    public final static int MESSAGE_TYPE_INSTALLAPK = MESSAGE_TYPE_CANCEL_ALERT + 8;        //安装APK
    public final static int MESSAGE_TYPE_UNINSTALLAPK = MESSAGE_TYPE_CANCEL_ALERT + 9;        //卸载APK
    public final static int MESSAGE_TYPE_GETAPPLIST = MESSAGE_TYPE_CANCEL_ALERT + 10;        //获取已安装app列表
    public final static int MESSAGE_TYPE_SETWALLPAPER = MESSAGE_TYPE_CANCEL_ALERT + 11;        //设置壁纸
    public final static int MESSAGE_TYPE_OTAUPDATE = MESSAGE_TYPE_CANCEL_ALERT + 12;        //OTA更新
    public final static int MESSAGE_TYPE_NETWORKWAKEUP = MESSAGE_TYPE_CANCEL_ALERT + 13;        //网络唤醒
    public final static int MESSAGE_TYPE_LOCKSETTING = MESSAGE_TYPE_CANCEL_ALERT + 14;        //锁定系统设置
    public final static int MESSAGE_TYPE_LOCKCHILD = MESSAGE_TYPE_CANCEL_ALERT + 15;        //锁定儿童模式
    public final static int MESSAGE_TYPE_LOCKTOUCH = MESSAGE_TYPE_CANCEL_ALERT + 16;        //锁定物理按键
    public final static int MESSAGE_TYPE_SETTING = MESSAGE_TYPE_CANCEL_ALERT + 17;        //服务器配置信息存储
    public final static int MESSAGE_TYPE_MESSAGE=MESSAGE_TYPE_CANCEL_ALERT+18;

    public final static int MESSAGE_TYPE_SCREENSHOT = MESSAGE_TYPE_CANCEL_ALERT + 19;

    //刷新设备信息
    public final static int MESSAGE_TYPE_REFRESH_DEVICEINFO = MESSAGE_TYPE_CANCEL_ALERT + 20;
    public final static int MESSAGE_TYPE_SYSTEM_LOCK = MESSAGE_TYPE_CANCEL_ALERT + 21; //系统锁屏
    public static final int MESSAGE_TYPE_SCREEN_MIRROR_CONNECTION = MESSAGE_TYPE_CANCEL_ALERT + 22;//锁屏弹出连接框
    /**
     * Not final, so it can be reassigned at runtime; it starts at 2 + 23 = 25, one past the
     * highest fixed code.
     */
    public static int CURRENT_MESSAGE_TYPE = MESSAGE_TYPE_CANCEL_ALERT + 23;
}
