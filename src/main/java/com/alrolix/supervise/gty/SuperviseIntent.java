package com.alrolix.supervise.gty;

/**
 *
 * @desc 应用程序Intent类
 *  
 */
public class SuperviseIntent {
	/**
	 * 统一的Action前缀
	 */
	public static final String ACTION_PREFIX = "alrolix.supervise.action";
	/**
	 * 法律法规的Action
	 */
	public static final String ACTION_LAW_MANUAL = ACTION_PREFIX + ".LAW_MAUNAL";
	/**
	 * 法律法规检索的Action
	 */
	public static final String ACTION_LAW_MANUAL_SEARCH = ACTION_PREFIX + ".LAW_MAUNAL_SEARCH";
	/**
	 * 查看pdf文件的Action
	 */
	public static final String ACTION_VIEW_PDF = ACTION_PREFIX + ".VIEW_PDF";

	/**
	 * 图片浏览的Action
	 */
	public static final String ACTION_IMAGE_BROWSER = ACTION_PREFIX + ".IMAGE_BROWSER";

	/**
	 * 图片预览的Action
	 */
	public static final String ACTION_IMAGE_SHOW = ACTION_PREFIX + ".IMAGE_SHOW";
}
