/*
 * Holds one measurement as a plain mutable value object: user profile fields, timing fields,
 * body-composition results and the source device's identity, each with a matching getter and
 * setter. No constructor is declared, so a new record starts with every number at zero and every
 * string null. Setters store what they receive without checks or conversion, and no member derives
 * one field from another, so callers must keep related fields consistent themselves.
 */
package com.brivaza.android.sdk.hs.measure;

/**
 * 测量记录
 */
public final class MeasureRecord {

    /**
     * 用户昵称
     */
    private String nickname;
    /**
     * 用户头像地址
     */
    private String avatarUrl;
    /**
     * 用户手机号码
     */
    private String phone;
    /**
     * 用户地理位置
     */
    private String location;
    /**
     * 年龄
     */
    private int age;
    /**
     * 身高
     */
    private int height;
    /**
     * 启动时间
     */
    private long startTime;

    /**
     * 检测序号
     */
    private int index;
    /**
     * 检测时间
     */
    private long measureTime;
    /**
     * 检测日期
     */
    private String measureDate;
    /**
     * 记录生成时间
     */
    private long createTime;
    /**
     * 体重
     */
    private double weight;
    /**
     * 体脂率
     */
    private double bodyFat;
    /**
     * 体水率
     */
    private float bodyWater;
    /**
     * 骨骼肌
     */
    private float muscle;
    /**
     * 骨量
     */
    private float bone;
    /**
     * 蛋白率
     */
    private float protein;
    /**
     * 内脏脂肪
     */
    private float visceralFat;
    /**
     * 卡路里
     */
    private float calorie;
    /**
     * 综合得分
     */
    private int score;
    /**
     * 基础代谢
     */
    private float bmr;
    /**
     * 皮下脂肪
     */
    private float subcutaneousFat;
    /**
     * 记录最后修改时间
     */
    private long updateTime;
    /**
     * 测量备注
     */
    private String remark;
    /**
     * 状态
     */
    private int status;

    /**
     * 设备Mac
     */
    private String deviceMac;
    /**
     * 机型
     */
    private String model;
    /**
     * 固件版本
     */
    private String firmware;

    /**
     * 记录单位
     */
    private int unit;
    /**
     * 数据包类型
     */
    private int dataType;

    /**
     * dataType is a bare int with no allowed set enforced here; any value, including zero for a
     * record never assigned one, is returned as stored.
     */
    public final int getDataType() {
        return this.dataType;
    }

    public final void setDataType(int dataType) {
        this.dataType = dataType;
    }

    /**
     * The string getters may return null for fields never set, since setters accept null and no
     * default is supplied.
     */
    public final String getNickname() {
        return this.nickname;
    }

    public final void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public final String getAvatarUrl() {
        return this.avatarUrl;
    }

    public final void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public final String getPhone() {
        return this.phone;
    }

    public final void setPhone(String phone) {
        this.phone = phone;
    }

    public final String getLocation() {
        return this.location;
    }

    public final void setLocation(String location) {
        this.location = location;
    }

    /**
     * age and height are ints, so fractional inputs must be rounded by the caller before calling
     * these setters.
     */
    public final int getAge() {
        return this.age;
    }

    public final void setAge(int age) {
        this.age = age;
    }

    public final int getHeight() {
        return this.height;
    }

    public final void setHeight(int height) {
        this.height = height;
    }

    /**
     * startTime, measureTime, createTime and updateTime are independent longs; setting one never
     * updates another, and their unit is whatever the caller supplies.
     */
    public final long getStartTime() {
        return this.startTime;
    }

    public final void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public final int getIndex() {
        return this.index;
    }

    public final void setIndex(int index) {
        this.index = index;
    }

    /**
     * measureTime and measureDate are kept separately: changing the numeric time leaves the date
     * string unchanged, so both must be set together to stay in agreement.
     */
    public final long getMeasureTime() {
        return this.measureTime;
    }

    public final void setMeasureTime(long measureTime) {
        this.measureTime = measureTime;
    }

    public final String getMeasureDate() {
        return this.measureDate;
    }

    public final void setMeasureDate(String measureDate) {
        this.measureDate = measureDate;
    }

    public final long getCreateTime() {
        return this.createTime;
    }

    public final void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    /**
     * weight and bodyFat are held as doubles while the other composition results are floats, so
     * copying weight into a float field needs an explicit narrowing cast.
     */
    public final double getWeight() {
        return this.weight;
    }

    public final void setWeight(double weight) {
        this.weight = weight;
    }

    public final double getBodyFat() {
        return this.bodyFat;
    }

    public final void setBodyFat(double bodyFat) {
        this.bodyFat = bodyFat;
    }

    /**
     * The float setters store the value unrounded; a caller wanting one decimal place must round
     * it itself.
     */
    public final float getBodyWater() {
        return this.bodyWater;
    }

    public final void setBodyWater(float bodyWater) {
        this.bodyWater = bodyWater;
    }

    public final float getMuscle() {
        return this.muscle;
    }

    public final void setMuscle(float muscle) {
        this.muscle = muscle;
    }

    public final float getBone() {
        return this.bone;
    }

    public final void setBone(float bone) {
        this.bone = bone;
    }

    public final float getProtein() {
        return this.protein;
    }

    public final void setProtein(float protein) {
        this.protein = protein;
    }

    public final float getVisceralFat() {
        return this.visceralFat;
    }

    public final void setVisceralFat(float visceralFat) {
        this.visceralFat = visceralFat;
    }

    public final float getCalorie() {
        return this.calorie;
    }

    public final void setCalorie(float calorie) {
        this.calorie = calorie;
    }

    /**
     * score is the only integer among the result fields, so a fractional score has to be converted
     * by the caller.
     */
    public final int getScore() {
        return this.score;
    }

    public final void setScore(int score) {
        this.score = score;
    }

    public final float getBmr() {
        return this.bmr;
    }

    public final void setBmr(float bmr) {
        this.bmr = bmr;
    }

    public final float getSubcutaneousFat() {
        return this.subcutaneousFat;
    }

    public final void setSubcutaneousFat(float subcutaneousFat) {
        this.subcutaneousFat = subcutaneousFat;
    }

    /**
     * updateTime is not refreshed by any setter here; a caller modifying the record must set it
     * explicitly.
     */
    public final long getUpdateTime() {
        return this.updateTime;
    }

    public final void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public final String getRemark() {
        return this.remark;
    }

    public final void setRemark(String remark) {
        this.remark = remark;
    }

    /**
     * status, like dataType and unit, is an unconstrained int whose zero default cannot be told
     * apart from an explicitly set zero.
     */
    public final int getStatus() {
        return this.status;
    }

    public final void setStatus(int status) {
        this.status = status;
    }

    /**
     * deviceMac, model and firmware are stored exactly as given, with no format check, so the same
     * device may appear under differently formatted strings.
     */
    public final String getDeviceMac() {
        return this.deviceMac;
    }

    public final void setDeviceMac(String deviceMac) {
        this.deviceMac = deviceMac;
    }

    public final String getModel() {
        return this.model;
    }

    public final void setModel(String model) {
        this.model = model;
    }

    public final String getFirmware() {
        return this.firmware;
    }

    public final void setFirmware(String firmware) {
        this.firmware = firmware;
    }

    /**
     * unit labels the record only; changing it does not convert weight or any other stored value.
     */
    public final int getUnit() {
        return this.unit;
    }

    public final void setUnit(int unit) {
        this.unit = unit;
    }

}
