package cn.fentalia.mainmodule;

public final class BuildConfig {
}
