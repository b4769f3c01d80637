/*
 * Carries one weather result covering seven days: a date, sunrise, sunset and weather text for
 * each day from today through the seventh, plus the current humidity, UV, weather code and text, a
 * unit setting, a status and an update time. All fields are public and each getter or setter only
 * reads or writes one of them, so direct access and accessors have the same effect. No constructor
 * is declared, so every String starts as null and every int as 0 until set, unlike the 255 start
 * used for hourly readings. It extends SevenDayWeatherInfo and overrides its hum and uv accessors
 * so they use the fields declared here.
 */
package com.yc.utesdk.bean;

/**
 * 天气数据对象
 */
public class WeatherInfoResult extends SevenDayWeatherInfo {
    /**
     * Dates are kept as strings in whatever form the caller supplies. Each of the seven days has
     * its own named field rather than an array slot, so code that walks the days must name all
     * seven fields.
     */
    public String todayDate;//今天日期
    public String secondDayDate;//第2天日期
    public String thirdDayDate;//第3天日期
    public String fourthDayDate;//第4天日期
    public String fifthDayDate;//第5天日期
    public String sixDayDate;//第6天日期
    public String seventhDayDate;//第7天日期
    //Celsius and Fahrenheit
    public int celsiusFahrenheit;
    /**
     * hum and uv are declared here and used by the overriding accessors below, so getHum or getUv
     * called through a SevenDayWeatherInfo reference returns these values.
     */
    public int hum;
    public int uv;
    /**
     * The current condition is stored twice, as a code and as text; the two are set separately and
     * nothing keeps them in step.
     */
    public int nowWeatherCode;//WeatherCode
    public String nowWeatherTxt;//WeatherTXT
    /**
     * Holds a status number exactly as given; this class gives its values no meaning, and it reads
     * 0 until setStatus is called.
     */
    public int Status;
    public String updateTime;//更新时间

    /**
     * Each day repeats the trio sunrise, sunset and weather text. The sixth day's date, sunrise
     * and sunset use the prefix sixDay, but its text uses sixthDay, so that day's accessors carry
     * both spellings.
     */
    public String todaySunrise;//今天日出时间
    public String todaySunset;//今天日落时间
    public String todayWeatherTxt;
    public String secondDaySunrise;//日出时间
    public String secondDaySunset;//日落时间
    public String secondDayWeatherTxt;
    public String thirdDaySunrise;//日出时间
    public String thirdDaySunset;//日落时间
    public String thirdDayWeatherTxt;
    public String fourthDaySunrise;//日出时间
    public String fourthDaySunset;//日落时间
    public String fourthDayWeatherTxt;
    public String fifthDaySunrise;//日出时间
    public String fifthDaySunset;//日落时间
    public String fifthDayWeatherTxt;
    public String sixDaySunrise;//日出时间
    public String sixDaySunset;//日落时间
    public String sixthDayWeatherTxt;
    public String seventhDaySunrise;//日出时间
    public String seventhDaySunset;//日落时间
    public String seventhDayWeatherTxt;


    /**
     * Returns the stored unit flag unchanged; it reads 0 until setCelsiusFahrenheit is called.
     */
    public int getCelsiusFahrenheit() {
        return celsiusFahrenheit;
    }

    public String getFifthDayDate() {
        return fifthDayDate;
    }

    public String getFifthDaySunrise() {
        return fifthDaySunrise;
    }

    public String getFifthDaySunset() {
        return fifthDaySunset;
    }

    public String getFifthDayWeatherTxt() {
        return fifthDayWeatherTxt;
    }

    public String getFourthDayDate() {
        return fourthDayDate;
    }

    public String getFourthDaySunrise() {
        return fourthDaySunrise;
    }

    public String getFourthDaySunset() {
        return fourthDaySunset;
    }

    public String getFourthDayWeatherTxt() {
        return fourthDayWeatherTxt;
    }

    @Override
    public int getHum() {
        return hum;
    }

    public int getNowWeatherCode() {
        return nowWeatherCode;
    }

    public String getNowWeatherTxt() {
        return nowWeatherTxt;
    }

    public String getSecondDayDate() {
        return secondDayDate;
    }

    public String getSecondDaySunrise() {
        return secondDaySunrise;
    }

    public String getSecondDaySunset() {
        return secondDaySunset;
    }

    public String getSecondDayWeatherTxt() {
        return secondDayWeatherTxt;
    }

    public String getSeventhDayDate() {
        return seventhDayDate;
    }

    public String getSeventhDaySunrise() {
        return seventhDaySunrise;
    }

    public String getSeventhDaySunset() {
        return seventhDaySunset;
    }

    public String getSeventhDayWeatherTxt() {
        return seventhDayWeatherTxt;
    }

    public String getSixDayDate() {
        return sixDayDate;
    }

    public String getSixDaySunrise() {
        return sixDaySunrise;
    }

    public String getSixDaySunset() {
        return sixDaySunset;
    }

    /**
     * This is the text getter for the sixth day and is paired with getSixDayDate, getSixDaySunrise
     * and getSixDaySunset.
     */
    public String getSixthDayWeatherTxt() {
        return sixthDayWeatherTxt;
    }

    /**
     * Returns the status as stored, 0 if it was never set.
     */
    public int getStatus() {
        return Status;
    }

    public String getThirdDayDate() {
        return thirdDayDate;
    }

