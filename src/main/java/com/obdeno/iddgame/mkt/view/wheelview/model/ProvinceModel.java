/*
 * Holds one province, the root of the location tree: its ids, its name and its list of cities.
 * toString() returns the name for the wheel. getCityList is indexed by the city wheel's position.
 */
package com.obdeno.iddgame.mkt.view.wheelview.model;

import java.util.List;

/**
 * 省
 */
public class ProvinceModel {
    private String id;
    private String provinceId;
    private String province;
    /**
     * Null until setCityList is called; CityPopWindow reads it on every province change.
     */
    private List<CityModel> cityList;

    public void setId(String id) {
        this.id = id;
    }

    public void setProvinceId(String provinceId) {
        this.provinceId = provinceId;
    }

    public String getProvinceId() {
        return provinceId;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getProvince() {
        return province;
    }

    public void setCityList(List<CityModel> cityList) {
        this.cityList = cityList;
    }

    public List<CityModel> getCityList() {
        return cityList;
    }

    /** 滚轮上显示的名称 */
    @Override
    public String toString() {
        return province;
    }
}
