package cn.belvalin.daoban.bean;

/**
 * One watermark style of the type dialog: its name, its type (handed to the camera's overlay) and
 * its preview picture.
 */
public class WaterMarkBean {
    private String name;
    private String type;
    /**
     * A drawable resource id. There are no setters, so all three fields are fixed once built.
     */
    private int drawableId;

    public WaterMarkBean(String name, String type, int drawableId) {
        this.name = name;
        this.type = type;
        this.drawableId = drawableId;
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    public int getDrawableId() {
        return drawableId;
    }
}
