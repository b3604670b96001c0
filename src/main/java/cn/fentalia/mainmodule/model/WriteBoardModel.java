/*
 * Pairs a page identifier string with the PinchZoomCanvasView that draws that page; both are plain
 * settable fields with no checks.
 */
package cn.fentalia.mainmodule.model;

import fentalia.commonmodule.widget.canvasview.PinchZoomCanvasView;

/**
 * 电子白板的一页：页标识（发给大屏的 boardID）和这一页的画布
 */
public class WriteBoardModel {
    private String id;
    private PinchZoomCanvasView view;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public PinchZoomCanvasView getView() {
        return view;
    }

    public void setView(PinchZoomCanvasView view) {
        this.view = view;
    }
}
