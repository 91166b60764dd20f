/*
 * Holds one district, the leaf of the location tree. toString() returns its name, which the wheel
 * shows and which becomes the last part of the picker's "province,city,district" text;
 * getDistrictId gives the last part of the id text.
 */
package com.obdeno.iddgame.mkt.view.wheelview.model;

/**
 * 区县
 */
public class DistrictModel {
    private String id;
    private String districtId;
    private String district;
    private String cityId;

    public void setId(String id) {
        this.id = id;
    }

    public void setDistrictId(String districtId) {
        this.districtId = districtId;
    }

    public String getDistrictId() {
        return districtId;
    }

    public void setDistrict(String district) {
        this.district = district;
    }

    public String getDistrict() {
        return district;
    }

    public void setCityId(String cityId) {
        this.cityId = cityId;
    }

    /** 滚轮上显示的名称 */
    @Override
    public String toString() {
        return district;
    }
}
