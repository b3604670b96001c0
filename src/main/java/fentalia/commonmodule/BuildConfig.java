package fentalia.commonmodule;

public final class BuildConfig {
}
