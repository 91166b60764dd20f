/*
 * Shows a popup of three linked wheels, for province, city and district, built from the province
 * list that CityJsonParser yields. The constructor fills the province wheel and calls
 * updateCities, which in turn calls updateDistricts, so each lower wheel is rebuilt from the
 * current selection above it. Every change on any wheel reads the three current positions back
 * through the same tree and reports the names and the ids to the listener. That listener must be
 * set through setOnCityListener before the first change.
 */
package com.obdeno.iddgame.mkt.view.wheelview.pop;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.obdeno.iddgame.mkt.R;
import com.obdeno.iddgame.mkt.view.wheelview.OnWheelChangedListener;
import com.obdeno.iddgame.mkt.view.wheelview.WheelView;
import com.obdeno.iddgame.mkt.view.wheelview.adapters.ArrayWheelAdapter;
import com.obdeno.iddgame.mkt.view.wheelview.model.CityJsonParser;
import com.obdeno.iddgame.mkt.view.wheelview.model.CityModel;
import com.obdeno.iddgame.mkt.view.wheelview.model.DistrictModel;
import com.obdeno.iddgame.mkt.view.wheelview.model.ProvinceModel;

import java.util.List;

/**
 * 省市区选择器（数据来自 assets/city.json），每次改动回调名称和 id
 */
public class CityPopWindow extends PopupWindow implements OnWheelChangedListener {

    private Context context;
    private WheelView mProvinceWV, mCityWV, mDistrictWV;
    /**
     * Read once in the constructor; every wheel position in this class is resolved against this
     * list.
     */
    private List<ProvinceModel> mProvinceList;
    /**
     * Null until setOnCityListener; onChanged calls it without a check.
     */
    private PopCityWindow pcw;

    public interface PopCityWindow {
        /** "省,市,区" */
        void SaveData(String data);

        /** "省id,市id,区id" */
        void SaveDataId(String dataId);
    }

    public CityPopWindow(Context context) {
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        View mPop = layoutInflater.inflate(R.layout.city, null);
        this.context = context;

        this.setContentView(mPop);
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        this.setAnimationStyle(android.R.style.Animation_InputMethod);
        this.setFocusable(true);
        // A background drawable is set so the focusable popup can be dismissed by a touch outside
        // it.
        this.setBackgroundDrawable(new BitmapDrawable());

        CityJsonParser parser = new CityJsonParser();
        parser.initJsonData(context);
        parser.initDatas();
        mProvinceList = parser.getProvinceModel();

        mProvinceWV = (WheelView) mPop.findViewById(R.id.province);
        mCityWV = (WheelView) mPop.findViewById(R.id.city);
        mDistrictWV = (WheelView) mPop.findViewById(R.id.district);
        // toArray with an empty array returns a new array of the list's size and element type,
        // e.g. three provinces give a ProvinceModel[3].
        mProvinceWV.setViewAdapter(new ArrayWheelAdapter<>(context, mProvinceList.toArray(new ProvinceModel[0])));
        // Runs before the listeners are added, so filling the city and district wheels here cannot
        // reach onChanged.
        updateCities();
        mProvinceWV.addChangingListener(this);
        mCityWV.addChangingListener(this);
        mDistrictWV.addChangingListener(this);
    }

    public void setOnCityListener(PopCityWindow pcw) {
        this.pcw = pcw;
    }

    private void updateCities() {
        // Cities come from the province at the province wheel's position. The district wheel is
        // rebuilt after them because its list depends on the city selected.
        List<CityModel> cities = mProvinceList.get(mProvinceWV.getCurrentItem()).getCityList();
        mCityWV.setViewAdapter(new ArrayWheelAdapter<>(context, cities.toArray(new CityModel[0])));
        updateDistricts();
    }

    private void updateDistricts() {
        // Reads whatever position the city wheel reports after its adapter has just been replaced.
        List<DistrictModel> districts = mProvinceList.get(mProvinceWV.getCurrentItem()).getCityList()
                .get(mCityWV.getCurrentItem()).getDistrictList();
        mDistrictWV.setViewAdapter(new ArrayWheelAdapter<>(context, districts.toArray(new DistrictModel[0])));
    }

    @Override
    public void onChanged(WheelView wheel, int oldValue, int newValue) {
        // A province change rebuilds cities and districts; a city change rebuilds only districts;
        // a district change rebuilds nothing and only reports.
        if (wheel == mProvinceWV) {
            updateCities();
        } else if (wheel == mCityWV) {
            updateDistricts();
        }
        // Walks the tree by the three current positions after any rebuild above, so the result
        // matches what the wheels now show.
        ProvinceModel province = mProvinceList.get(mProvinceWV.getCurrentItem());
        CityModel city = province.getCityList().get(mCityWV.getCurrentItem());
        DistrictModel district = city.getDistrictList().get(mDistrictWV.getCurrentItem());
        // toString() of each model gives its name, e.g. "广东省,广州市,天河区"; the id text is built the
        // same way, e.g. "440000,440100,440106".
        pcw.SaveData(province + "," + city + "," + district);
        pcw.SaveDataId(province.getProvinceId() + "," + city.getCityId() + "," + district.getDistrictId());
    }
}
