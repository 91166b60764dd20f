/*
 * Holds one city of the location tree that CityPopWindow indexes by wheel position: its ids, its
 * name and its districts. toString() returns the name, so ArrayWheelAdapter shows it and the
 * picker joins it into its result text.
 */
package com.obdeno.iddgame.mkt.view.wheelview.model;

import java.util.List;

/**
 * 市
 */
public class CityModel {
    private String id;
    private String cityId;
    private String city;
    private String provinceId;
    /**
     * Null until setDistrictList is called. The picker reads it by the district wheel's position,
     * so its order is the order of that wheel.
     */
    private List<DistrictModel> districtList;

    public void setId(String id) {
        this.id = id;
    }

    public void setCityId(String cityId) {
        this.cityId = cityId;
    }

    public String getCityId() {
        return cityId;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getCity() {
        return city;
    }

    public void setProvinceId(String provinceId) {
        this.provinceId = provinceId;
    }

    public void setDistrictList(List<DistrictModel> districtList) {
        this.districtList = districtList;
    }

    public List<DistrictModel> getDistrictList() {
        return districtList;
    }

    /** 滚轮上显示的名称 */
    @Override
    public String toString() {
        return city;
    }
}
