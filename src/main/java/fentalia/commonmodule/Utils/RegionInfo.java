/*
 * Keeps the list of selectable regions and an activation record in SharePrefUtil storage, and
 * tracks which region is current. getRegionList falls back to a built-in list of two regions when
 * storage is empty. It writes the list back on every read. setCurrentRegion checks the regions
 * whose name matches and unchecks the rest, then persists the flags. getCurrentRegion caches its
 * result in the singleton, while isRegionActivated resolves the region from storage each time.
 */
package fentalia.commonmodule.Utils;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import fentalia.commonmodule.response.PcActivationModel;
import fentalia.commonmodule.response.RegionModel;

public class RegionInfo {

    /**
     * Created lazily by getInstance under a lock on the class.
     */
    private static RegionInfo instance;
    /**
     * Set by a matching setCurrentRegion or by the first getCurrentRegion call, then returned as
     * is.
     */
    private RegionModel currentRegion;

    public static RegionInfo getInstance() {
        synchronized (RegionInfo.class) {
            if (instance == null) {
                instance = new RegionInfo();
            }
        }
        return instance;
    }

    private RegionInfo() {

    }

    public void saveRegionList(Context context, List<RegionModel> list) {

        // saveRegionList and getRegionList share this preference key.
        SharePrefUtil.putObject(context, "region_info_const_key", list);
    }

    public List<RegionModel> getRegionList(Context context) {
        // Unchecked cast of whatever object is stored under the key.
        List<RegionModel> list = (List<RegionModel>) SharePrefUtil.getObject(context, "region_info_const_key");
        if (list == null || list.isEmpty()) {
            list = getDefaultRegions();
        }

        // Saved on every read, so the default list is persisted the first time it is used.
        saveRegionList(context, list);
        return list;
    }

    public void setCurrentRegion(Context context, String regionName) {

        List<RegionModel> list = getRegionList(context);

        if (null == list || list.size() == 0) return;

        for (int i = 0; i < list.size(); i++) {

            RegionModel model = list.get(i);

            // Matching is exact and case-sensitive. If no name matches, every region ends up
            // unchecked and currentRegion keeps its previous value.
            if (model.getRegionName().equals(regionName)) {
                model.setChecked(true);
                currentRegion = model;
            } else {
                model.setChecked(false);
            }
        }

        //更新本地数据
        saveRegionList(context, list);

    }

    public RegionModel getCurrentRegion(Context context) {

        if (currentRegion == null) {
            currentRegion = resolveCurrentRegion(context);
        }
        return currentRegion;
    }

    private RegionModel resolveCurrentRegion(Context context) {
        RegionModel currentRegion = null;

        List<RegionModel> list = getRegionList(context);

        if (list == null || list.size() == 0) {
            list = getDefaultRegions();
            saveRegionList(context, list);
        }

        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).isChecked()) {
                currentRegion = list.get(i);
                break;
            }
        }

        //for default
        if (currentRegion == null) {
            // With no checked region, the first entry is used; with the defaults that is region id
            // 0.
            currentRegion = list.get(0);
        }
        return currentRegion;
    }


    /**
     * Both default regions start unchecked, so resolveCurrentRegion picks id 0 until another
     * region is chosen.
     */
    public static List<RegionModel> getDefaultRegions() {

        List<RegionModel> list = new ArrayList<>();
        RegionModel model0 = new RegionModel(0, "dev(debug显示)", "http://dev.route.school-portal.example/api/route", "http://dev.school-portal.example", "", false);
        RegionModel model1 = new RegionModel(1, "test(debug显示)", "http://test.route.school-portal.example/api/route", "http://test.school-portal.example", "", false);
        list.add(model0);
        list.add(model1);
        return list;
    }


    /**
     * 城市激活
     */
    public void saveActivationModel(Context context, PcActivationModel cityActivationModel) {

        // The activation record uses its own preference key, separate from the region list.
        SharePrefUtil.putObject(context, "city_activation_key", cityActivationModel);
    }

    public PcActivationModel getActivationModel(Context context) {
        return (PcActivationModel) SharePrefUtil.getObject(context, "city_activation_key");
    }

    /**
     * 条件
     * 1，后台是开放全局激活
     * 2，cityList 包含currentCity
     */
    public boolean isRegionActivated(Context context) {

        PcActivationModel cityActivationModel = this.getActivationModel(context);

        if (cityActivationModel == null) {
            return false;
        }

        boolean is_global_update = cityActivationModel.isIs_global_update();

        // A global flag activates every region without consulting the region list.
        if (is_global_update) {
            return true;
        }

        List<PcActivationModel.RegionInfoBean> cityList = cityActivationModel.getRegion_info();

        if (cityList == null || cityList.size() == 0) {
            return false;
        }

        // Read from storage rather than the cached field, so the last saved checked flag decides
        // the region.
        RegionModel currentRegion = this.resolveCurrentRegion(context);

        /**
         * 城市校验
         */
        for (PcActivationModel.RegionInfoBean model : cityList) {
            // A match on either the numeric id or the exact name counts as activated.
            if (model.getRegion_code() == currentRegion.getRegion_id()
                    || model.getRegion_name().equals(currentRegion.getRegionName())) {
                return true;
            }
        }

        return false;

    }


}
