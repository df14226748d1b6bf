package com.alrolix.supervise.gty.net;

/**
 * Server service names. Each constant's name() is sent as the "service" parameter, so constants
 * must match the server's names exactly.
 */
public enum ServiceType {
    /**
     * 登录
     */
    LOGIN,
    /**
     * 提交位置
     */
    SUBMIT_POSITION,
    /**
     * 提交巡查
     */
    SUBMIT_XCJC,
    /**
     * 获取网格员巡查点位
     */
    GET_WRY_LIST,
    /**
     * 获取码表
     */
    GET_CODE_LIST,
    /**
     * 请求已巡查点位
     */
    GET_XCJC_LIST,
    /**
     * 同步数据
     */
    DATASYNC_REQUEST,
    /**
     * 同步多张表
     */
    SYNC_TABLES,

    /**
     * 获取首页地图数据
     */
    GET_HOME_DATA,

    /**
     * 获取巡查点详情
     */
    GET_XCJC_DETAIL,
    /**
     * 上传图片
     */
    SUBMIT_TABLE_FILE,
    /**
     * 手册查询
     */
    QUERY_MANUAL_DATA,
    /**
     * 手册搜索
     */
    SEARCH_MANUAL_DATA,
    /**
     * 下载附件
     */
    DOWNLOAD_MANUAL_FILE,
    /**
     *查询网格员信息
     */
    QUERY_WRY_SITES_DATA,
    /**
     * 获取执法人员列表
     */
    QUERY_ZFRY_DATA
}
