/*
 * Checks RegionInfo.isRegionActivated against a series of whitelists saved with
 * saveActivationModel, with south (id 12) as the current region. The two helpers build the
 * whitelist beans. Each assertion follows a new save: with nothing saved, with an empty list, or
 * with only another region listed, the result is false. An entry with id 12 and an empty name
 * matches by id, and an entry with name south and unrelated id 99 matches by name. The global flag
 * with an empty list is true.
 */
package fentalia.commonmodule.Utils;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Collections;

import fentalia.commonmodule.response.PcActivationModel;
import fentalia.commonmodule.response.RegionModel;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * 区域激活（白名单）：全局开放，或当前区域的 id / 名称在名单中
 */
@RunWith(RobolectricTestRunner.class)
public class RegionInfoTest {

    /**
     * Sets only the code and name, the two fields a whitelist entry is matched on.
     */
    private static PcActivationModel.RegionInfoBean region(int code, String name) {
        PcActivationModel.RegionInfoBean bean = new PcActivationModel.RegionInfoBean();
        bean.setRegion_code(code);
        bean.setRegion_name(name);
        return bean;
    }

    /**
     * With no regions given, the varargs array is empty, so the list is empty rather than null.
     */
    private static PcActivationModel activation(boolean global, PcActivationModel.RegionInfoBean... regions) {
        PcActivationModel model = new PcActivationModel();
        model.setIs_global_update(global);
        model.setRegion_info(Arrays.asList(regions));
        return model;
    }

    @Test
    public void activationFollowsWhitelistOfCurrentRegion() {
        Application app = RuntimeEnvironment.getApplication();
        RegionInfo info = RegionInfo.getInstance();
        info.saveRegionList(app, Arrays.asList(
                new RegionModel(11, "north", "http://127.0.0.1/route", "", "", false),
                new RegionModel(12, "south", "http://127.0.0.1/route", "", "", false)));
        // The region is chosen by name; its id 12 is what the match by id compares against.
        info.setCurrentRegion(app, "south");

        // no whitelist fetched yet
        assertFalse(info.isRegionActivated(app));

        info.saveActivationModel(app, activation(false));
        assertFalse("empty whitelist", info.isRegionActivated(app));

        info.saveActivationModel(app, activation(false, region(11, "north")));
        assertFalse("only another region listed", info.isRegionActivated(app));

        info.saveActivationModel(app, activation(false, region(12, "")));
        assertTrue("listed by id", info.isRegionActivated(app));

        info.saveActivationModel(app, activation(false, region(99, "south")));
        assertTrue("listed by name", info.isRegionActivated(app));

        info.saveActivationModel(app, activation(true));
        assertTrue("opened for all regions", info.isRegionActivated(app));
    }
}
