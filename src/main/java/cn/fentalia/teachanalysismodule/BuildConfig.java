package cn.fentalia.teachanalysismodule;

public final class BuildConfig {
}
