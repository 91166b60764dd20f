/*
 * Builds a province, city and district tree from the city.json asset. initJsonData must run first,
 * reading the asset as GB2312 text into a JSONArray. initDatas then walks that array, creating
 * ProvinceModel, CityModel and DistrictModel objects and appending each province to provinceList,
 * which getProvinceModel returns. Read and parse errors are printed and swallowed rather than
 * thrown.
 */
package com.obdeno.iddgame.mkt.view.wheelview.model;

import android.content.Context;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CityJsonParser {
    /**
     * The only list that outlives parsing; the city and district fields are scratch lists replaced
     * for each province and city.
     */
    private List<ProvinceModel> provinceList = new ArrayList<ProvinceModel>();
    private List<CityModel> cityModelList = new ArrayList<CityModel>();
    private List<DistrictModel> districtModelList = new ArrayList<DistrictModel>();
    private JSONArray jsonArray;

    public List<ProvinceModel> getProvinceModel() {
        return provinceList;
    }


    /**
     *
     * 从assets读取城市的json文件
     *
     * @param context
     */
    public void initJsonData(Context context) {
        try {
            StringBuffer sb = new StringBuffer();
            InputStream is = context.getAssets().open("city.json");
            int len = -1;
            // Buffer sized to the bytes available now; the loop keeps reading in case one read
            // returns less than the whole file.
            byte[] by = new byte[is.available()];
            while ((len = is.read(by)) != -1) {
                sb.append(new String(by, 0, len, "gb2312"));
            }
            is.close();
            // Parses all the text at once; on any error jsonArray stays unset.
            jsonArray = new JSONArray(sb.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 解析json转化为对应对象
     */
    public void initDatas() {
        try {
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonP = jsonArray.getJSONObject(i);
                // getString throws JSONException for a missing key, which ends the whole parse
                // through the outer catch while keeping the provinces already added.
                String pId = jsonP.getString("Id");
                String provinceId = jsonP.getString("ProvinceId");
                String province = jsonP.getString("Province");
                JSONArray jsonCity;
                // A province without a Childs array is skipped entirely rather than added with no
                // cities.
                try {
                    jsonCity = jsonP.getJSONArray("Childs");
                } catch (Exception e) {
                    continue;
                }

                // A fresh list for each province, so every ProvinceModel keeps its own cities
                // instead of sharing one list.
                cityModelList = new ArrayList<CityModel>();
                for (int j = 0; j < jsonCity.length(); j++) {
                    JSONObject jsonC = jsonCity.getJSONObject(j);
                    String cId = jsonC.getString("Id");
                    String cityId = jsonC.getString("CityId");
                    String city = jsonC.getString("City");

                    JSONArray jsonArea;
                    // Likewise, a city with no Childs array is left out of its province.
                    try {
                        jsonArea = jsonC.getJSONArray("Childs");
                    } catch (Exception e) {
                        continue;
                    }

                    // A new district list for each city, for the same reason as the city list.
                    districtModelList = new ArrayList<DistrictModel>();
                    for (int k = 0; k < jsonArea.length(); k++) {
                        JSONObject jsonA = jsonArea.getJSONObject(k);
                        String aId = jsonA.getString("Id");
                        String areaId = jsonA.getString("AreaId");
                        String area = jsonA.getString("Area");
                        // 遍历区县数据
                        DistrictModel districtModel = new DistrictModel();
                        districtModel.setId(aId);
                        districtModel.setDistrictId(areaId);
                        districtModel.setDistrict(area);
                        // Districts link to their parent through its CityId, not its Id.
                        districtModel.setCityId(cityId);
                        districtModelList.add(districtModel);
                    }

                    //遍历市级数据
                    CityModel cityModel = new CityModel();
                    cityModel.setId(cId);
                    cityModel.setCityId(cityId);
                    cityModel.setCity(city);
                    // Cities link to their province through its ProvinceId, not its Id.
                    cityModel.setProvinceId(provinceId);
                    cityModel.setDistrictList(districtModelList);
                    cityModelList.add(cityModel);
                }
                //遍历省级数据
                ProvinceModel provinceModel = new ProvinceModel();
                provinceModel.setId(pId);
                provinceModel.setProvinceId(provinceId);
                provinceModel.setProvince(province);
                provinceModel.setCityList(cityModelList);
                provinceList.add(provinceModel);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Released after parsing so the raw JSON can be collected; initJsonData must run again
        // before another initDatas.
        jsonArray = null;

    }
}
