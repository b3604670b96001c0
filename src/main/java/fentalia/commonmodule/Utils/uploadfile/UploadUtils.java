package fentalia.commonmodule.Utils.uploadfile;

public class UploadUtils {

    private int progress = 0;
    private int maxProgress = 100;
    private boolean cancelled = false;
    private boolean paused = false;
    private boolean enabled = true;

    private UploadUtils() {}

    public interface UploadListener {

    }
}
