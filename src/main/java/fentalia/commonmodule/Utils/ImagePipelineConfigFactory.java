/*
 * Lazily builds one Fresco ImagePipelineConfig and reuses it. Its bitmap memory cache is a quarter
 * of the maximum heap with no count limits, its disk cache is 40 MB in the app cache directory
 * under "imagepipeline_cache", and downsampling is enabled.
 */
package fentalia.commonmodule.Utils;

import android.content.Context;

import com.facebook.cache.disk.DiskCacheConfig;
import com.facebook.common.internal.Supplier;
import com.facebook.imagepipeline.cache.MemoryCacheParams;
import com.facebook.imagepipeline.core.ImagePipelineConfig;

public class ImagePipelineConfigFactory {

    private static ImagePipelineConfig config;
    /**
     * Read once at class load; a 256 MB heap gives a 64 MB memoryCacheSize.
     */
    private static final int maxMemoryBytes = (int) Runtime.getRuntime().maxMemory();

    public static final int memoryCacheSize = maxMemoryBytes / 4;


    public static ImagePipelineConfig getImagePipelineConfig(Context context) {

        // Not synchronized; the first context passed is the one baked into the cached config, and
        // later contexts are ignored.
        if (config == null) {
            ImagePipelineConfig.Builder builder = ImagePipelineConfig.newBuilder(context).setDownsampleEnabled(true);
            configureCaches(builder, context);
            //启用解码缩小/降采样
            enableDownsampling(builder);
            config = builder.build();
        }
        return config;
    }

    private static void configureCaches(ImagePipelineConfig.Builder builder, Context context) {
        final MemoryCacheParams bitmapCacheParams = new MemoryCacheParams(
                memoryCacheSize,  // 内存缓存中总图片的最大大小,以字节为单位。应用程序可用内存的1/4用来作为缓存
                Integer.MAX_VALUE, // 内存缓存中图片的最大数量。
                memoryCacheSize, // 内存缓存中准备清除但尚未被删除的总图片的最大大小,以字节为单位
                Integer.MAX_VALUE, // 内存缓存中准备清除的总图片的最大数量
                Integer.MAX_VALUE); // 内存缓存中单个图片的最大大小

        // Returns the same params object on every call, so the cache limits never change at
        // runtime.
        final Supplier<MemoryCacheParams> mSupplierMemoryCacheParams = new Supplier<MemoryCacheParams>() {
            @Override
            public MemoryCacheParams get() {
                return bitmapCacheParams;
            }
        };

        DiskCacheConfig diskCacheConfig = DiskCacheConfig.newBuilder(context)
                .setBaseDirectoryPath(context.getApplicationContext().getCacheDir()) //缓存图片基路径
                .setBaseDirectoryName("imagepipeline_cache")//文件夹名
                .setMaxCacheSize(41943040L)   //默认缓存的最大的大小 (40MB)。
                .build();  //缓存图片控制参数

        builder.setBitmapMemoryCacheParamsSupplier(mSupplierMemoryCacheParams)
                .setMainDiskCacheConfig(diskCacheConfig);
    }
    /**
     * 启用解码缩小/降采样
     * @param builder config builder
     */
    private static void enableDownsampling(ImagePipelineConfig.Builder builder) {
        boolean downSampleEnabled = true;
        builder.setDownsampleEnabled(downSampleEnabled);
    }
}
