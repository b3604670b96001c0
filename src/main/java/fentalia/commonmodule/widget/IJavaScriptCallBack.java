/*
 * Base class whose methods all do nothing by default, so a subclass overrides only the events it
 * needs; HTML5WebView's JavaScript bridge calls several of them.
 */
package fentalia.commonmodule.widget;

public class IJavaScriptCallBack {
    /**
     * Called from the bridge thread itself rather than through the Handler, so an override must
     * not touch views.
     */
    public void onCapture(String[] str){}
    public void onCompleteSuccess(){}
    public void onCompleteFailed(){}
    public void onLoadComplete(){}
    public void onLoadData(String data){}

    public void onAnalysisClick(){}
    public void onPicked(String pathString){}
    public void onReset(){}
    public void onImageSelected(String data){}
    public void onImagePair(String src, String data){}

    public void onSelectPic(){}
    public void onSelectNumPic(int num){}

    public void onQuestionCardData(String data) {}
    public void onQuestionCardDataPair(String data, String changedData) {}

    public void onPageAndCount(String page, String count) {}

    public void onPageChanged() {}

    public void onCancel(){}
    public void onSizes(int[] size){}
    public void onImageSizes(int[] size){}
}
