package cn.fentalia.sanbumodule;

public final class BuildConfig {
}