    public String getThirdDaySunrise() {
        return thirdDaySunrise;
    }

    public String getThirdDaySunset() {
        return thirdDaySunset;
    }

    public String getThirdDayWeatherTxt() {
        return thirdDayWeatherTxt;
    }

    public String getTodayDate() {
        return todayDate;
    }

    public String getTodaySunrise() {
        return todaySunrise;
    }

    public String getTodaySunset() {
        return todaySunset;
    }

    public String getTodayWeatherTxt() {
        return todayWeatherTxt;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    /**
     * Follows the same pattern as getHum and reads the uv field declared in this class.
     */
    @Override
    public int getUv() {
        return uv;
    }

    public void setCelsiusFahrenheit(int celsiusFahrenheit) {
        this.celsiusFahrenheit = celsiusFahrenheit;
    }

    public void setFifthDayDate(String fifthDayDate) {
        this.fifthDayDate = fifthDayDate;
    }

    public void setFifthDaySunrise(String fifthDaySunrise) {
        this.fifthDaySunrise = fifthDaySunrise;
    }

    public void setFifthDaySunset(String fifthDaySunset) {
        this.fifthDaySunset = fifthDaySunset;
    }

    public void setFifthDayWeatherTxt(String fifthDayWeatherTxt) {
        this.fifthDayWeatherTxt = fifthDayWeatherTxt;
    }

    public void setFourthDayDate(String fourthDayDate) {
        this.fourthDayDate = fourthDayDate;
    }

    public void setFourthDaySunrise(String fourthDaySunrise) {
        this.fourthDaySunrise = fourthDaySunrise;
    }

    public void setFourthDaySunset(String fourthDaySunset) {
        this.fourthDaySunset = fourthDaySunset;
    }

    public void setFourthDayWeatherTxt(String fourthDayWeatherTxt) {
        this.fourthDayWeatherTxt = fourthDayWeatherTxt;
    }

    /**
     * Writes only the hum field of this class, so a later getHum through any reference to this
     * object returns this value.
     */
    @Override
    public void setHum(int hum) {
        this.hum = hum;
    }

    public void setNowWeatherCode(int nowWeatherCode) {
        this.nowWeatherCode = nowWeatherCode;
    }

    public void setNowWeatherTxt(String nowWeatherTxt) {
        this.nowWeatherTxt = nowWeatherTxt;
    }

    public void setSecondDayDate(String secondDayDate) {
        this.secondDayDate = secondDayDate;
    }

    public void setSecondDaySunrise(String secondDaySunrise) {
        this.secondDaySunrise = secondDaySunrise;
    }

    public void setSecondDaySunset(String secondDaySunset) {
        this.secondDaySunset = secondDaySunset;
    }

    public void setSecondDayWeatherTxt(String secondDayWeatherTxt) {
        this.secondDayWeatherTxt = secondDayWeatherTxt;
    }

    public void setSeventhDayDate(String seventhDayDate) {
        this.seventhDayDate = seventhDayDate;
    }

    public void setSeventhDaySunrise(String seventhDaySunrise) {
        this.seventhDaySunrise = seventhDaySunrise;
    }

    public void setSeventhDaySunset(String seventhDaySunset) {
        this.seventhDaySunset = seventhDaySunset;
    }

    public void setSeventhDayWeatherTxt(String seventhDayWeatherTxt) {
        this.seventhDayWeatherTxt = seventhDayWeatherTxt;
    }

    public void setSixDayDate(String sixDayDate) {
        this.sixDayDate = sixDayDate;
    }

    public void setSixDaySunrise(String sixDaySunrise) {
        this.sixDaySunrise = sixDaySunrise;
    }

    public void setSixDaySunset(String sixDaySunset) {
        this.sixDaySunset = sixDaySunset;
    }

    public void setSixthDayWeatherTxt(String sixthDayWeatherTxt) {
        this.sixthDayWeatherTxt = sixthDayWeatherTxt;
    }

    /**
     * Assigns the capitalised field without this, which works because the parameter status and the
     * field Status are different identifiers.
     */
    public void setStatus(int status) {
        Status = status;
    }

    public void setThirdDayDate(String thirdDayDate) {
        this.thirdDayDate = thirdDayDate;
    }

    public void setThirdDaySunrise(String thirdDaySunrise) {
        this.thirdDaySunrise = thirdDaySunrise;
    }

    public void setThirdDaySunset(String thirdDaySunset) {
        this.thirdDaySunset = thirdDaySunset;
    }

    public void setThirdDayWeatherTxt(String thirdDayWeatherTxt) {
        this.thirdDayWeatherTxt = thirdDayWeatherTxt;
    }

    public void setTodayDate(String todayDate) {
        this.todayDate = todayDate;
    }

    public void setTodaySunrise(String todaySunrise) {
        this.todaySunrise = todaySunrise;
    }

    public void setTodaySunset(String todaySunset) {
        this.todaySunset = todaySunset;
    }

    public void setTodayWeatherTxt(String todayWeatherTxt) {
        this.todayWeatherTxt = todayWeatherTxt;
    }

    /**
     * The update time is stored as a string and never parsed, so ordering results by it depends on
     * the format the caller uses.
     */
    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }

    /**
     * Mirrors setHum: it stores into the uv field of this class, so getUv on any reference to this
     * object returns the new value.
     */
    @Override
    public void setUv(int uv) {
        this.uv = uv;
    }
}
