/*
 * Application entry point given to Tinker, which runs TinkerLoader and then hands lifecycle calls
 * to the named BaseApplication delegate.
 */
package fentalia.commonmodule;

import com.tencent.tinker.loader.app.TinkerApplication;

public class K12TinkerApplication extends TinkerApplication {

    public K12TinkerApplication() {
        super(
                7,
                "fentalia.commonmodule.BaseApplication",
                "com.tencent.tinker.loader.TinkerLoader",
                false
        );
    }

}
