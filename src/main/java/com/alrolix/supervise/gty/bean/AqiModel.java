package com.alrolix.supervise.gty.bean;

import android.graphics.Color;

/**
 * 空气质量Bean
 * Filled by Gson from GET_HOME_DATA's data.air; every field is text as the server sends it.
 */
public class AqiModel {
    /**
     * 发布时间描述, e.g. "14:00 发布"
     */
    private String timeDesc;
    /**
     * AQI 数值
     */
    private String value;
    /**
     * 空气质量级别, e.g. "良"
     */
    private String level;
    /**
     * 首要污染物
     */
    private String principalFactor;
    private String pm25;
    /**
     * 温馨提示
     */
    private String tips;

    public String getTimeDesc() {
        return timeDesc;
    }

    public String getValue() {
        return value;
    }

    public String getLevel() {
        return level;
    }

    public String getPrincipalFactor() {
        return principalFactor;
    }

    public String getPm25() {
        return pm25;
    }

    public String getTips() {
        return tips;
    }

    /**
     * 按AQI分级返回对应颜色
     * Bands of the national AQI scale (HJ 633-2012): 0-50 优, 51-100 良, 101-150 轻度污染,
     * 151-200 中度污染, 201-300 重度污染, above 严重污染. The standard yellow of 良 is unreadable on
     * white text backgrounds, so a darker yellow is used. A missing or non-numeric value gives gray.
     */
    public int getPowerColor() {
        double aqi;
        try {
            aqi = Double.parseDouble(value.trim());
        } catch (Exception e) {
            return Color.GRAY;
        }
        if (aqi <= 50) {
            return Color.parseColor("#00E400");
        } else if (aqi <= 100) {
            return Color.parseColor("#E6C300");
        } else if (aqi <= 150) {
            return Color.parseColor("#FF7E00");
        } else if (aqi <= 200) {
            return Color.parseColor("#FF0000");
        } else if (aqi <= 300) {
            return Color.parseColor("#99004C");
        }
        return Color.parseColor("#7E0023");
    }
}
