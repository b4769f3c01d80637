package com.yc.utesdk.utils.open;

/**
 * Weather condition codes as plain int constants. The numbers run from 0 to 57 with no gaps, and
 * each value must stay fixed because it is the code itself, not a position in a list.
 */
public class ClimateType {
    /**
     * 0 stands for a condition with no matching code.
     */
    public static final int UNKNOWN = 0; // 未知
    public static final int SUNNY = 1; // 晴朗
    public static final int CLOUDY = 2; // 多云
    public static final int OVERCAST = 3; // 阴
    public static final int SHOWER = 4; // 阵雨
    public static final int STORM = 5; // 雷阵雨
    public static final int SLEET = 6; // 雨夹雪
    /**
     * The rain intensities are not in numeric order: light is 7 and heavy is 8, but moderate comes
     * later at 20. Compare codes by name, not by size.
     */
    public static final int LIGHT_RAIN = 7; // 小雨
    public static final int HEAVY_RAIN = 8; // 大雨
    public static final int SNOW = 9; // 雪
    public static final int SAND_STORM = 10; // 沙尘暴
    public static final int HAZE = 11; // 雾霾
    public static final int WINDY = 12; // 有风
    public static final int HEAVY_SNOW = 13; // 大雪
    public static final int LIGHT_SNOW = 14; // 小雪
    public static final int FEW_CLOUDS = 15; // 少云
    public static final int PARTLY_CLOUDY = 16; // 晴间多云
    public static final int STRONG_SHOWERS = 17; // 强阵雨
    public static final int SEVERE_THUNDERSTORM = 18; // 强雷阵雨
    public static final int THUNDERSTORM_WITH_HAIL = 19; // 雷阵雨伴有冰雹
    public static final int MODERATE_RAIN = 20; // 中雨
    public static final int EXTREME_RAINFALL = 21; // 极端降雨
    public static final int DRIZZLE = 22; // 毛毛细雨
    public static final int RAINSTORM = 23; // 暴雨
    public static final int TORRENTIAL_RAIN = 24; // 大暴雨
    public static final int VERY_TORRENTIAL_RAIN = 25; // 特大暴雨
    public static final int FREEZING_RAIN = 26; // 冻雨
    /**
     * Codes 27 to 31 each cover a range between two rain intensities, rather than a single level.
     */
    public static final int LIGHT_TO_MODERATE_RAIN = 27; // 小雨-中雨
    public static final int MODERATE_TO_HEAVY_RAIN = 28; // 中雨-大雨
    public static final int HEAVY_TO_HEAVY_RAIN = 29; // 大雨-暴雨
    public static final int HEAVY_RAIN_TO_HEAVY_RAIN = 30; // 暴雨-大暴雨
    public static final int SEVERE_TORRENTIAL_RAIN = 31; // 大暴雨-特大暴雨
    public static final int MEDIUM_SNOW = 32; // 中雪
    public static final int BLIZZARD = 33; // 暴雪
    public static final int RAINY_AND_SNOWY_WEATHER = 34; // 雨雪天气
    public static final int RAIN_SHOWERS_AND_SNOW = 35; // 雨夹雪
    public static final int SNOW_SHOWERS = 36; // 阵雪
    public static final int LIGHT_TO_MODERATE_SNOW = 37; // 小雪-中雪
    public static final int MODERATE_TO_HEAVY_SNOW = 38; // 中雪-大雪
    public static final int BIG_TO_BLIZZARD = 39; // 大雪-暴雪
    public static final int MIST = 40; // 薄雾
    public static final int FOG = 41; // 雾
    public static final int HAZY_WEATHER = 42; // 霾天气
    public static final int JANSA = 43; // 浮尘（细沙）
    public static final int UPS_AND_DOWNS = 44; // 扬沙
    public static final int STRONG_SANDSTORM = 45; // 强沙尘暴
    public static final int DENSE_FOG = 46; // 浓厚雾
    public static final int STRONG_FOG = 47; // 强浓雾
    public static final int MODERATE_HAZE = 48; // 中度霾
    public static final int HEAVY_HAZE = 49; // 重度霾
    public static final int SEVERE_HAZE = 50; // 严重霾
    public static final int HEAVY_FOG = 51; // 大雾
    public static final int VERY_DENSE_FOG = 52; // 特强浓雾
    /**
     * Codes 53 to 55 describe moon phases rather than weather, and 56 and 57 describe temperature.
     */
    public static final int NEW_MOON = 53; // 新月
    public static final int WANING_MOON = 54; // 亏月
    public static final int FULL_MOON = 55; // 满月
    public static final int HOT = 56; // 热
    public static final int COLD = 57; // 冷

}
