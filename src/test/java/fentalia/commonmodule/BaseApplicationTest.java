package fentalia.commonmodule;

import android.app.Application;

import com.alibaba.android.arouter.launcher.ARouter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import fentalia.commonmodule.db.DbUtil;
import fentalia.commonmodule.db.cache.HttpCacheModel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

@RunWith(RobolectricTestRunner.class)
public class BaseApplicationTest {

    /** The manifest's K12TinkerApplication creates BaseApplication through Tinker and runs its onCreate. */
    @Test
    public void applicationComesUpThroughTinker() {
        Application app = RuntimeEnvironment.getApplication();
        assertSame(app, BaseApplication.getInstance());

        assertNotNull(ARouter.getInstance().build("/main/LoginActivity"));

        HttpCacheModel cache = new HttpCacheModel("user/info");
        cache.setResult("{}");
        DbUtil.getHttpCacheService().saveOrUpdate(cache);
        assertEquals("{}", DbUtil.getHttpCacheService().query("user/info").getResult());
    }
}
