package com.meldavik.utils;

/**
 * 常量.
 */
public class Constants {

    /**
     * 操作成功.
     */
    public static final int TCY_SUCC = 0;
    /**
     * 操作失败.
     */
    public static final int TCY_FAIL = -1;
    /**
     * 操作出错.
     */
    public static final int TCY_ERRO = -2;
    /**
     * 参数错误.
     */
    public static final int TCY_PARA = -3;
    /**
     * 没有数据.
     */
    public static final int TCY_EMPT = -4;
    /**
     * 没有指纹.
     */
    public static final int TCY_NOFP = -5;
    /**
     * 没有采集指纹.
     */
    public static final int TCY_NSAM = -6;
    /**
     * 没有匹配.
     */
    public static final int TCY_NMAT = -7;
    /**
     * 没有内存.
     */
    public static final int TCY_NMEM = -8;
    /**
     * 文件已满.
     */
    public static final int TCY_FLSH = -9;
    /**
     * 指定的设备不存在.
     */
    public static final int TCY_NODV = -10;
    /**
     * 指纹电压过低.
     */
    public static final int TCY_TOLV = -11;
    /**
     * 没有该特征码设备.
     */
    public static final int TCY_NSUP = -12;
    /**
     * 通讯超时.
     */
    public static final int TCY_TMOT = -13;
    /**
     * 设备正忙.
     */
    public static final int TCY_BUSY = -14;
    /**
     * 未连接.
     */
    public static final int TCY_NLNK = -15;
    /**
     * 指纹次数不够.
     */
    public static final int TCY_LESS = -16;
    /**
     * 取消操作.
     */
    public static final int TCY_CNCL = -17;
    /**
     * 操作文件失败.
     */
    public static final int TCY_FILE = -18;
    /**
     * 没有检测到加密锁.
     */
    public static final int LIC_NONE = -19;
    /**
     * 校验加密锁超时.
     */
    public static final int LIC_TMOT = -20;
    /**
     * 程序与Key信息不匹配.
     */
    public static final int LIC_BIND = -21;
    /**
     * 程序有演示日期限制，且日期已过.
     */
    public static final int LIC_DEAT = -22;
    /**
     * 程序没有命令号匹配.
     */
    public static final int LIC_NMCN = -23;
    /**
     * 程序磁盘序列号不匹配.
     */
    public static final int LIC_DISK = -24;
}
