/*
 * Holds a password policy as integer settings: which character classes are allowed, how many
 * characters each class needs, minimum and maximum length, how often a change is forced, how many
 * days ahead expiry is warned of, whether a password may be reused, and whether the first login
 * forces a change. Each field has a get/set pair that only copies the value, with no range checks,
 * so callers must supply consistent numbers, such as passMin no greater than passMax; every field
 * is 0 until set.
 */
package com.welvobex.sslvpn.development.model;

import java.io.Serializable;

public class PasswdPolicyClass implements Serializable {
    private static final long serialVersionUID = 1L;
    /**
     * The allow settings are ints, not booleans, so whatever value a caller passes is stored as
     * is.
     */
    private int lowLetter;// 允许小写字母
    private int upLetter;// 允许大写字母
    private int number;// 允许数字
    private int speLetter;// 允许特殊字符

    /**
     * Each count is stored apart from its allow flag; nothing in the class ties a count to whether
     * that class is allowed.
     */
    private int upLetterSize;// 大写字母长度
    private int lowSize;// 小写字母长度
    private int numberSize;// 数字长度
    private int speSize;// 特殊字符长度

    private int passMin;// 密码最小长度
    private int passMax;// 密码最大长度

    private int passChange;// 多长时间强制修改密码
    private int passWarning;// 密码过期提前几天提醒
    private int samePass;// 是否能设置相同密码
    private int firstLogin;// 首次登录是否强制修改密码

    public int getPassMin() {
        return passMin;
    }

    public void setPassMin(int passMin) {
        this.passMin = passMin;
    }

    public int getPassMax() {
        return passMax;
    }

    public void setPassMax(int passMax) {
        this.passMax = passMax;
    }

    public int getPassChange() {
        return passChange;
    }

    public void setPassChange(int passChange) {
        this.passChange = passChange;
    }

    public int getPassWarning() {
        return passWarning;
    }

    public void setPassWarning(int passWarning) {
        this.passWarning = passWarning;
    }

    public int getFirstLogin() {
        return firstLogin;
    }

    public void setFirstLogin(int firstLogin) {
        this.firstLogin = firstLogin;
    }

    public int getSamePass() {
        return samePass;
    }

    public void setSamePass(int samePass) {
        this.samePass = samePass;
    }

    public int getNumber() {
        return number;
    }

    public void setNumber(int number) {
        this.number = number;
    }

    public int getNumberSize() {
        return numberSize;
    }

    public void setNumberSize(int numberSize) {
        this.numberSize = numberSize;
    }

    public int getUpLetter() {
        return upLetter;
    }

    public void setUpLetter(int upLetter) {
        this.upLetter = upLetter;
    }

    public int getUpLetterSize() {
        return upLetterSize;
    }

    public void setUpLetterSize(int upLetterSize) {
        this.upLetterSize = upLetterSize;
    }

    public int getLowLetter() {
        return lowLetter;
    }

    public void setLowLetter(int lowLetter) {
        this.lowLetter = lowLetter;
    }

    public int getLowSize() {
        return lowSize;
    }

    public void setLowSize(int lowSize) {
        this.lowSize = lowSize;
    }

    public int getSpeLetter() {
        return speLetter;
    }

    public void setSpeLetter(int speLetter) {
        this.speLetter = speLetter;
    }

    public int getSpeSize() {
        return speSize;
    }

    public void setSpeSize(int speSize) {
        this.speSize = speSize;
    }

}
