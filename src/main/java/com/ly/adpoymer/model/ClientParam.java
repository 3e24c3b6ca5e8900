package com.ly.adpoymer.model;

/**
 * Description: 客户端参数类<br>
 */
public class ClientParam {
	/** 广告类型 */
	public enum AdType {
		/**
		 * 横幅广告
		 */
		banner,
		/**
		 * 开屏广告
		 */
		open,
		/**
		 * 插屏广告
		 */
		insert,
		/**
		 * 原生广告
		 */
		natives,
		/**
		 * 视频广告
		 */
		videos,

	}
	/** 统计类型 */
	public enum StatisticsType{
		/**
		 * Constant names are kept as they stand; renaming one changes its name() value.
		 */
		ar,
		im,
		ck,
		fl;
	}

	/**
	 * 操作系统类型
	 */
	public enum OS {none,android,ios,windows}
	/**
     *  移动运营商
     */
    public enum MNC {none,cmcc,cucc,ctcc}
    /**
	 * 手机屏幕方向
	 */
	public enum SO {none,ver,hor}

	/**
	 * 手机网络类型
	 */
	public enum NET {
		/**
		 * none is first, so its ordinal is 0; the other values follow by network generation.
		 */
		none,
		wifi, 	//wifi网络
		tow, 	//2G
		three,	//三代网络
		four;	//四代网络
		}
}
