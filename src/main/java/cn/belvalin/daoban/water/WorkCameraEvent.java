/*
 * Mutable holder that pairs a photo path string with a page flag string; both can be replaced
 * after construction through the setters.
 */
package cn.belvalin.daoban.water;

public class WorkCameraEvent {
    private String photoPath;
    private String pageComeFlag ;
    public WorkCameraEvent(String photoPath ,String pageComeFlag) {
        this.photoPath = photoPath;
        this.pageComeFlag = pageComeFlag;
    }

    public String getPhotoPath() {
        return photoPath;
    }

    public void setPhotoPath(String photoPath) {
        this.photoPath = photoPath;
    }

    public String getPageComeFlag() {
        return pageComeFlag;
    }

    public void setPageComeFlag(String pageComeFlag) {
        this.pageComeFlag = pageComeFlag;
    }
}
